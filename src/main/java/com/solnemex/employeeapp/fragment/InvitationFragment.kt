/*
 * Shows a list of meeting invitations for the signed-in employee, loading them from the server
 * each time the page becomes visible. onViewCreated attaches InvitationAdapter to histList, and
 * setUserVisibleHint then runs an internet check. When online, getInvitations empties histList,
 * posts the client id and email read from shared preferences, and appends one BookingStatusModel
 * per returned task. When offline or the reply is empty, the same text_no_record view shows a
 * message in place of the list. The list and adapter fields carry state between these calls, so
 * getInvitations must not run before onViewCreated.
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
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.InvitationAdapter
import com.solnemex.employeeapp.model.BookingStatusModel
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import org.json.JSONException
import org.json.JSONObject

class InvitationFragment : Fragment() {

    /**
     * The adapter is built over this same list instance, so getInvitations clears and appends to
     * it in place instead of replacing it, and then calls notifyDataSetChanged.
     */
    val histList = ArrayList<BookingStatusModel>()
    /**
     * Stays null until onViewCreated, and getInvitations dereferences it with !!, so loading
     * depends on the view already existing.
     */
    var adapter: InvitationAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // this.view is the layout returned by onCreateView, so it is non-null at this point; each
        // line looks the RecyclerView up again by id.
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(MyDividerItemDecoration(activity, DividerItemDecoration.VERTICAL, 16))

        adapter = InvitationAdapter(histList, activity)
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

    /**
     * A pager adapter calls this when the page is shown or hidden. Only the shown case does work,
     * so every return to the page starts a new check and reload.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            InternetCheck(InternetCheck.Consumer { internet ->
                // The page may have been left before the check answered.
                if (!isAdded || view == null) return@Consumer
                // Online shows the list and reloads it; offline hides the list and reuses
                // text_no_record for the internet message.
                if (internet!!) {
                    view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                    view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE

                    getInvitations()

                } else {
                    view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                    view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_internet_msg)
                }
            })
        }
    }

    private fun getInvitations() {
        // Clearing first stops repeated visibility changes from adding duplicate rows. The adapter
        // is told at once, so a failed reload never leaves it showing rows that are gone.
        if (histList.size > 0) {
            histList.clear()
            adapter!!.notifyDataSetChanged()
        }

        // Either response listener below hides this progress indicator.
        CShowProgress.getInstance().showProgress(activity!!, "Loading..")

        // A missing key returns its own default. For example, with no stored email the request
        // sends emp_email=email.
        val prefs = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val strClientId = prefs.getString("clientid", "clientid")
        val strEmail = prefs.getString("email", "email")

        // POSTs a form body built by getParams to Config.URL_getMeetingInvite and handles the
        // reply on the listeners below.
        val request = object : StringRequest(Method.POST, Config.URL_getMeetingInvite,
                Response.Listener { response ->
                    // The reply may land after the page or screen has gone.
                    if (!isAdded || view == null) return@Listener
                    CShowProgress.getInstance().hideProgress()
                    try {
                        Log.e("response", "getMeetingInvite== $response")

                        val jsonObject = JSONObject(response)
                        // The "error" field must be a JSON boolean for this cast. When it is true,
                        // nothing past hiding the progress indicator happens.
                        val error = jsonObject.get("error") as Boolean

                        if (!error) {

                            // An empty "tasks" array leads to the no-record message in the else
                            // branch below.
                            val taskArray = jsonObject.getJSONArray("tasks")
                            if (taskArray.length() > 0) {
                                for (i in 0..taskArray.length() - 1) {
                                    val resultObject = taskArray.getJSONObject(i)
                                    // getString throws JSONException for a missing key, so
                                    // facility_id and booking_id must be present even though they
                                    // are not passed on. A failure partway through leaves the rows
                                    // added before it in the list.
                                    val facility_id = resultObject.getString("facility_id")
                                    val facility_name = resultObject.getString("facility_name")
                                    val booking_id = resultObject.getString("booking_id")
                                    val from_date = resultObject.getString("from_date")
                                    val to_date = resultObject.getString("to_date")
                                    val from_time = resultObject.getString("from_time")
                                    val to_time = resultObject.getString("to_time")
                                    val service_required = resultObject.getString("service_required")
                                    val booked_by = resultObject.getString("booked_by")

                                    // The arguments go in the order the BookingStatusModel
                                    // constructor takes them: name, dates, times, service, booker.
                                    histList.add(BookingStatusModel(facility_name, from_date, to_date, from_time, to_time, service_required, booked_by))
                                    adapter!!.notifyDataSetChanged()
                                }

                                if (histList.size == 0) {
                                    view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                    view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_no_record)
                                }
                            } else {
                                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                view!!.findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_no_record)
                            }
                        }
                    } catch (e: JSONException) {
                        // A malformed reply is only logged. The progress indicator was already
                        // hidden before parsing began.
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    if (!isAdded || view == null) return@ErrorListener
                    // Shows the Volley error message, which can be null for some failures.
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                    CShowProgress.getInstance().hideProgress()
                }) {
            // Volley form-encodes these pairs into the POST body to match the Content-Type header
            // set below.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                params["client_id"] = strClientId!!
                params["emp_email"] = strEmail!!

                Log.e("params=", ": $params")

                return params
            }

            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return params
            }
        }

        // The timeout is in milliseconds, so each attempt waits up to 10 seconds, with Volley's
        // default retry count and backoff multiplier.
        val socketTimeout = 10000
        val policy = DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        request.retryPolicy = policy

        // When getInstance() returns null, the safe call skips queuing and no request is sent.
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    companion object {

        fun newInstance(): InvitationFragment {

            return InvitationFragment()
        }
    }
}
