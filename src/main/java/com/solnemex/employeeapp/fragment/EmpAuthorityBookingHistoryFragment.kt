/*
 * Shows a list of facility bookings fetched from the server for the employee whose ids are saved
 * in shared preferences. onCreateView inflates the layout, and onViewCreated wires the
 * RecyclerView to an adapter that reads straight from histList, so every change to that list must
 * be followed by a notify call. Each time the page is reported visible, a connectivity check runs.
 * With a connection, getBookingHistory posts the client and employee ids, parses the tasks array
 * into BookingStatusModel rows and refreshes the adapter; without one, the list is hidden and a
 * message is shown. Callbacks check isAdded and view first, since they can arrive after the view
 * is gone.
 */
package com.solnemex.employeeapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.AutorityHistoryBookingAdapter
import com.solnemex.employeeapp.model.BookingStatusModel
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton
import org.json.JSONException
import org.json.JSONObject

class EmpAuthorityBookingHistoryFragment : Fragment() {

    /**
     * Set in onViewCreated and then used with !! in getBookingHistory. That call is only reached
     * from the connectivity callback after its view check, so the adapter exists by then.
     */
    var adapter: AutorityHistoryBookingAdapter? = null
    /**
     * This is the one list the adapter shows, handed over by reference. Rows added or cleared here
     * appear only after notifyDataSetChanged. As a val, the reference never changes, so the
     * adapter never holds a stale list.
     */
    val histList : ArrayList<BookingStatusModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_admin_verify_facility, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The RecyclerView is looked up by id for each setting. It needs a layout manager before
        // any row can be laid out.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this.requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(MyDividerItemDecoration(this.requireActivity(), LinearLayoutManager.VERTICAL, 16))

        adapter = AutorityHistoryBookingAdapter(histList,this.requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.setOnItemClickListener(object : AutorityHistoryBookingAdapter.ClickListener {
            override fun onClick(pos: Int, aView: View) {

            }

        })
    }

    companion object {


        /**
         * Takes no arguments and sets no Bundle. All the data the fragment needs is read from
         * shared preferences when it fetches.
         */
        fun newInstance(): EmpAuthorityBookingHistoryFragment {
            return EmpAuthorityBookingHistoryFragment()
        }
    }
    /**
     * Used as the trigger for loading. A pager can call this before the view exists, which is why
     * the check inside accept tests isAdded and view instead of this method doing so.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {

            InternetCheck(object : InternetCheck.Consumer {
                override fun accept(internet: Boolean?) {
                    if (!isAdded || view == null) return
                    if (internet!!) {
                        // With a connection, the list is shown again and the no-record text hidden
                        // before the fetch. Otherwise an earlier offline message would stay on
                        // screen.
                        requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                        getBookingHistory()
                    }
                    else {
                        // Without a connection, no request is made. The rows from a previous load
                        // stay in histList but are hidden.
                        requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_internet_msg)

                    }
                }
            })

        }
    }

    private fun getBookingHistory(){

        // The list is cleared before every fetch, because this runs each time the page becomes
        // visible. Without it, rows would repeat on each visit. The adapter is told at once, so a
        // failed reload never leaves it showing rows that are gone.
        if (histList.size > 0)
        {
            histList.clear()
            adapter!!.notifyDataSetChanged()
        }

        // The success listener hides this before parsing, and the error listener hides it too.
        // Both do so only after their isAdded and view check passes.
        CShowProgress.getInstance().showProgress(requireActivity(), "Loading..")
        val sharedPreferences: SharedPreferences = requireActivity().getSharedPreferences(
            "employee",
            Context.MODE_PRIVATE
        )
        // getString returns the given default when the key is absent. If nothing was saved, the
        // literal strings clientid and empid are what gets posted.
        val clientId: String? = sharedPreferences.getString("clientid", "clientid")
        val empID: String? = sharedPreferences.getString("empid", "empid")



        // An anonymous StringRequest subclass lets getParams and getHeaders be overridden. For a
        // POST, Volley form-encodes the params map into the request body.
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, Config.URL_getFacilityBookedByEmployeeIdAuthority,
                Response.Listener<String> { response ->

                        // The reply may land after the page or screen has gone.
                        if (!isAdded || view == null) return@Listener
                        CShowProgress.getInstance().hideProgress()

                        try {
                            Log.e("response","HistoryList== "+response)

                            // Expects an object with a boolean error flag and, when that flag is
                            // false, a tasks array. When error is true, the only change on screen
                            // is that the progress is hidden.
                            val json = JSONObject(response)
                            val error: Boolean = json["error"] as Boolean
                            if (!error) {
                                val jsonarray = json.getJSONArray("tasks")
                                if (jsonarray.length() > 0) {
                                    for (i in 0 until jsonarray.length()) {
                                        val bookingObject = jsonarray.getJSONObject(i)

                                        // getString throws JSONException when a key is missing.
                                        // That jumps to the catch below, and rows already added
                                        // stay. For example, if the third of five rows lacks
                                        // comment, the first two remain shown.
                                        var facilityId = bookingObject.getString("facility_id")
                                        var facilityName = bookingObject.getString("facility_name")
                                        val availabilityStatus = bookingObject.getString("availability_status")
                                        val bookingId = bookingObject.getString("booking_id")
                                        val fromDate = bookingObject.getString("from_date")
                                        val toDate = bookingObject.getString("to_date")
                                        val fromTime = bookingObject.getString("from_time")
                                        val toTime = bookingObject.getString("to_time")
                                        val facilityComment = bookingObject.getString("facility_comment")
                                        val paymentStatus = bookingObject.getString("payment_status")
                                        val verificationStatus = bookingObject.getString("verification_status")
                                        val deleteStatus = bookingObject.getString("delete_status")
                                        val canceledBy = bookingObject.getString("canceled_by")
                                        val canceledByType = bookingObject.getString("canceled_by_type")
                                        val canceledByName = bookingObject.getString("canceled_by_name")
                                        val employeeId = bookingObject.getString("employee_id")
                                        val client_id = bookingObject.getString("client_id")
                                        val empName = bookingObject.getString("emp_name")
                                        val serviceRequired = bookingObject.getString("service_required")
                                        val inviteeName = bookingObject.getString("invitee_name")
                                        val avg_rating = bookingObject.getString("avg_rating")
                                        val comment = bookingObject.getString("comment")
                                        val cancel_facility_comment = bookingObject.getString("cancel_facility_comment")

                                        histList.add(BookingStatusModel(facilityId,facilityName,availabilityStatus, bookingId, fromDate,
                                            toDate, fromTime, toTime, facilityComment, paymentStatus,
                                            verificationStatus, deleteStatus, canceledBy, canceledByType,
                                            canceledByName, employeeId, client_id,empName,inviteeName,serviceRequired,cancel_facility_comment, avg_rating, comment))

                                        // Called after each row is added, so the adapter stays in
                                        // step with histList as it grows.
                                        adapter!!.notifyDataSetChanged()
                                    }

                                    if(histList.size == 0)
                                    {
                                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                        requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_no_record)

                                    }

                                } else {
                                    // An empty tasks array swaps the list for the no-record text.
                                    requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                    requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_no_record)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }


                },
                Response.ErrorListener { error ->
                    if (!isAdded || view == null) return@ErrorListener
                    // A Volley error may carry no message. Calling toString on a null message in
                    // Kotlin yields the text null, which is then what the toast shows.
                    Toast.makeText(requireActivity(), error.message.toString(), Toast.LENGTH_LONG).show()

                    CShowProgress.getInstance().hideProgress()

                }
            ) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {

                    val params: MutableMap<String, String> = HashMap()
                    // clientId and empID are captured when getBookingHistory runs and are read
                    // again each time Volley asks for the params.
                    params["client_id"] = clientId!!
                    params["emp_id"] = empID!!

                    Log.e("params=", ": $params")

                    return params
                }

                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Content-Type"] = "application/x-www-form-urlencoded"
                    headers["authorization"] = "YOUR_API_TOKEN"
                    return headers
                }

            }


        // The first attempt gets 10 s. With one retry and a multiplier of 1.0, the retry gets
        // 10000 + 10000 × 1.0 = 20000 ms.
        val socketTimeout = 10000
        val policy = DefaultRetryPolicy(
            socketTimeout,
            1,
            1.0f
        )

        // Volley applies this retry policy to the request once the request is queued.
        stringRequest.retryPolicy = policy

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
}
