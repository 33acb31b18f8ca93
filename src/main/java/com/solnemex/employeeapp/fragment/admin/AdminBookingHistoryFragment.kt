/*
 * Shows a booking history list and reloads it from the server each time the page becomes visible
 * to the user. The view setup binds histList to an adapter on a RecyclerView. When the page
 * becomes visible, setUserVisibleHint checks connectivity and then calls getBookingHistory. That
 * method clears the list, POSTs the stored client and employee ids with Volley, and fills histList
 * from the response's tasks array. getBookingHistory assumes adapter is already set, so it is only
 * reached from the connectivity callback after the view exists. When the device is offline or no
 * tasks come back, the list is hidden and a message is shown instead.
 */
package com.solnemex.employeeapp.fragment.admin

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

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.AutorityHistoryBookingAdapter
import com.solnemex.employeeapp.fragment.requireView
import com.solnemex.employeeapp.model.BookingStatusModel
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import org.json.JSONException
import org.json.JSONObject

class AdminBookingHistoryFragment : Fragment() {

    /**
     * Rows shown by the adapter. Only getBookingHistory changes this list, and it calls
     * notifyDataSetChanged after each change.
     */
    val histList = ArrayList<BookingStatusModel>()
    /**
     * Stays null until onViewCreated. getBookingHistory dereferences it with !!, so no load may
     * start before the view is set up.
     */
    var adapter: AutorityHistoryBookingAdapter? = null

    companion object {
        /**
         * Takes no arguments. Everything the fragment needs is read from shared preferences when
         * loading.
         */
        fun newInstance(): AdminBookingHistoryFragment {
            return AdminBookingHistoryFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes attachToRoot as false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_admin_verify_facility, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(MyDividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL, 16))
        // histList is passed in here, and later changes to it are announced through
        // notifyDataSetChanged.
        adapter = AutorityHistoryBookingAdapter(histList, activity!!)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.setOnItemClickListener(object : AutorityHistoryBookingAdapter.ClickListener {
            override fun onClick(pos: Int, aView: View) {
                // Items in the history list have no click action
            }
        })
    }

    /**
     * This runs on every visibility change, so the history reloads each time the page is shown.
     * The callback does nothing once the fragment is detached or has no view.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // A visibility hint can arrive before the view exists, so loading waits for the
        // asynchronous connectivity result and its guard.
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            InternetCheck(object : InternetCheck.Consumer {
                override fun accept(internet: Boolean?) {
                    if (!isAdded || view == null) return
                    // In the offline branch, any rows from an earlier load stay in histList. Only
                    // the list view is hidden.
                    if (internet!!) {
                        requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                        getBookingHistory()
                    } else {
                        requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_internet_msg)
                    }
                }
            })
        }
    }

    /**
     * Called on every visible hint while online. Clearing first stops rows from a previous load
     * from being added a second time.
     */
    private fun getBookingHistory() {
        if (histList.size > 0) {
            histList.clear()
            adapter!!.notifyDataSetChanged()
        }

        // Each completion path below hides this progress indicator again: success, parse failure
        // and network error.
        CShowProgress.getInstance().showProgress(activity!!, "Loading..");
        val pref = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        // If no value is stored, the fallback is the literal key text. That text is then sent to
        // the server as the id.
        val clientId = pref.getString("clientid", "clientid")
        val empId = pref.getString("empid", "empid")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getFacilityBooked, Response.Listener { response ->
            CShowProgress.getInstance().hideProgress()
            // The progress indicator is hidden before this check, so it is dismissed even when the
            // fragment has left the screen.
            if (!isAdded || view == null) return@Listener
            try {
                Log.e("response", "HistoryList== " + response);
                val jsonObject = JSONObject(response)
                // When error is true, nothing on screen changes and the list stays empty, as it
                // was cleared at the start.
                if (!(jsonObject.get("error") as Boolean)) {
                    val jsonArray = jsonObject.getJSONArray("tasks")
                    if (jsonArray.length() > 0) {
                        // Walks the indices 0 through length minus 1. For example, an array of 3
                        // tasks gives i = 0, 1, 2.
                        for (i in 0..jsonArray.length() - 1) {
                            val innerObj = jsonArray.getJSONObject(i)
                            val facilityId = innerObj.getString("facility_id")
                            val facilityName = innerObj.getString("facility_name")
                            val availabilityStatus = innerObj.getString("availability_status")
                            val bookingId = innerObj.getString("booking_id")
                            val fromDate = innerObj.getString("from_date")
                            val toDate = innerObj.getString("to_date")
                            val fromTime = innerObj.getString("from_time")
                            val toTime = innerObj.getString("to_time")
                            val facilityComment = innerObj.getString("facility_comment")

                            val paymentStatus = innerObj.getString("payment_status")
                            val verificationStatus = innerObj.getString("verification_status")
                            val deleteStatus = innerObj.getString("delete_status")
                            val canceledBy = innerObj.getString("canceled_by")
                            val canceledByType = innerObj.getString("canceled_by_type")
                            val canceledByName = innerObj.getString("canceled_by_name")
                            val employeeId = innerObj.getString("employee_id")
                            // This local clientId shadows the preference value only inside the
                            // loop. getParams still reads the outer value.
                            val clientId = innerObj.getString("client_id")
                            val empName = innerObj.getString("emp_name")
                            val serviceRequired = innerObj.getString("service_required")
                            val inviteeName = innerObj.getString("invitee_name")
                            val avgRating = innerObj.getString("avg_rating")
                            val comment = innerObj.getString("comment")
                            val cancelFacilityComment = innerObj.getString("cancel_facility_comment")

                            // Arguments are passed by position, and their order differs from the
                            // order the fields are read above. inviteeName comes before
                            // serviceRequired, and cancelFacilityComment comes before avgRating.
                            histList.add(
                                BookingStatusModel(
                                    facilityId,
                                    facilityName,
                                    availabilityStatus,
                                    bookingId,
                                    fromDate,
                                    toDate,
                                    fromTime,
                                    toTime,
                                    facilityComment,
                                    paymentStatus,
                                    verificationStatus,
                                    deleteStatus,
                                    canceledBy,
                                    canceledByType,
                                    canceledByName,
                                    employeeId,
                                    clientId,
                                    empName,
                                    inviteeName,
                                    serviceRequired,
                                    cancelFacilityComment,
                                    avgRating,
                                    comment
                                )
                            )
                            // Runs once per task, so 3 tasks trigger 3 full refreshes.
                            adapter!!.notifyDataSetChanged()
                        }
                        if (histList.size == 0) {
                            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_no_record)
                        }
                    } else {
                        // An empty tasks array replaces the list with the no-record message.
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_no_record)
                    }
                }
            } catch (e: JSONException) {
                // A missing key stops the loop. Rows added before the failing task stay visible,
                // and no message is shown.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            if (isAdded) Toast.makeText(activity!!, error.message.toString(), Toast.LENGTH_LONG).show()
            CShowProgress.getInstance().hideProgress()
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = clientId!!
                params["emp_id"] = empId!!
                Log.e("params=", ": " + params);
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")
                params.put("authorization", "YOUR_AUTHORIZATION_KEY")
                return params;
            }
        }
        // Replaces Volley's default policy with a 0 ms initial timeout, one retry and the default
        // backoff multiplier.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(
            0,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Volley delivers the listener callbacks above on the main thread. That is why they can
        // change views directly.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest);
    }

}
