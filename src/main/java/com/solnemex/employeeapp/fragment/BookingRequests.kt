/*
 * Volley requests for the facility-booking fragment. A common base adds the form-encoded
 * Content-Type and authorization headers, and each subclass returns its own form fields from
 * getParams(). Values passed to a constructor are fixed when the request is built.
 * CheckAvailabilityRequest reads the times, facility id and status from the fragment as the body
 * is built. Two type aliases reuse these classes for the facility list and for the check before
 * booking.
 */
package com.solnemex.employeeapp.fragment

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * The form requests BookingFacilityFragment sends. Each builds its body when Volley asks for it,
 * so fields read from the fragment are the values at sending time.
 */
abstract class BookingFormRequest(method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {

    /**
     * Builds a fresh map on each call with the two headers that every booking request carries.
     */
    override fun getHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/x-www-form-urlencoded"
        params["authorization"] = "YOUR_AUTHORIZATION_KEY"
        return params
    }
}

class GetServicesRequest(fragment: BookingFacilityFragment, private val clientId: String, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) : BookingFormRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        // client_id is the only field sent.
        val params = HashMap<String, String>()
        params["client_id"] = clientId
        return params
    }
}

/**
 * The facility list asks with the same one field.
 */
typealias GetFacilityRequest = GetServicesRequest

/**
 * Times are the fragment's startTotalTime/endTotalTime: "" in day-range mode, "HH:mm" by hour.
 * facility_id and available_status are set once a facility is chosen; the checks run only then.
 */
class CheckAvailabilityRequest(private val fragment: BookingFacilityFragment, private val fromDate: String, private val toDate: String, private val employeeId: String, private val clientId: String, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) : BookingFormRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        // The dates are fixed at construction, unlike the times and facility fields below, which
        // are read from the fragment as the body is built.
        params["from_date"] = fromDate
        params["to_date"] = toDate
        params["from_time"] = fragment.startTotalTime
        params["to_time"] = fragment.endTotalTime
        // The employee id goes out as owner_id here, but as employee_id in BookRoomsRequest and
        // GetEmployeeListRequest.
        params["owner_id"] = employeeId
        // facility_id and available_status must be set on the fragment before Volley builds the
        // body, or !! throws a NullPointerException inside the request.
        params["facility_id"] = fragment.facility_id!!
        params["availability_status"] = fragment.available_status!!
        params["client_id"] = clientId
        return params
    }
}

/**
 * The re-check before booking sends the same fields.
 */
typealias CheckAvailabilityForBookRequest = CheckAvailabilityRequest

/**
 * Sends who books, the client, the notification id and the required service; the facility and the
 * times are not among these fields.
 */
class BookRoomsRequest(fragment: BookingFacilityFragment, private val employeeId: String, private val clientId: String, private val notificationId: Int, private val serviceRequired: String, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) : BookingFormRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["employee_id"] = employeeId
        params["client_id"] = clientId
        // The Int goes out as decimal text, so 42 is sent as "42".
        params["notification_id"] = notificationId.toString()
        params["service_required"] = serviceRequired
        return params
    }
}

/**
 * Asks for the client's employees and sends the logged-in employee's id as employee_id.
 */
class GetEmployeeListRequest(fragment: BookingFacilityFragment, private val clientId: String, private val empIdLogin: String, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) : BookingFormRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["client_id"] = clientId
        params["employee_id"] = empIdLogin
        return params
    }
}
