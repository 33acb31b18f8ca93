/*
 * Holds either one notice or one employee's identity as a Serializable bean. Each constructor
 * fills its own subset of fields and leaves the rest null, so a reader must know which constructor
 * built an instance before trusting a field.
 */
package com.solnemex.employeeapp.model

class Notice : java.io.Serializable {
    var noticeCreatedBy: String? = null
    var noticeDescription: String? = null
    var noticePhoto: String? = null
    var empName: String? = null
    var employeeId: String? = null
    var emailId: String? = null
    var loginType: String? = null
    var noticeId: String? = null
    var noticeSubject: String? = null
    var noticeDate: String? = null
    var noticeType: String? = null

    /**
     * Sets the notice details plus the author's name and id. noticeCreatedBy, noticeDescription,
     * noticePhoto, emailId and loginType stay null.
     */
    constructor(
        noticeId: String?,
        noticeSubject: String?,
        noticeDate: String?,
        noticeType: String?,
        empName: String?,
        employeeId: String?,
    ) {
        this.noticeId = noticeId
        this.noticeSubject = noticeSubject
        this.noticeDate = noticeDate
        this.noticeType = noticeType
        this.empName = empName
        this.employeeId = employeeId
    }

    constructor(empName: String?, employeeId: String?, emailId: String?, loginType: String?) {
        this.empName = empName
        this.employeeId = employeeId
        this.emailId = emailId
        this.loginType = loginType
    }
}
