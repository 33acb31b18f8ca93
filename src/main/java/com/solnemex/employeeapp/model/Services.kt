/*
 * Plain holder for one service row; all five fields are nullable and mutable.
 */
package com.solnemex.employeeapp.model

class Services(
    var sr_no: String?,
    var service_name: String?,
    var insert_timestamp: String?,
    var client_id: String?,
    var status: String?

) {
}
