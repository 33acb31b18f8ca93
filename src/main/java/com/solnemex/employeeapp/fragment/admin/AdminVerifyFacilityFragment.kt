/*
 * Shows an admin the facility bookings that are still awaiting verification, lets them narrow the
 * list by facility name, and lets them confirm or cancel each booking. Data comes in when the page
 * becomes visible: setUserVisibleHint checks connectivity and calls getBookingHistory, which
 * refills histList from a POST and refreshes the adapter set up in onViewCreated. histList always
 * holds the full set, and the search view hands the adapter a subset of it through setFilter.
 * Clicks therefore look rows up in the adapter's list. Cancel and confirm each open a dialog,
 * check connectivity and POST. A successful cancel edits the lists in place, while a successful
 * confirm reloads everything.
 */
package com.solnemex.employeeapp.fragment.admin

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.AdminFacilityBookingAdapter
import com.solnemex.employeeapp.model.BookingStatusModel
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is its own OnQueryTextListener, so the menu's search view reports each text change
 * straight to onQueryTextChange.
 */
class AdminVerifyFacilityFragment : Fragment(), SearchView.OnQueryTextListener {


    /**
     * This only inflates the layout. The RecyclerView and adapter are wired up in onViewCreated,
     * once getView() is non-null.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_admin_verify_facility, container, false)
    }

    /**
     * Assigned in onViewCreated. Every adapter!! below assumes that has already run, so the menu
     * and network callbacks must not fire before it.
     */
    var adapter: AdminFacilityBookingAdapter? = null
    /**
     * Holds the full set of pending bookings from the last load. It is the source for filtering
     * and for restoring the list when search closes, and getBookingHistory clears and refills it.
     */
    val histList = ArrayList<BookingStatusModel>()

    /**
     * Android calls this only because onViewCreated calls setHasOptionsMenu(true). It adds the
     * search action from menu_search.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_search, menu)
        val item = menu!!.findItem(R.id.action_search)
        // The cast throws unless action_search's action view is a support SearchView.
        val searchView = MenuItemCompat.getActionView(item) as SearchView
        searchView.setOnQueryTextListener(this)
        MenuItemCompat.setOnActionExpandListener(item, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Closing the search hands the unfiltered histList back to the adapter, which undoes
            // whatever the last query left behind.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                adapter!!.setFilter(histList)
                return true
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }
    /**
     * Returning false leaves submit to the SearchView's default handling. Filtering already
     * happens on every keystroke.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }
    
    /**
     * The filtered list is rebuilt from histList on every change, not from the previous result, so
     * deleting characters widens the match again.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        val filteredModelList: ArrayList<BookingStatusModel> = filter(histList, query!!)
        adapter!!.setFilter(filteredModelList)
        return true
    }
    
    /**
     * This is a case-insensitive substring test on facility_name. The query "gym" keeps "Main Gym"
     * but not "Pool". An empty query keeps every row, because any string contains "".
     */
    private fun filter(models: ArrayList<BookingStatusModel>, query: String): ArrayList<BookingStatusModel> {
        var query = query
        query = query.toLowerCase()
        val filteredModelList = ArrayList<BookingStatusModel>()
        for (model in models) {
            try {
                // A null facility_name throws at the !!. The catch logs it and that row is left
                // out, and the loop carries on with the next model.
                val text = model.facility_name!!.toLowerCase()
                if (text.contains(query)) {
                    filteredModelList.add(model)
                }
            } catch (e: Exception) {
                Log.e("Emplyoyy",e.toString())
            }
        }
        return filteredModelList
    }
    
    companion object {
        /**
         * A factory with no arguments. The fragment takes no bundle and reads its ids from shared
         * preferences when it loads.
         */
        fun newInstance(): AdminVerifyFacilityFragment {
            return AdminVerifyFacilityFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked and no search action appears.
        setHasOptionsMenu(true)
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity!!)
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(MyDividerItemDecoration(
                activity!!,
                LinearLayoutManager.VERTICAL,
                16
        ))
        // The adapter receives histList here. getBookingHistory later fills histList and calls
        // notifyDataSetChanged on this same adapter.
        adapter = AdminFacilityBookingAdapter(histList, activity!!)
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.setOnItemClickListener(object : AdminFacilityBookingAdapter.ClickListener {
            override fun onClick(pos: Int, aView: View) {
                // pos indexes the adapter's own list, which setFilter may have replaced with a
                // filtered subset. The model is therefore taken from there, not from histList.
                val model = adapter!!.histList[pos]
                if (aView.id == R.id.btn_cancel) {
                    val adb = AlertDialog.Builder(activity!!)
                    val editText = EditText(activity!!)
                    editText.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply { setMargins(10, 0, 0, 0) }
                    editText.hint = "Enter reason"
                    adb.setView(editText)
                    adb.setMessage("Are you sure you want to cancel booking?")
                    // Back presses and outside taps cannot dismiss the dialog, so only Yes or NO
                    // closes it.
                    adb.setCancelable(false)
                    // Yes checks connectivity first. When offline, the cancel is dropped without
                    // any message, whereas the confirm path shows a toast.
                    adb.setPositiveButton("Yes") { di, i ->
                        InternetCheck(object : InternetCheck.Consumer {
                            override fun accept(internet: Boolean?) {
                                if (internet!!) {
                                    // The reason is read when Yes is tapped, so whatever is typed,
                                    // even empty text, is sent as the comment.
                                    val comment = editText.text.toString()
                                    Log.e("ee",comment+ "");
                                    //Call cancel api
                                    cancelBooking(model.booking_id!!, model.facility_id!!, pos, comment)
                                }
                            }
        
                        })
                    }
                    adb.setNegativeButton("NO") { di, i ->
                        di.cancel()
                    }
                    adb.create().show()
                } else if (aView.id == R.id.btn_verify) {
                    val builder = AlertDialog.Builder(activity!!)
                    builder.setMessage("Are you sure you want to confirm this booking?")
                    builder.setCancelable(false)
                    builder.setPositiveButton("YES") { di, i ->
                        InternetCheck(object : InternetCheck.Consumer {
                            override fun accept(internet: Boolean?) {
                                if (internet!!) {
                                    // The booking id, facility id, dates, times and availability
                                    // status are all forced non-null. A row missing any of them
                                    // throws here instead of sending the request.
                                    Log.i("ids", "bId: ${model.booking_id}  fId: ${model.facility_id}")
                                    //Call confirm api
                                    confirmBooking(model.booking_id!!, model.facility_id!!, pos,
                                            model.from_date!!, model.to_date!!, model.from_time!!,
                                            model.to_time!!, model.availability_status!!)
                                } else {
                                    Toast.makeText(activity!!, resources.getString(R.string.str_internet_msg), Toast.LENGTH_LONG).show()
                                }
                            }
        
                        })
                    }
                    builder.setNegativeButton("NO") { di, i ->
                        di.cancel()
                    }
                    builder.create().show()
                }
            }
        })

    }

    /**
     * Called when the fragment's visible hint changes, as a ViewPager does on page switches. The
     * list is reloaded every time the page becomes visible, so returning to it refreshes the data.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            InternetCheck(object : InternetCheck.Consumer {
                override fun accept(internet: Boolean?) {
                    // The hint can arrive before onCreateView or after detach. This guard returns
                    // early when there is no view to update.
                    if (!isAdded || view == null) return
                    if (internet!!) {
                        view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                        view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                        // The list is made visible before loading so that an earlier offline or
                        // empty message does not stay on screen.
                        getBookingHistory()
                    } else {
                        view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                        view!!.findViewById<TextView>(R.id.text_no_record).text =
                                resources.getString(R.string.str_internet_msg)
                    }
                }
            })
        }
    }

    /**
     * Loads the pending bookings for the stored client and employee and rebuilds histList from
     * them. It is called from setUserVisibleHint and after a successful confirm.
     */
    private fun getBookingHistory() {
        // Clearing first keeps a reload from stacking duplicates on top of the old rows. Notifying
        // right away stops the RecyclerView from drawing rows that have been removed.
        if (histList.size > 0) {
            histList.clear()
            adapter!!.notifyDataSetChanged()
        }
        val mProgressDialog = CShowProgress.getInstance()
        mProgressDialog.showProgress(activity!!, "Loading..")
        val sharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        // Missing keys fall back to the literal strings "clientid" and "empid", which are then
        // sent as they are.
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val empid = sharedPreferences.getString("empid", "empid")
        val stringRequest = object : StringRequest(Method.POST, Config.URL_getFacilityBookedByEmployeeIdAuthority,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        // The dialog is hidden before the attach check, so it closes even when the
                        // fragment has gone.
                        mProgressDialog.hideProgress()
                        if (!isAdded || view == null) return
                        try {
                            Log.e("response", "VerifyList== $response")
                            val jObj = JSONObject(response)
                            // When error is true, nothing is added and no message is shown. The
                            // list stays as cleared above.
                            val error = jObj["error"] as Boolean
                            if (!error) {
                                val itemList = jObj.getJSONArray("tasks")
                                if (itemList.length() > 0) {
                                    // Each field is read with getString, which throws
                                    // JSONException when a key is missing. The catch below then
                                    // ends the whole parse, and rows already added stay in
                                    // histList.
                                    for (i in 0..(itemList.length() - 1)) {
                                        val itemObj = itemList.getJSONObject(i)
                                        val facility_id = itemObj.getString("facility_id")
                                        val facility_name = itemObj.getString("facility_name")
                                        val availability_status = itemObj.getString("availability_status")
                                        val booking_id = itemObj.getString("booking_id")
                                        val from_date = itemObj.getString("from_date")
                                        val to_date = itemObj.getString("to_date")
                                        val from_time = itemObj.getString("from_time")
                                        val to_time = itemObj.getString("to_time")
                                        val facility_comment = itemObj.getString("facility_comment")
                                        val payment_status = itemObj.getString("payment_status")
                                        val verification_status = itemObj.getString("verification_status")
                                        val delete_status = itemObj.getString("delete_status")
                                        val canceled_by = itemObj.getString("canceled_by")
                                        val canceled_by_type = itemObj.getString("canceled_by_type")
                                        val canceled_by_name = itemObj.getString("canceled_by_name")
                                        val employee_id = itemObj.getString("employee_id")
                                        val client_id = itemObj.getString("client_id")
                                        val emp_name = itemObj.getString("emp_name")
                                        val service_required = itemObj.getString("service_required")
                                        val invitee_name = itemObj.getString("invitee_name")
                                        val avg_rating = itemObj.getString("avg_rating")
                                        val comment = itemObj.getString("comment")
                                        val cancel_facility_comment = itemObj.getString("cancel_facility_comment")

                                        // Only rows whose verification_status and delete_status
                                        // are both "0" are kept. A row with verification_status
                                        // "1" is skipped even though it was read.
                                        if (verification_status == "0" && delete_status == "0") {
                                            Log.e("emp_name", emp_name + "==id" + booking_id
                                                    + "status===" + verification_status)
                                            // The constructor takes its arguments by position, so
                                            // this order must match BookingStatusModel's. Here
                                            // invitee_name comes before service_required, unlike
                                            // the read order above.
                                            histList.add(BookingStatusModel(facility_id, facility_name,
                                                    availability_status, booking_id, from_date, to_date,
                                                    from_time, to_time, facility_comment, payment_status,
                                                    verification_status, delete_status, canceled_by,
                                                    canceled_by_type, canceled_by_name, employee_id,
                                                    client_id, emp_name, invitee_name, service_required,
                                                    cancel_facility_comment, avg_rating, comment))
                                        }
                                        // notifyDataSetChanged runs once for every task read,
                                        // whether it was kept or not.
                                        adapter!!.notifyDataSetChanged()
                                    }
                                    // Every task can be filtered out, so the empty message is
                                    // checked after the loop as well as in the empty-array branch
                                    // below.
                                    if (histList.size == 0) {
                                        view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                        view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                        view!!.findViewById<TextView>(R.id.text_no_record).text =
                                                resources.getString(R.string.str_no_record)
                                    }
                                } else {
                                    view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                    view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.text_no_record).text =
                                            resources.getString(R.string.str_no_record)
                                }
                            }
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        // The toast needs an attached activity. The log and hiding the dialog run
                        // either way.
                        if (isAdded) Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
                        Log.e("error", "=" + error.message)
                        mProgressDialog.hideProgress()
                    }
                }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("client_id", clientId!!)
                params.put("emp_id", empid!!)
                Log.e("params=", ": " + params)
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")
                params.put("authorization", "YOUR_API_AUTHORIZATION_KEY")
                return params
            }
        }
        // Initial timeout 0 ms, one retry and a backoff multiplier of 1.0. The cancel and confirm
        // requests use the same values.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(0, 1, 1.0f))
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Posts an admin cancellation with the typed reason. position is the adapter index from the
     * click and selects the row to drop on success.
     */
    internal fun cancelBooking(bookingId: String, fId: String, position: Int, comment: String) {
        val mProgressDialog = CShowProgress.getInstance()
        mProgressDialog.showProgress(activity!!, "Loading..")
        val sharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        // canceled_by is filled from the stored email, falling back to the literal "email" when
        // the key is missing.
        val email = sharedPreferences.getString("email", "email")
        val stringRequest = object : StringRequest(Request.Method.POST,
                Config.URL_cancelFacility,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        mProgressDialog.hideProgress()
                        if (!isAdded || view == null) return
                        try {
                            Log.e("response", "cancel== $response")
                            val jObj = JSONObject(response)
                            val error = jObj.get("error") as Boolean
                            // When error is true, the dialog closes and both lists stay as they
                            // were, with no message.
                            if (!error) {
                                Toast.makeText(context, "Cancelled successfully", Toast.LENGTH_SHORT).show()
                                // The cancelled row is removed locally, from the shown list and
                                // from the full one, with no reload from the server.
                                histList.remove(adapter!!.histList.removeAt(position))
                                adapter!!.notifyDataSetChanged()
                                // An empty histList means nothing is left to verify, so the
                                // no-record text replaces the list.
                                if (histList.size == 0) {
                                    view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                                    view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.text_no_record).text =
                                            resources.getString(R.string.str_no_record)
                                }
                            }
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        if (isAdded) Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
                        mProgressDialog.hideProgress()
                    }
                }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // notification_id is a random integer from 0 to 9999. For example, Math.random()
                // of 0.12345 times 9999 gives 1234.38, which rounds to 1234.
                val num = Math.random()
                val random: Int = Math.round(num.times(9999)).toInt()
                params["booking_id"] = bookingId
                params["facility_id"] = fId
                params["notification_id"] = random.toString()
                params["client_id"] = clientId!!
                params["canceled_by"] = email!!
                params["comment"] = comment
                // type is sent as "Admin" next to canceled_by to identify the kind of canceller.
                params["type"] = "Admin"
                Log.e("params=", "cancelBooking: " + params)
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_AUTHORIZATION_KEY"
                return params
            }
        }
        // Same retry policy as the load: zero initial timeout, one retry, multiplier 1.0.
        stringRequest.setRetryPolicy(
                DefaultRetryPolicy(
                        0,
                        1,
                        1.0f
                )
        )
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * method to confirm booking
     */
    internal fun confirmBooking(bookingId: String, fId: String, position: Int,
                                fDate: String, tDate: String, fTime: String,
                                tTime: String, avalStat: String) {
        // Sends the booking's dates, times and availability status back with the verify request,
        // together with the stored email.
        val mProgressDialog = CShowProgress.getInstance()
        mProgressDialog.showProgress(activity!!, "Loading..")
        val sharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val email = sharedPreferences.getString("email", "email")
        val stringRequest = object : StringRequest(Request.Method.POST,
                Config.URL_verifyFacility,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        mProgressDialog.hideProgress()
                        if (!isAdded || view == null) return
                        try {
                            Log.e("response", "confirm== $response")
                            val jObj = JSONObject(response)
                            val error = jObj.get("error") as Boolean
                            if (!error) {
                                // The toast shows the server's message field. A missing message
                                // key throws JSONException before the reload is reached.
                                Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_SHORT).show()
                                // After a confirm, the whole list is fetched again. The row also
                                // leaves the shown list, a copy while a search is active.
                                adapter!!.histList.removeAt(position)
                                // getBookingHistory clears histList itself, so the reload replaces
                                // the rows instead of appending, and it opens its own progress
                                // dialog.
                                getBookingHistory()
                            }
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        if (isAdded) Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
                        mProgressDialog.hideProgress()
                    }
                }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val num = Math.random()
                // This is drawn the same way as in cancelBooking, so it is again an integer from 0
                // to 9999.
                val random: Int = Math.round(num.times(9999)).toInt()
                params.put("booking_id", bookingId)
                params.put("facility_id", fId)
                params.put("notification_id", random.toString())
                params.put("client_id", clientId!!)
                params.put("from_date", fDate)
                params.put("to_date", tDate)
                params.put("from_time", fTime)
                params.put("to_time", tTime)
                params.put("email", email!!)
                params.put("availability_status", avalStat)
                Log.e("params=", "confirmBooking: " + params)
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")
                params.put("authorization", "YOUR_API_AUTHORIZATION_KEY")
                return params
            }
        }
        // The same zero-timeout, single-retry policy as the other two requests.
        stringRequest.setRetryPolicy(
                DefaultRetryPolicy(
                        0,
                        1,
                        1.0f
                )
        )
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

}
