/*
 * Shows the current employee's cancelled facility bookings in a list that is reloaded from a
 * server each time the page becomes visible. When setUserVisibleHint reports visibility, a
 * connectivity check runs first. With a connection, it hides the no-record text and calls
 * getBookingHistory; without one, it shows the internet message instead. getBookingHistory empties
 * histList, posts the client and employee IDs read from the "employee" preferences, and refills
 * histList from the JSON reply. histList is the one list handed to the adapter in onViewCreated,
 * so each change to it is followed by notifyDataSetChanged, and replies that arrive after the
 * fragment has lost its view are ignored.
 */
package com.solnemex.employeeapp.fragment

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

public class BookingCancelledFragment : Fragment() {

    /**
     * Rows the list shows. Only getBookingHistory fills it, and the list is passed to the adapter
     * in onViewCreated.
     */
    val histList: ArrayList<BookingStatusModel> = ArrayList()
    /**
     * Null until onViewCreated runs. getBookingHistory dereferences it with !!, so the view check
     * in the visibility callback has to come before every call.
     */
    var adapter: BookingHistoryAdapter? = null

    companion object {

        /**
         * Takes no arguments, so the fragment carries no Bundle state.
         */
        fun newInstance(): BookingCancelledFragment {
            return BookingCancelledFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each setup step looks the RecyclerView up again by ID; the linear layout manager stacks
        // the rows vertically.
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(LinearLayoutManager(activity))
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).setItemAnimator(DefaultItemAnimator())
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(MyDividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL, 16))
        // The adapter is given histList itself, which later loads clear and refill in place.
        adapter = BookingHistoryAdapter(histList, activity)
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
    }

    /**
     * Runs on every page switch, so the list is fetched again each time the page becomes visible;
     * hiding the page does nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            InternetCheck(InternetCheck.Consumer { internet ->
                if (!isAdded || view == null) return@Consumer
                // internet is a nullable Boolean, and !! makes a null result throw.
                if (internet!!) {
                    view!!.findViewById<TextView>(R.id.text_no_record)!!.setVisibility(View.GONE)
                    view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.setVisibility(View.VISIBLE)
                    // The list is made visible before the request starts, so a reply with no
                    // matching rows has to switch back to the no-record text.
                    getBookingHistory()
                } else {
                    view!!.findViewById<TextView>(R.id.text_no_record)!!.setVisibility(View.VISIBLE)
                    view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.setVisibility(View.GONE)
                    view!!.findViewById<TextView>(R.id.text_no_record)!!.setText(resources.getString(R.string.str_internet_msg))
                }
            })
        }

    }

    private fun getBookingHistory() {
        // The list is emptied before each request so that reloading on every visible switch never
        // appends duplicate rows. The adapter is told at once, so a failed reload never leaves it
        // showing rows that are gone.
        if (histList.size > 0) {
            histList.clear()
            adapter!!.notifyDataSetChanged()
        }

        // The progress dialog stays up until one of the two listeners hides it.
        CShowProgress.getInstance().showProgress(activity!!, "Loading..")
        val sharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)

        // If a preference is missing, its key name is used as the value and then sent as a request
        // parameter.
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val empId = sharedPreferences.getString("empid", "empid")
        val strRequest = object : StringRequest(Request.Method.POST, Config.URL_getFacilityBookedByEmployeeId,
                Response.Listener { s ->
                    // The reply may land after the page or screen has gone.
                    if (!isAdded || view == null) return@Listener
                    // The dialog is hidden before parsing starts, so a JSONException still leaves
                    // no dialog on screen.
                    CShowProgress.getInstance().hideProgress()
                    try {
                        Log.e("response", "getCancelList== $s")
                        val jObject = JSONObject(s)
                        // When error is true nothing is added, and histList stays as cleared while
                        // the RecyclerView stays visible.
                        val error = jObject.get("error") as Boolean
                        if (!error) {
                            val array = jObject.getJSONArray("tasks")
                            if (array.length() > 0) {
                                for (i in 0 until array.length()) {
                                    // Every field is read with getString, which throws
                                    // JSONException if a key is missing. That ends the loop early
                                    // but keeps the rows already added.
                                    val facilityObject = array.getJSONObject(i)
                                    val facilityId = facilityObject.getString("facility_id")
                                    val facilityName = facilityObject.getString("facility_name")
                                    val availabilityStatus = facilityObject.getString("availability_status")
                                    val bookingId = facilityObject.getString("booking_id")
                                    val fromDate = facilityObject.getString("from_date")
                                    val toDate = facilityObject.getString("to_date")
                                    val fromTime = facilityObject.getString("from_time")
                                    val toTime = facilityObject.getString("to_time")
                                    val facilityComment = facilityObject.getString("facility_comment")
                                    val paymentStatus = facilityObject.getString("payment_status")
                                    val verifyStatus = facilityObject.getString("verification_status")
                                    val deleteStatus = facilityObject.getString("delete_status")
                                    val canceledBy = facilityObject.getString("canceled_by")
                                    val canceledByType = facilityObject.getString("canceled_by_type")
                                    val canceledByName = facilityObject.getString("canceled_by_name")
                                    val employeeId = facilityObject.getString("employee_id")
                                    val cliId = facilityObject.getString("client_id")
                                    val ename = facilityObject.getString("emp_name")
                                    val invname = facilityObject.getString("invitee_name")
                                    val serviceRequired = facilityObject.getString("service_required")
                                    val cancelFacilityComment = facilityObject.getString("cancel_facility_comment")

                                    val avgRating = facilityObject.getString("avg_rating")
                                    val comment = facilityObject.getString("comment")

                                    // Only rows for the stored employee with delete_status "1" are
                                    // kept. For example, three tasks (one for another employee,
                                    // and two for this employee with delete_status "0" and "1")
                                    // give one row.
                                    if (employeeId == empId) {
                                        if (deleteStatus == "1") {

                                            histList.add(BookingStatusModel(facilityId, facilityName, availabilityStatus,
                                                    bookingId, fromDate, toDate, fromTime, toTime, facilityComment,
                                                    paymentStatus, verifyStatus, deleteStatus, canceledBy,
                                                    canceledByType, canceledByName, employeeId, cliId, ename, invname
                                                    , serviceRequired, cancelFacilityComment, avgRating, comment))


                                        }

                                    }
                                    // Called on every pass of the loop, whether or not a row was
                                    // added.
                                    adapter!!.notifyDataSetChanged()
                                }

                                // A non-empty tasks array in which no row passed the filter shows
                                // the same no-record text as an empty array.
                                if (histList.size == 0) {
                                    view!!.findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                                    view!!.findViewById<TextView>(R.id.text_no_record).setVisibility(View.VISIBLE)
                                    view!!.findViewById<TextView>(R.id.text_no_record).setText(resources.getString(R.string.str_no_record))
                                }
                            } else {
                                view!!.findViewById<RecyclerView>(R.id.recycler_view).setVisibility(View.GONE)
                                view!!.findViewById<TextView>(R.id.text_no_record).setVisibility(View.VISIBLE)
                                view!!.findViewById<TextView>(R.id.text_no_record).setText(resources.getString(R.string.str_no_record))
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // The toast shows the parser's own message.
                        Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { volleyError ->
                    if (!isAdded || view == null) return@ErrorListener
                    Toast.makeText(activity, volleyError.message, Toast.LENGTH_LONG).show()
                    // A failed request shows Volley's message and closes the dialog. The list
                    // stays as the earlier clear left it: empty.
                    CShowProgress.getInstance().hideProgress()
                }) {
            // The IDs are sent as form fields, which matches the urlencoded Content-Type set in
            // getHeaders.
            override fun getParams(): Map<String, String> {

                val map = HashMap<String, String>()
                map["client_id"] = clientId!!
                map["emp_id"] = empId!!
                Log.e("params=", ": $map")
                return map
            }

            override fun getHeaders(): Map<String, String> {

                val map = HashMap<String, String>()
                map["Content-Type"] = "application/x-www-form-urlencoded"
                map["authorization"] = "YOUR_AUTH_KEY"
                return map
            }
        }
        // An initial timeout of 10 s, with Volley's default retry count and backoff multiplier.
        strRequest.setRetryPolicy(DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

        // The request goes onto the shared Volley queue, and the listeners above run when it
        // finishes.
        VolleySingleton.getInstance()?.addToRequestQueue(strRequest)
    }
}
