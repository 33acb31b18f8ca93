/*
 * Shows an admin the bookings with delete_status "1" returned for the client and employee ids
 * stored in preferences. Each time the page becomes visible, an internet check either shows a
 * no-connection message or calls getBookingHistory. That method clears histList, posts the ids
 * through the shared Volley queue and refills histList from the JSON reply. The adapter built in
 * onViewCreated holds the same histList, so every change to the list must be followed by a notify
 * call. Both asynchronous callbacks check that the fragment is still attached and has a view
 * before touching the layout.
 */
package com.solnemex.employeeapp.fragment.admin

import android.content.Context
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

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.AdminFacilityBookingAdapter
import com.solnemex.employeeapp.fragment.requireView
import com.solnemex.employeeapp.model.BookingStatusModel
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import org.json.JSONException
import org.json.JSONObject

class AdminCancelBookingsFragment : Fragment() {
    companion object {
        fun newInstance(): AdminCancelBookingsFragment {
            return AdminCancelBookingsFragment()
        }
    }

    /**
     * Shared with the adapter by reference, then cleared and refilled in place, so the adapter
     * never has to be replaced.
     */
    val histList= ArrayList<BookingStatusModel>()
    /**
     * Null until onViewCreated runs; getBookingHistory dereferences it with !!, so it must not be
     * called before the view exists.
     */
    var adapter: AdminFacilityBookingAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This layout must contain recycler_view and text_no_record, the two views that every
        // method below looks up by id.
        return  inflater.inflate(R.layout.fragment_admin_verify_facility,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        // Divider spacing of 16 between vertical rows; activity!! requires the fragment to be
        // attached at this point.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(MyDividerItemDecoration(activity!!, LinearLayoutManager.VERTICAL, 16))
        adapter = AdminFacilityBookingAdapter(histList, activity!!)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.setOnItemClickListener(object : AdminFacilityBookingAdapter.ClickListener {
            override fun onClick(pos: Int, aView: View) {
            }

        })
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only becoming visible triggers a reload, so each return to this page fetches the list
        // again.
        if(isVisibleToUser){
            InternetCheck(object : InternetCheck.Consumer {
                override fun accept(internet: Boolean?) {
                    // The check answers later, and by then the page may have been left and its
                    // view destroyed; a non-null view also means onViewCreated has already set the
                    // adapter.
                    if (!isAdded || view == null) return
                    if (internet!!) {
                        requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                        getBookingHistory()
                    } else {
                        requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.text_no_record).setText(resources.getString(R.string.str_internet_msg))
                    }
                }

            })
        }
    }
    private fun getBookingHistory() {
        // Emptied and notified first so old rows disappear while the request is running; the size
        // test only skips a notify on an already empty list.
        if(histList.size>0){
            histList.clear()
            adapter!!.notifyDataSetChanged()
        }
        CShowProgress.getInstance()?.showProgress(activity!!,"Loading..")
        val sharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        // A missing id falls back to the default string, and that default is then posted as the
        // id.
        val strClientId = sharedPreferences.getString("clientid", "clientid")
        val strEmpId = sharedPreferences.getString("empid", "empid")
        val stringRequest = object : StringRequest(Request.Method.POST,
            Config.URL_getFacilityBookedByEmployeeId,
            Response.Listener { response->
                CShowProgress.getInstance()?.hideProgress()
                // The progress spinner is hidden before this check, so it closes even if the
                // fragment has gone away.
                if (!isAdded || view == null) return@Listener
                try {
                    Log.e("response","CancelList== "+response)
                    val jsonObject = JSONObject(response)
                    // The reply's error field must be a JSON boolean for this cast; when it is
                    // true, no list or view update happens and the list stays cleared.
                    val error = jsonObject.get("error") as Boolean
                    if (!error) {
                        val array = jsonObject.getJSONArray("tasks")
                        if(array.length()>0){
                            for (i in 0 until array.length()){
                                val bookingObject = array.getJSONObject(i)

                                // getString throws JSONException if any of these keys is missing;
                                // that ends the loop, keeps earlier matches in the list and goes
                                // to the catch block.
                                val facility_id = bookingObject.getString("facility_id")
                                val facility_name = bookingObject.getString("facility_name")
                                val availability_status = bookingObject.getString("availability_status")
                                val booking_id = bookingObject.getString("booking_id")
                                val from_date = bookingObject.getString("from_date")
                                val to_date = bookingObject.getString("to_date")
                                val from_time = bookingObject.getString("from_time")
                                val to_time = bookingObject.getString("to_time")
                                val facility_comment = bookingObject.getString("facility_comment")
                                val payment_status = bookingObject.getString("payment_status")
                                val verification_status = bookingObject.getString("verification_status")
                                val delete_status = bookingObject.getString("delete_status")
                                val canceled_by = bookingObject.getString("canceled_by")
                                val canceled_by_type = bookingObject.getString("canceled_by_type")
                                val canceled_by_name = bookingObject.getString("canceled_by_name")
                                val employee_id = bookingObject.getString("employee_id")
                                val client_id = bookingObject.getString("client_id")
                                val emp_name = bookingObject.getString("emp_name")
                                val service_required = bookingObject.getString("service_required")
                                val invitee_name = bookingObject.getString("invitee_name")
                                val avg_rating = bookingObject.getString("avg_rating")
                                val comment = bookingObject.getString("comment")
                                val cancel_facility_comment = bookingObject.getString("cancel_facility_comment")
                                // Only entries whose delete_status is "1" are kept. For example,
                                // statuses "0", "1" and "1" produce two rows.
                                if(delete_status == "1"){
                                    // Arguments follow the model constructor's order, not the
                                    // order of the reads: invitee_name comes before
                                    // service_required, and cancel_facility_comment comes before
                                    // avg_rating and comment.
                                    histList.add(BookingStatusModel(facility_id, facility_name, availability_status, booking_id, from_date, to_date, from_time, to_time, facility_comment,payment_status, verification_status, delete_status,canceled_by,canceled_by_type,canceled_by_name, employee_id, client_id, emp_name, invitee_name, service_required,cancel_facility_comment,avg_rating,comment))
                                }
                                // Runs once for each array element, whether or not that element
                                // was added.
                                adapter!!.notifyDataSetChanged()
                           }
                            // A non-empty reply in which no entry matched still ends with the
                            // no-record message.
                            if(histList.size==0){
                                requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.text_no_record).setText(resources.getString(R.string.str_no_record))
                            }
                        }else{
                            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.text_no_record).setText(resources.getString(R.string.str_no_record))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Shows the parse failure text; rows added before the failure stay visible.
                    Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_LONG).show()
                }

            },
            Response.ErrorListener { error->
                if (isAdded) Toast.makeText(activity!!, error.message.toString(), Toast.LENGTH_LONG).show()
                // Runs whether or not the fragment is attached, so the spinner closes on every
                // request failure.
                CShowProgress.getInstance()!!.hideProgress()
            }){
            // Volley encodes these values into the POST body using the form Content-Type that
            // getHeaders sets.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = strClientId!!
                params["emp_id"] = strEmpId!!
                Log.e("params=", ": $params")
                return params
            }
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_KEY"
                return params
            }

        }
        val socketTimeout = 0
        // The timeout starts at zero, the request is retried once, and a multiplier of 1.0 keeps
        // the retry's timeout the same as the first attempt's.
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 1, 1.0f)
        stringRequest.retryPolicy = policy
        // Because of ?., no request is queued when getInstance returns null.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }
}
