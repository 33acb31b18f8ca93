/*
 * Holds an employee's id, name, contact details, photo, login type and department name as nullable
 * strings, and is Serializable. The two-argument constructor fills only the id and name and leaves
 * the rest null, while the seven-argument one fills every field.
 */
package com.solnemex.employeeapp.model

import java.io.Serializable

class Employee : Serializable {
    var empId: String? = null
    var empName: String? = null
    var empMobile: String? = null
    var empEmail: String? = null
    var empPhoto: String? = null
    var loginType: String? = null
    var deptName: String? = null

    constructor(empId: String?, empName: String?) {
        this.empId = empId
        this.empName = empName
    }

    constructor(
        empId: String?,
        empName: String?,
        empMobile: String?,
        empEmail: String?,
        empPhoto: String?,
        loginType: String?,
        deptName: String?
    ) {
        this.empId = empId
        this.empName = empName
        this.empMobile = empMobile
        this.empEmail = empEmail
        this.empPhoto = empPhoto
        this.loginType = loginType
        this.deptName = deptName
    }


    /**
     * Shows the name in lists and pickers, and returns "null" when empName is unset.
     */
    override fun toString(): String {
        return empName.toString()
    }
}
