/*
 * Holds one visitor record whose properties default to empty text, so no field is ever null. Two
 * constructors fill different subsets: the first sets expected-visit fields such as passcode,
 * expected_Date and numberOfVisitor, and the second sets gate fields such as InTime, OutTime and
 * department data. A field that the chosen constructor does not set keeps its empty default. Most
 * setters are private, so after construction only VStatus and acceptedByName can be changed from
 * outside.
 */
package com.solnemex.employeeapp.model

class Visitor {
    var VisitorID: String = ""
        private set
    var VisitorName: String = ""
        private set
    var VisitorPhoto: String = ""
        private set
    var VisitorMobile: String = ""
        private set
    var VisitorAddress: String = ""
        private set
    var InTime: String = ""
        private set
    var OutTime: String = ""
        private set
    var Action_status: String = ""
        private set
    var Hold_time: String = ""
        private set
    var Employee_id: String = ""
        private set
    var Employee_name: String = ""
        private set
    var Department_id: String = ""
        private set
    var Department_name: String = ""
        private set
    var Prior_appointment: String = ""
        private set
    var At_gate: String = ""
        private set
    var Client_id: String = ""
        private set
    var VStatus: String = ""
    var arrived_status: String = ""
        private set
    var V_visitor_type_name: String = ""
        private set
    /**
     * The getter's JVM name is getpasscode, so Java callers see that name instead of the default
     * getPasscode.
     */
    @get:JvmName("getpasscode")
    var passcode: String = ""
        private set
    var expected_Date: String = ""
        private set
    var numberOfVisitor: String = ""
        private set
    /**
     * acceptedByName keeps a public setter, and of the two constructors only the second sets it.
     */
    var acceptedByName: String = ""


    /**
     * Leaves InTime, OutTime, Action_status, Hold_time, the department fields, Prior_appointment,
     * At_gate, VStatus and acceptedByName as empty strings.
     */
    constructor(
        VisitorID: String,
        VisitorName: String,
        VisitorPhoto: String,
        VisitorMobile: String,
        VisitorAddress: String,
        Employee_id: String,
        Employee_name: String,
        Client_id: String,
        arrived_status: String,
        V_visitor_type_name: String,
        passcode: String,
        expected_Date: String,
        numberOfVisitor: String
    ) {
        this.VisitorID = VisitorID
        this.VisitorName = VisitorName
        this.VisitorPhoto = VisitorPhoto
        this.VisitorMobile = VisitorMobile
        this.VisitorAddress = VisitorAddress
        this.Employee_id = Employee_id
        this.Employee_name = Employee_name
        this.Client_id = Client_id
        this.arrived_status = arrived_status
        this.V_visitor_type_name = V_visitor_type_name
        this.passcode = passcode
        this.expected_Date = expected_Date
        this.numberOfVisitor = numberOfVisitor
    }

    /**
     * Each lower-camel parameter maps one-to-one onto the capitalised property of the same name.
     * arrived_status, V_visitor_type_name, passcode, expected_Date and numberOfVisitor stay empty.
     */
    constructor(
        visitorID: String,
        visitorName: String,
        visitorPhoto: String,
        visitorMobile: String,
        visitorAddress: String,
        inTime: String,
        outTime: String,
        action_status: String,
        hold_time: String,
        employee_id: String,
        employee_name: String,
        department_id: String,
        department_name: String,
        prior_appointment: String,
        at_gate: String,
        client_id: String,
        vStatus: String,
        acceptedByName: String,
    ) {
        this.VisitorID = visitorID
        this.VisitorName = visitorName
        this.VisitorPhoto = visitorPhoto
        this.VisitorMobile = visitorMobile
        this.VisitorAddress = visitorAddress
        this.InTime = inTime
        this.OutTime = outTime
        this.Action_status = action_status
        this.Hold_time = hold_time
        this.Employee_id = employee_id
        this.Employee_name = employee_name
        this.Department_id = department_id
        this.Department_name = department_name
        this.Prior_appointment = prior_appointment
        this.At_gate = at_gate
        this.Client_id = client_id
        this.VStatus = vStatus
        this.acceptedByName = acceptedByName
    }
}
