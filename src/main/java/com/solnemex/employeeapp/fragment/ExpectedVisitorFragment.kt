/*
 * Shows the current employee's expected visitors in a vertical list, reloaded from the server each
 * time the page becomes visible to the user. onCreateView sets up the list view and progress
 * helper, onViewCreated attaches an adapter over the shared users list, and setUserVisibleHint
 * runs a connectivity check whose result either starts the fetch or shows a no-internet message.
 * The fetch posts the client and employee ids read from the "employee" preferences. It then
 * refills users from the reply's tasks array, or shows a no-record text, a server message or an
 * error toast.
 */
package com.solnemex.employeeapp.fragment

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

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.ExpectedVisitor
import com.solnemex.employeeapp.model.Visitor
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import org.json.JSONException
import org.json.JSONObject

class ExpectedVisitorFragment : Fragment() {

    /**
     * The adapter holds this list, which is filled in place, so new rows appear only after
     * notifyDataSetChanged.
     */
    val users = ArrayList<Visitor>()
    var adapter: ExpectedVisitor? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Set in onCreateView, so getExpectedVisitorEmployee must not run before then or the unset
     * lateinit field throws.
     */
    internal lateinit var cShowProgress: CShowProgress
    private var textNoRecord: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_expected, container, false)
        cShowProgress = CShowProgress.getInstance()
        recyclerView = view.findViewById(R.id.ExpectedRecyclerView) as RecyclerView
        textNoRecord = view.findViewById(R.id.tv_no_record) as TextView
        // Rows are laid out in one vertical column; the adapter is attached later, in
        // onViewCreated.
        val mLayoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.addItemDecoration(MyDividerItemDecoration(activity!!, LinearLayoutManager.VERTICAL, 20))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter wraps users itself, so the later clear and add calls on that list change
        // what it shows.
        adapter = ExpectedVisitor(users, activity!!)
        recyclerView!!.adapter = adapter
    }

    /**
     * Acts only when the page turns visible, so each return to it repeats the check and reloads
     * the list.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            InternetCheck(object : InternetCheck.Consumer {
                override fun accept(internet: Boolean?) {
                    // The check result may arrive after the fragment is detached or its view
                    // destroyed; returning here keeps the code from touching views that no longer
                    // exist.
                    if (!isAdded || view == null) return
                    // The result is forced non-null, so a null value throws here.
                    if (internet!!) {
                        textNoRecord!!.visibility = View.GONE
                        recyclerView!!.visibility = View.VISIBLE
                        getExpectedVisitorEmployee()
                    } else {
                        textNoRecord!!.visibility = View.VISIBLE
                        recyclerView!!.visibility = View.GONE
                        textNoRecord!!.text = this@ExpectedVisitorFragment.resources.getString(R.string.str_internet_msg)
                    }
                }
            })
        }
    }

    private fun getExpectedVisitorEmployee() {
        val session = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        // If the key is missing, the literal "clientid" is used as the id and the request still
        // goes out.
        val client_id = session.getString("clientid", "clientid")
        // The spinner is hidden on every path of both listeners except the early returns taken
        // when the view is gone.
        cShowProgress.showProgress(activity!!, "Loading...")
        val empid = session.getString("empid", "empid")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getExpectedVisitorEmployee,
                Response.Listener { response ->
                    // The reply may land after the page or screen has gone.
                    if (!isAdded || view == null) return@Listener
                    try {
                        Log.e("response", response)
                        val jsonObject = JSONObject(response)
                        // A missing or non-boolean error field throws JSONException, which the
                        // catch below turns into a long toast.
                        val error = jsonObject.getBoolean("error")
                        cShowProgress.hideProgress()
                        if (!error) {
                            val jsonArray = jsonObject.getJSONArray("tasks")
                            // The list is cleared before rows are added, so repeated visits
                            // replace the list instead of appending duplicates. When the server
                            // reports an error, the list is left as it was. The adapter is told at
                            // once, so a row that fails to parse never leaves it out of step.
                            users.clear()
                            adapter!!.notifyDataSetChanged()
                            if (jsonArray.length() > 0) {

                                textNoRecord!!.visibility = View.GONE
                                recyclerView!!.visibility = View.VISIBLE

                                // For example, with three objects in tasks, three rows are added
                                // in order and the adapter is notified after each one; a missing
                                // key throws, and rows read before it stay in the list.
                                for (i in 0 until jsonArray.length()) {
                                    val visitorObject = jsonArray.getJSONObject(i)

                                    val VisitorID = visitorObject.getString("sr_no")
                                    val VisitorName = visitorObject.getString("name")
                                    val VisitorPhoto = visitorObject.getString("photo")
                                    val VisitorMobile = visitorObject.getString("mobile_number")
                                    val VisitorAddress = visitorObject.getString("address")
                                    val EmployeeID = visitorObject.getString("employee_id")
                                    val EmployeeName = visitorObject.getString("emp_name")
                                    val ExpectedDate = visitorObject.getString("expected_Date")
                                    val PassCode = visitorObject.getString("passcode")
                                    val type_name = visitorObject.getString("V_visitor_type_name")
                                    val arrived_status = visitorObject.getString("arrived_status")
                                    // This shadows the client_id read from preferences and holds
                                    // the row's own value.
                                    val client_id = visitorObject.getString("client_id")
                                    val numberOfVisitor = visitorObject.getString("numberOfVisitor")
                                    // Values are passed in this order, not in the order they were
                                    // read, and the Visitor constructor's positions decide which
                                    // field each one fills.
                                    users.add(Visitor(VisitorID, VisitorName, VisitorPhoto, VisitorMobile, VisitorAddress, EmployeeID, EmployeeName, client_id, arrived_status, type_name, PassCode, ExpectedDate, numberOfVisitor))
                                    adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                textNoRecord!!.visibility = View.VISIBLE
                                recyclerView!!.visibility = View.GONE
                                textNoRecord!!.text = resources.getString(R.string.str_no_record)
                            }
                        } else {
                            // Visibility of the list and the no-record text is left unchanged; a
                            // missing message key throws and reaches the catch.
                            val message = jsonObject.getString("message")
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        cShowProgress.hideProgress()
                        Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { volleyError: VolleyError ->
                    if (!isAdded || view == null) return@ErrorListener
                    // Volley reports network and HTTP failures here rather than in the listener
                    // above.
                    cShowProgress.hideProgress()
                    Toast.makeText(activity, volleyError.message, Toast.LENGTH_LONG).show()
                }) {

            // Volley sends these as the form body of the POST; both ids are taken from the values
            // captured when the request was built.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = client_id!!
                params["employee_id"] = empid!!
                Log.e("ViewExpectedVisitor=", params.toString())
                return params
            }

            // Declares the body as form data and sends an authorization header with the request.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_KEY"
                return params
            }
        }
        // Only queues the request; one of the two listeners runs later, when the reply or failure
        // arrives.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
}
