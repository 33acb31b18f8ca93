/*
 * Pairs a department id with its name and is Serializable. toString returns the name, or the text
 * "null" when it is unset.
 */
package com.solnemex.employeeapp.model

import java.io.Serializable

class Department : Serializable {
    var deptId: String? = null
    var deptName: String? = null

    constructor(deptId: String?, deptName: String?) {
        this.deptId = deptId
        this.deptName = deptName
    }

    override fun toString(): String {
        return deptName.toString()
    }
}
