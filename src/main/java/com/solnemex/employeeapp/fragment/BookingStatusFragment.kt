/*
 * Shows the signed-in employee's facility bookings and lets the employee cancel one with a typed
 * reason. Loading starts only when the page becomes visible. A POST request fetches all bookings
 * for the stored client and employee ids. Only rows matching that employee id with a delete status
 * of "0" are kept in histList, the list the adapter draws from. Tapping a row opens a confirmation
 * dialog. Confirming checks connectivity and then posts a cancel request, and a successful cancel
 * reloads the whole list from the server. onViewCreated must run before loading or cancelling,
 * because it creates the adapter and progress helper those paths dereference.
 */
package com.solnemex.employeeapp.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.BookingHistoryAdapter
import com.solnemex.employeeapp.model.BookingStatusModel
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import org.json.JSONException
import org.json.JSONObject

class BookingStatusFragment : Fragment() {
    /**
     * Assigned in onViewCreated. cancelBooking reads it without a check, which works because only
     * the click listener set up there calls cancelBooking.
     */
    internal lateinit var cShowProgress: CShowProgress
    /**
     * Shared with the adapter, so row positions from clicks index straight into it.
     * getBookingHistory clears it and refills it from each server response.
     */
    val histList = ArrayList<BookingStatusModel>()
    var adapter: BookingHistoryAdapter?=null

    companion object {
        /**
         * Takes no arguments, so the fragment needs nothing in its arguments bundle.
         */
        fun newInstance(): BookingStatusFragment {
            return BookingStatusFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_booking_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(LinearLayoutManager(activity!!))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setItemAnimator(DefaultItemAnimator())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(MyDividerItemDecoration(activity, DividerItemDecoration.VERTICAL, 16))
        // The adapter keeps this same histList instance, so later clears and adds only need a
        // notifyDataSetChanged to show up.
        adapter = BookingHistoryAdapter(histList, activity)
        cShowProgress = CShowProgress.getInstance()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
        // The click position is used directly as an index into histList, which relies on the
        // adapter showing histList in the same order.
        adapter!!.setOnItemClickListener { position ->
            val modelStatus = histList[position]
            Log.i("ids", "bId: " + modelStatus.booking_id + "  fId: " + modelStatus.facility_id)
            // The dialog can't be dismissed by tapping outside it. Each button closes it, and only
            // "Yes" goes on to the network.
            val builder = AlertDialog.Builder(activity!!)
            val text=EditText(activity!!)
            builder.setView(text)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            params.setMargins(10, 0, 0, 0)
            text.setLayoutParams(params)
            text.setHint("Enter reason")
            builder.setMessage("Are you sure you want to cancel booking?")
                .setCancelable(false)
                    .setPositiveButton("Yes", { dialog, id ->
                        InternetCheck(InternetCheck.Consumer { result ->
                            if (result!!) {
                                Log.e("ee", ""+text.text.toString())
                                // The reason is read when "Yes" is pressed, so an empty field
                                // sends an empty comment. A null booking_id or facility_id in the
                                // model throws here.
                                cancelBooking(modelStatus.booking_id!!, modelStatus.facility_id!!, position,text.text.toString())
                            }
                        })
                    })
                    .setNegativeButton("NO", { dialog, id ->
                        dialog.cancel()
                    })
                val alert = builder.create()
                alert.show()

        }

    }

    /**
     * Runs on each visibility change. Every time the page becomes visible, the list is fetched
     * again rather than reused.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            InternetCheck(InternetCheck.Consumer { result ->
                if (!isAdded || view == null) return@Consumer
                if (result!!) {
                    // The list is made visible before the request starts. getBookingHistory only
                    // ever hides it again, when no rows qualify.
                    requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.VISIBLE)
                    getBookingHistory()
                } else {
                    requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.text_no_record).setText(resources.getString(R.string.str_internet_msg))
                }
            })
        }
    }

    fun cancelBooking(bookingId: String, facilityId: String,position: Int,comment: String) {
        // Missing preference keys fall back to their own key names as values. That means the later
        // non-null assertions in getParams don't fail just because nothing is stored.
        val pref=activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = pref.getString("clientid", "clientid")
        val empMail = pref.getString("email","email")
        // Shown before the request is queued. Every listener path hides it again, except the early
        // return when the view is gone.
        cShowProgress.showProgress(activity!!, "Loading...")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_cancelFacility, Response.Listener { response ->
            // The reply may land after the page or screen has gone.
            if (!isAdded || view == null) return@Listener
            try {
                Log.e("response", "cancel== " + response)
                val jsonObj = JSONObject(response)
                // Hidden as soon as parsing succeeds, before the error flag is checked. A reply
                // with error true therefore just hides the spinner and shows nothing.
                cShowProgress.hideProgress()

                if (!(jsonObj.get("error") as Boolean)) {
                    Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show()
                    // After a successful cancel, the list is reloaded from the server instead of
                    // removing the row locally. The server's view of the booking stays the one
                    // shown.
                    getBookingHistory()
                }

            } catch (e: JSONException) {
                e.printStackTrace()
                cShowProgress.hideProgress()
                Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener { error ->
            if (!isAdded || view == null) return@ErrorListener
            Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()

            cShowProgress.hideProgress()
        }) {

            // These fields form the form-encoded POST body, matching the Content-Type header
            // below.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Math.random() lies in [0, 1), so rounding gives a whole number from 0 to 9999.
                // For example, 0.5 gives 4999.5, which rounds to 5000.
                val rnd = Math.random() * 9999
                val notificationId = Math.round(rnd).toInt()
                params["booking_id"] = bookingId
                params["facility_id"] = facilityId
                params["notification_id"] = notificationId.toString()
                // Both values fall back to their key names in cancelBooking, so these assertions
                // only fail if a null was stored explicitly.
                params["client_id"] = clientId!!
                params["canceled_by"] = empMail!!
                params["comment"] = comment
                params["type"]="Employee"

                Log.e("params=", "cancelBooking: $params")
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_API_KEY"
                return headers
            }
        }
        stringRequest.retryPolicy = DefaultRetryPolicy(
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)


    }

    private fun getBookingHistory() {
        // Cleared before every reload because this runs each time the page becomes visible and
        // after each cancel; without it rows would be appended twice. The adapter is told at once,
        // so a failed reload never leaves it showing rows that are gone.
        if (histList.size > 0) {
            histList.clear()
            adapter!!.notifyDataSetChanged()
        }

        // The spinner goes up after any stale rows have been cleared, so old and new data are
        // never shown together.
        CShowProgress.getInstance().showProgress(activity!!, "Loading..")
        val pref=activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = pref.getString("clientid", "clientid")
        // Compared as a string against each row's employee_id below, so the stored value must
        // match the server's text exactly.
        val employeeId=pref.getString("empid", "empid")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getFacilityBookedByEmployeeId, Response.Listener { response ->
            // The reply may land after the page or screen has gone.
            if (!isAdded || view == null) return@Listener
            // Hidden before parsing, so a JSON failure later in this listener still leaves no
            // spinner on screen.
            CShowProgress.getInstance().hideProgress()
            try {
                Log.e("response", "getStatusList== " + response)
                val jsonObj = JSONObject(response)

                if (!(jsonObj.get("error") as Boolean)) {

                    // The bookings come in the "tasks" array. A missing key throws JSONException
                    // and is caught below, leaving the list empty.
                    val jsonArray = jsonObj.getJSONArray("tasks")

                    if (jsonArray.length() > 0) {
                        // Every listed field is read with getString, so a single row missing any
                        // of them aborts the whole parse. The rows added before it stay in the
                        // list.
                        for (i in 0 until jsonArray.length()) {

                            val jsonObject = jsonArray.getJSONObject(i)
                            val facilityId = jsonObject.getString("facility_id")
                            val facilityName = jsonObject.getString("facility_name")
                            val availabilityStatus = jsonObject.getString("availability_status")
                            val bookingId = jsonObject.getString("booking_id")
                            val fromDate = jsonObject.getString("from_date")
                            val toDate = jsonObject.getString("to_date")
                            val fromTime = jsonObject.getString("from_time")
                            val toTime = jsonObject.getString("to_time")
                            val fComment = jsonObject.getString("facility_comment")
                            val paymentStatus = jsonObject.getString("payment_status")
                            val verifyStatus = jsonObject.getString("verification_status")
                            val deleteStatus = jsonObject.getString("delete_status")
                            val canceledBy = jsonObject.getString("canceled_by")
                            val canceledByType = jsonObject.getString("canceled_by_type")
                            val canceledByName = jsonObject.getString("canceled_by_name")
                            val employeeIdR = jsonObject.getString("employee_id")
                            val clientIdR = jsonObject.getString("client_id")
                            val emp_name = jsonObject.getString("emp_name")
                            val invitee_name = jsonObject.getString("invitee_name")
                            val service_required = jsonObject.getString("service_required")
                            val cancel_comment = jsonObject.getString("cancel_facility_comment")
                            val avg_rating = jsonObject.getString("avg_rating")
                            val comment = jsonObject.getString("comment")

                            // A row is kept only if it belongs to this employee and isn't marked
                            // deleted. For example, with stored empid "7", a row with employee_id
                            // "7" and delete_status "0" is added. A row with delete_status "1", or
                            // one with employee_id "8", is skipped.
                            if (employeeIdR==employeeId && deleteStatus=="0") {
                                histList.add(BookingStatusModel(facilityId, facilityName, availabilityStatus, bookingId, fromDate, toDate, fromTime, toTime, fComment, paymentStatus,
                                    verifyStatus, deleteStatus, canceledBy,canceledByType,canceledByName, employeeIdR, clientIdR, emp_name, invitee_name, service_required, cancel_comment, avg_rating, comment))
                            }

                            // Runs once per array element, whether or not that element was added.
                            adapter!!.notifyDataSetChanged()
                        }
                        // Covers a non-empty response where every row was filtered out. The page
                        // then shows the same no-record message as an empty array would.
                        if (histList.size == 0) {
                            requireView().findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                            requireView().findViewById<TextView>(R.id.text_no_record).setVisibility(View.VISIBLE)
                            requireView().findViewById<TextView>(R.id.text_no_record).setText(resources.getString(R.string.str_no_record))
                        }
                    }else {
                        // Reached when the server returns an empty "tasks" array.
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                        requireView().findViewById<TextView>(R.id.text_no_record).setVisibility(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.text_no_record).setText(resources.getString(R.string.str_no_record))
                    }
                }


            } catch (e: JSONException) {
                // A parse failure only gets logged. Whatever rows were already added stay visible.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            if (!isAdded || view == null) return@ErrorListener
            // On network or HTTP failure, the user sees Volley's message. The cleared list stays
            // empty until the next reload.
            Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
            CShowProgress.getInstance().hideProgress()
        }) {

            // The server gets the client and employee ids here. The same employee id is checked
            // again on each row when filtering.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = clientId!!
                params["emp_id"] = employeeId!!
                Log.e("params=", ": $params")
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_API_KEY"
                return headers
            }
        }
        // The first attempt waits 10000 ms. Volley's default retry count and backoff multiplier
        // apply after that.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            10000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
}
