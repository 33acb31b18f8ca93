/*
 * Pairs a nullable error flag with a message, both set by the single constructor.
 */
package com.solnemex.employeeapp.model

class AdminFacility {
    var error: Boolean? = null
    var message: String? = null

    constructor(error: Boolean?, message: String?) {
        this.error = error
        this.message = message
    }
}
