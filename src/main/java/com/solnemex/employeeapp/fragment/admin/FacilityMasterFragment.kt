/*
 * Shows an admin list of facilities, fetched from a server, and lets the admin remove one after a
 * confirmation dialog. Each time the fragment becomes visible, setUserVisibleHint checks
 * connectivity and calls getFacility. That method posts the client id, keeps only the rows whose
 * active status is "1", and refills facilityList. The adapter renders that same list. A tap on a
 * row's cancel button opens the dialog, checks connectivity again and calls cancelFacility, which
 * deletes the row locally once the server reports no error. Both requests assume onViewCreated has
 * already built mAdapter.
 */
package com.solnemex.employeeapp.fragment.admin

import android.app.AlertDialog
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
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.FacilityMasterAdapter
import com.solnemex.employeeapp.model.EmpFacility
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import org.json.JSONException
import org.json.JSONObject

class FacilityMasterFragment : Fragment() {

    /**
     * The adapter is given this exact list instance, so rows change only through in-place clear,
     * add and remove followed by a notify call. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    val facilityList = arrayListOf<EmpFacility>()
    /**
     * Stays null until onViewCreated runs. Both response handlers dereference it with !!, so they
     * depend on the view having been created first.
     */
    var mAdapter: FacilityMasterAdapter? = null

    companion object {
        fun newInstance() = FacilityMasterFragment()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_facility_master, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same RecyclerView is looked up once per property here. All of it must be set up
        // before the adapter is attached below.
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity!!)
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(MyDividerItemDecoration(activity!!, LinearLayoutManager.VERTICAL, 16))

        mAdapter = FacilityMasterAdapter(facilityList, activity!!)
        this.view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mAdapter!!.setOnItemClickListener(object : FacilityMasterAdapter.ClickListener {
            override fun onClick(pos: Int, aView: View) {
                // The facility is captured at tap time, so the dialog and the later request use
                // its id even if the list changes while the dialog is open.
                val facility = facilityList[pos]
                when {
                    aView.id == R.id.btn_cancel -> {

                        val builder = AlertDialog.Builder(activity!!)
                        builder.setMessage("Are you sure you want to remove facility?")
                        builder.setCancelable(false)
                        builder.setPositiveButton(
                                "YES"
                        ) { di, i -> InternetCheck(object : InternetCheck.Consumer {
                            override fun accept(internet: Boolean?) {
                                if (internet!!) {
                                    cancelFacility(facility.facility_id!!, pos)
                                } else {
                                    Toast.makeText(activity!!, resources.getString(R.string.str_internet_msg), Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                        }

                        // NO only dismisses the dialog, so nothing is sent and the list is
                        // untouched.
                        builder.setNegativeButton("NO") { dialog, id -> dialog.cancel() }

                        val alertDialog = builder.create()
                        alertDialog.show()
                    }
                }
            }
        })
    }

    /**
     * The visibility hint is the only trigger for loading data in this fragment, so the list is
     * re-fetched every time the page becomes visible again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            InternetCheck(object : InternetCheck.Consumer {
                override fun accept(internet: Boolean?) {
                    // The connectivity result arrives later, when the fragment may be detached or
                    // have no view yet, so the view lookups below would fail without this guard.
                    if (!isAdded || view == null) return
                    if (internet!!) {
                        view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                        view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                        getFacility()
                    } else {
                        view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_internet_msg)
                    }
                }
            })
        }
    }
    /**
     * Shows a progress dialog and posts client_id. The listener then rebuilds facilityList from
     * the "tasks" array and toggles between the list and the no-record text.
     */
    private fun getFacility() {
        CShowProgress.instance.showProgress(activity!!, "Loading..")

        val sharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        // If no client id has been saved under "employee", the literal default "clientid" is what
        // gets sent.
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getFacilityList,
                Response.Listener<String> { response ->
                    CShowProgress.instance.hideProgress()
                    // The progress dialog is hidden before this check, so it is dismissed even
                    // when the fragment has gone.
                    if (!isAdded || view == null) return@Listener
                    try {
                        Log.e("response", " getFacility== $response")
                        val jsonObject = JSONObject(response)
                        // The list is cleared before "error" is read. A response with error true
                        // leaves the list empty while keeping whatever visibility the views
                        // already had.
                        facilityList.clear()
                        mAdapter!!.notifyDataSetChanged()
                        // A missing "error" key throws JSONException, which is caught below and
                        // shown as a toast.
                        val error = jsonObject["error"] as Boolean
                        if (!error) {
                            val jsonarray = jsonObject.getJSONArray("tasks")
                            if (jsonarray.length() > 0) {
                                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                                view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                                for (i in 0 until jsonarray.length()) {
                                    val facilityObject = jsonarray.getJSONObject(i)

                                    val facility_id = facilityObject.getString("facility_id")
                                    val facility_name = facilityObject.getString("facility_name")
                                    val employee_id = facilityObject.getString("employee_id")
                                    val client_id = facilityObject.getString("client_id")
                                    val insert_date = facilityObject.getString("insert_date")
                                    val availability_status = facilityObject.getString("availability_status")
                                    val booking_access_status = facilityObject.getString("booking_access_status")
                                    val facility_active_status = facilityObject.getString("facility_active_status")
                                    val authority = facilityObject.getString("authority")

                                    // Only active rows are kept. For example, three entries with
                                    // statuses "1", "0", "1" produce two rows. If every entry is
                                    // inactive, the size check after the loop shows the no-record
                                    // text even though the array was not empty.
                                    if(facility_active_status.equals("1") ){
                                        var facility = EmpFacility(facility_id, facility_name, availability_status, employee_id, client_id, insert_date, facility_active_status, booking_access_status, authority)
                                        facilityList.add(facility)

                                    }

                                    // This runs once per array entry, including entries that were
                                    // skipped.
                                    mAdapter!!.notifyDataSetChanged()
                                }

                                if(facilityList.size == 0){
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
                        e.printStackTrace()
                        Toast.makeText(activity!!, e.message.toString(), Toast.LENGTH_LONG).show()
                    }

                }, Response.ErrorListener { error ->
            CShowProgress.instance.hideProgress()
            // Volley errors can have a null message, in which case toString() shows the text
            // "null".
            if (isAdded) Toast.makeText(activity!!, error.message.toString(), Toast.LENGTH_LONG).show()
        }){
            // The request body is form-encoded and carries only client_id.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = clientId!!
                Log.e("params=", "clientId: $params")
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return params
            }
        }

        // Sets an initial timeout of 0 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // With ?., a null singleton means the request is silently never queued, and the progress
        // dialog shown above is never hidden.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    //Calling cancel module
    fun cancelFacility(facilityId: String, position: Int) {
        // Sends a remove request for one facility. On success it drops the row with that
        // facility_id and shows the no-record text once the list is empty.
        CShowProgress.instance.showProgress(activity!!, "Loading..")

        // email is read from the same preferences but is not included in the request parameters.
        val sharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val email = sharedPreferences.getString("email", "email")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_removeFacilityMaster,
                Response.Listener<String> { response ->
                    CShowProgress.instance.hideProgress()
                    // Same guard as in getFacility. Because the progress dialog is hidden first,
                    // it closes even if the fragment was detached while the request was in flight.
                    if (!isAdded || view == null) return@Listener
                    try {
                        Log.e("response", "removeFacilityMaster== $response")

                        val jsonObject = JSONObject(response)
                        // The same "error" flag as in getFacility. When it is true, the list and
                        // views are left exactly as they were.
                        val error = jsonObject.get("error") as Boolean
                        if (!error) {
                            // Uses context rather than activity!!. Both are valid after the
                            // isAdded check above.
                            Toast.makeText(context, "Removed successfully", Toast.LENGTH_SHORT).show()
                            // The row is found again by its facility_id, since the index captured
                            // when the row was clicked may be stale by now.
                            facilityList.removeAll { it.facility_id == facilityId }
                            // A full refresh follows removeAll, because the removed row's position
                            // is not tracked.
                            mAdapter!!.notifyDataSetChanged()

                            // Removing the last remaining facility switches the screen to the same
                            // no-record state that an empty fetch produces.
                            if(facilityList.size == 0) {
                                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                view!!.findViewById<TextView>(R.id.text_no_record).text = resources.getString(R.string.str_no_record)
                            }
                        }
                    } catch (e: JSONException) {
                        // Unlike in getFacility, a malformed response here is only logged, and the
                        // user sees no message.
                        e.printStackTrace()
                    }

                }, Response.ErrorListener { error ->
            if (isAdded) Toast.makeText(activity!!, error.message.toString(), Toast.LENGTH_LONG).show()
            // Here the toast is shown before the progress dialog is hidden, the reverse of the
            // order used in getFacility's error listener.
            CShowProgress.instance.hideProgress()
        }){
            // Sends facility_id and client_id as form fields.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                var randomNum = Math.random()
                randomNum *= 9999
                randomNum = Math.round(randomNum).toDouble()
                params["facility_id"] = facilityId
                params["client_id"] = clientId!!
                Log.e("params=", "removeFacilityMaster: $params")
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return params
            }
        }

        // Uses the same 0 ms initial timeout and default retry settings as the fetch request.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }


}
