/*
 * Carries one booking or facility-availability record as mutable nullable strings. It is filled
 * through the empty constructor or through whichever of four argument-taking constructors matches
 * the data at hand. Each constructor sets only the fields it receives, and every other field stays
 * null until it is assigned directly. No constructor sets booked_by, so it only ever gets a value
 * by assignment.
 */
package com.solnemex.employeeapp.model

class BookingStatusModel {
    var facility_id: String? = null
    var facility_name: String? = null
    var availability_status: String? = null
    var booking_id: String? = null
    var from_date: String? = null
    var to_date: String? = null
    var from_time: String? = null
    var to_time: String? = null
    var facility_comment: String? = null
    var payment_status: String? = null
    var verification_status: String? = null
    var delete_status: String? = null
    var canceled_by: String? = null
    var canceled_by_type: String? = null
    var canceled_by_name: String? = null
    var employee_id: String? = null
    var client_id: String? = null
    var emp_name: String? = null
    var invitee_name: String? = null
    var invitedBy: String? = null
    var booked_by: String? = null
    var service_required: String? = null
    var cancel_facility_comment: String? = null
    var avg_rating: String? = null
    var comment: String? = null

    /**
     * Sets only the facility id, name and availability, leaving every booking, date, status and
     * person field null.
     */
    constructor(
        facility_id: String?,
        facility_name: String?,
        availability_status: String?
    ) {
        this.facility_id = facility_id
        this.facility_name = facility_name
        this.availability_status = availability_status
    }

    /**
     * Leaves every field null, so callers can assign just the fields they have one by one.
     */
    constructor() {}

    /**
     * Sets every field except invitedBy and booked_by. avg_rating and comment are non-null
     * parameters here, so callers must pass strings even though the fields themselves accept null.
     */
    constructor(
        facility_id: String?,
        facility_name: String?,
        availability_status: String?,
        booking_id: String?,
        from_date: String?,
        to_date: String?,
        from_time: String?,
        to_time: String?,
        facility_comment: String?,
        payment_status: String?,
        verification_status: String?,
        delete_status: String?,
        canceled_by: String?,
        canceled_by_type: String?,
        canceled_by_name: String?,
        employee_id: String?,
        client_id: String?,
        emp_name: String?,
        invitee_name: String?,
        service_required: String?,
        cancel_facility_comment: String?,
        avg_rating: String,
        comment: String
    ) {
        this.facility_id = facility_id
        this.facility_name = facility_name
        this.availability_status = availability_status
        this.booking_id = booking_id
        this.from_date = from_date
        this.to_date = to_date
        this.from_time = from_time
        this.to_time = to_time
        this.facility_comment = facility_comment
        this.payment_status = payment_status
        this.verification_status = verification_status
        this.delete_status = delete_status
        this.canceled_by = canceled_by
        this.canceled_by_type = canceled_by_type
        this.canceled_by_name = canceled_by_name
        this.employee_id = employee_id
        this.client_id = client_id
        this.emp_name = emp_name
        this.invitee_name = invitee_name
        this.service_required = service_required
        this.cancel_facility_comment = cancel_facility_comment
        this.avg_rating = avg_rating
        this.comment = comment
    }

    /**
     * Sets only to_time; every other field, including the facility id and name, stays null.
     */
    constructor(
        to_time: String?
    ) {
        this.to_time = to_time

    }

    /**
     * Sets the facility name, the date and time range, service_required and invitedBy.
     * facility_id, booking_id and every status field stay null.
     */
    constructor(
        facility_name: String?,
        from_date: String?,
        to_date: String?,
        from_time: String?,
        to_time: String?,
        service_required: String?,
        invitedBy: String?
    ) {
        this.facility_name = facility_name
        this.from_date = from_date
        this.to_date = to_date
        this.from_time = from_time
        this.to_time = to_time
        this.service_required = service_required
        this.invitedBy = invitedBy

    }

}
