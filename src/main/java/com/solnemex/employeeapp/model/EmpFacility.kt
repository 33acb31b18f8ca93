/*
 * Holds one facility record with its employee and client ids, insert date, status strings and
 * authority person, all nullable and set together by the single constructor. Because toString
 * returns facility_name, any adapter that renders items through toString, such as a Spinner's
 * ArrayAdapter, shows the facility's name.
 */
package com.solnemex.employeeapp.model

class EmpFacility {

    var facility_id: String? = null
    var facility_name: String? = null
    var availability_status: String? = null
    var employee_id: String? = null
    var client_id: String? = null
    var insert_date: String? = null
    var facility_active_status: String? = null
    var booking_access_status: String? = null
    var authorityPerson: String? = null


    constructor(
        facility_id: String?,
        facility_name: String?,
        availability_status: String?,
        employee_id: String?,
        client_id: String?,
        insert_date: String?,
        facility_active_status: String?,
        booking_access_status: String?,
        authorityPerson: String?
    ) {
        this.facility_id = facility_id
        this.facility_name = facility_name
        this.availability_status = availability_status
        this.employee_id = employee_id
        this.client_id = client_id
        this.insert_date = insert_date
        this.facility_active_status = facility_active_status
        this.booking_access_status = booking_access_status
        this.authorityPerson = authorityPerson

    }

    /**
     * A null facility_name yields the four-letter text "null" rather than an empty string.
     */
    override fun toString(): String {
        return facility_name.toString()
    }


}
