/*
 * Lists the visitors fetched for the employee whose ids are stored in the "employee" preferences,
 * and lets that employee answer one visitor from a notification. onAttach caches the employee,
 * client and department ids. When the page becomes visible and a connection is found, viewVisitor
 * posts those ids and refills viewVisitorList, which the adapter shares. onNewIntent passes a
 * visitor_id to loadNotificationVisitor, which fetches that visitor; showVisitor then opens one
 * dialog per returned row, and its buttons and spinner call sendUpdate with "Y", "N" or "H". All
 * three requests go through the shared Volley queue, and their listeners return early once the
 * fragment is detached or its view is gone.
 */
package com.solnemex.employeeapp.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.VisitorAdapter
import com.solnemex.employeeapp.model.Visitor
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds as fields the preference ids, the list the adapter draws and the hold time chosen in a
 * dialog, so network callbacks and dialog listeners can reach them after the method that started
 * them has returned.
 */
class HistoricalVisitorFragment : Fragment() {
    /**
     * Filled in onAttach; when a preference key is missing, the default string given there is
     * stored instead, and getParams sends that text.
     */
    internal var empId: String? = null
    internal var clientId: String? = null
    internal var deptId: String? = null
    private var mAdapter: VisitorAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Created empty in onCreateView and handed to VisitorAdapter, which reads the same list;
     * viewVisitor clears and refills it in place rather than replacing it, so the adapter keeps
     * seeing the new rows.
     */
    private var viewVisitorList: MutableList<Visitor>? = null
    internal var cShowProgress: CShowProgress? = null
    private var pDialog: ProgressDialog?= null
    internal lateinit var sharedPreferences: SharedPreferences
    lateinit var text_no_record: TextView
    /**
     * Last minute value picked in any dialog's spinner. Every dialog shares it, so accept and
     * reject send "0" until a hold is chosen, and the last picked value after that.
     */
    internal var hold_time: String = "0"
    /**
     * Set for each row by loadNotificationVisitor just before showVisitor runs and copies it;
     * being lateinit, reading it before any notification row has arrived throws.
     */
    internal lateinit var visitorId:String
    internal lateinit var dialog: Dialog

    companion object {
        /**
         * Builds a fragment with no arguments; its ids are read later from preferences in
         * onAttach.
         */
        fun newInstance(): HistoricalVisitorFragment = HistoricalVisitorFragment()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Log.i("method", "onAttach")
        // Reads the three ids once per attach. viewVisitor and loadNotificationVisitor send these
        // cached values, while sendUpdate reads its own from the same preferences file.
        sharedPreferences = context!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        empId = sharedPreferences.getString("empid", "empId")
        clientId = sharedPreferences.getString("clientid", "cId")
         deptId = sharedPreferences.getString("deptid", "dId")
        cShowProgress=CShowProgress.getInstance()

    }

    /**
     * Not a Fragment lifecycle callback, so it runs only when called directly with an intent. A
     * visitor_id extra leads to one details request, and with no extras nothing is fetched. Extras
     * lacking visitor_id pass null on, and getParams then throws on it with !! when Volley builds
     * the body.
     */
    fun onNewIntent(intent: Intent) {
        Log.e("onNewIntent","HistoricalVisitorFragment")
        val extras = intent.extras
        if (extras != null) {
             val visitor_id=extras.getString("visitor_id")
            loadNotificationVisitor(visitor_id)
            Log.i("visitor_id",visitor_id)
        }
        else
        {
            Log.d("TEMP","Extras are NULL")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("onCreate","HistoricalVisitorFragment")
        // Only logs each extra of the hosting activity's intent by key; nothing is stored, and
        // Bundle.getString yields null for extras that are not strings.
        if (activity!!.intent.extras != null) {
            for (key in activity!!.intent.extras!!.keySet()) {
                val value = activity!!.intent.extras!!.getString(key)
                Log.d("test", "Key: $key Value: $value")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.e("onCreateView","onCreateView")
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_historical_visitor, container, false)
        // A new empty list on every view creation; the adapter built in onViewCreated wraps this
        // instance.
        viewVisitorList = ArrayList()
        pDialog = ProgressDialog(activity)
        pDialog!!.setCancelable(false)
        recyclerView=view.findViewById(R.id.recycler_view_visitor)
        recyclerView!!.visibility=View.VISIBLE
        text_no_record=view.findViewById(R.id.text_record)
        val mLayoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.addItemDecoration(MyDividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL, 20))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("onViewCreated","onViewCreated")
        // Bound after onCreateView, so recyclerView and viewVisitorList already exist;
        // viewVisitor's reply calls notifyDataSetChanged on this adapter, so the list load relies
        // on this line having run.
        mAdapter = VisitorAdapter(viewVisitorList!!, activity!!,newInstance())
        recyclerView!!.adapter = mAdapter
    }

    /**
     * Drives the list load. Each time the page is reported visible, a connectivity check runs and
     * then shows either the offline text or starts viewVisitor, so returning to the page refetches
     * the list. Becoming hidden does nothing. The callback uses text_no_record, so it relies on
     * onCreateView having run.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.e("setUserVisibleHint","setUserVisibleHint")

        if (isVisibleToUser) {
            // The callback runs when the check finishes, so the load starts then, not during this
            // method.
            InternetCheck { internet ->
                if (!internet!!) {
                    text_no_record.visibility = View.VISIBLE
                    text_no_record.text = "No Internet Connection."
                } else {
                    text_no_record.visibility = View.GONE
                    viewVisitor()

                }
            }
        }
    }

    /**
     * Fetches one visitor by id for the client and opens a decision dialog for each row of
     * "tasks". With "error" true nothing is shown, and with an empty array the no-record text
     * replaces the list.
     */
    private fun loadNotificationVisitor(v_id:String?) {
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getVisitorDetailsByVisitorId, Response.Listener<String> { response ->
            // The reply may land after the page or screen has gone.
            if (!isAdded || view == null) return@Listener
            Log.d("VisitorDetailVisitorId","=="+response)
            try {
                val jsonObject= JSONObject(response)
               // Despite its name, status holds the server's error flag; false means success.
               val status= jsonObject.getBoolean("error")
                if(status==false)
                {
                    val jsonArray=jsonObject.getJSONArray("tasks")
                    if(jsonArray.length()>0)
                    {
                        // Each row gets its own dialog, so a reply with several rows stacks
                        // several dialogs, the last on top.
                        for(i in 0 until jsonArray.length())
                        {
                            val visitorObject=jsonArray.getJSONObject(i)
                            // Each row overwrites this field; showVisitor keeps the row's own id
                            // for its dialog's buttons.
                            visitorId = visitorObject.getString("VisitorID")
                            val name = visitorObject.getString("VisitorName")
                            val mobile = visitorObject.getString("VisitorMobile")
                            val photo = visitorObject.getString("VisitorPhoto")
                            val intime = visitorObject.getString("InTime")
                            val outtime = visitorObject.getString("OutTime")
                            val address = visitorObject.getString("VisitorAddress")
                            val insert_date = visitorObject.getString("insert_date")
                            val createdBy = visitorObject.getString("createdBy")
                            val vStatus = visitorObject.getString("VStatus")

                                // createdBy is passed into the parameter named email.
                                showVisitor(photo, name, mobile, address,intime, outtime,vStatus,createdBy,insert_date)

                        }
                    }
                    else{


                        text_no_record.visibility = View.VISIBLE
                        text_no_record.text = resources.getString(R.string.str_no_record)
                        recyclerView!!.visibility = View.GONE
                    }

                }
            } catch (e: JSONException) {
                // A body that is not JSON, or a row missing any key, stops the loop there; dialogs
                // already opened for earlier rows stay up.
                e.printStackTrace()
            }

        }, Response.ErrorListener { error -> Log.i("error", "" + error.message) })
        {
            // Same headers as the other two requests: a form content type and a fixed
            // authorization value.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_KEY"
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Run by Volley when it builds the body, not when the request is created, so a
                // null id throws at that point.
                params["VisitorID"] = v_id!!
                params["client_id"] = clientId!!
                return params
            }
        }

        // If getInstance() returns null, the safe call skips queuing and nothing is sent.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)


    }
    /**
     * Builds and shows a dialog for one visitor with accept, reject and hold actions. Its
     * listeners capture intime and the visitor id, so each answer is sent for this visitor even
     * when several dialogs are open.
     */
    private fun showVisitor(photo: String, vName: String, mob: String, address:String, intime: String, outtime: String, vStatus: String, email: String, insertDate: String) {
        // Local to this call, so each dialog's own buttons dismiss it and send its own visitor's id.
        val dialog = Dialog(context, android.R.style.Theme_Dialog)
        val visitorId = this.visitorId
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.notification_owner_dialog)
        dialog.setCanceledOnTouchOutside(false)

        val btn_accept: Button = dialog.findViewById(R.id.btnAccept)
        val btn_reject: Button = dialog.findViewById(R.id.btnReject)
        val btn_hold: Button = dialog.findViewById(R.id.btnHold)

        val tv_Vname: TextView = dialog.findViewById(R.id.tv_visitor_name)
        val tv_acceptedBy: TextView = dialog.findViewById(R.id.text_accepted_by)
        val tv_mobile: TextView = dialog.findViewById(R.id.tv_phone_number)
        val tv_address:TextView=dialog.findViewById(R.id.tv_address)
        val tv_note: TextView = dialog.findViewById(R.id.tv_note)
        val tv_out: TextView = dialog.findViewById(R.id.tv_out)
        val tv_gate: TextView = dialog.findViewById(R.id.tv_atGate)
        val layoutTime: LinearLayout = dialog.findViewById(R.id.layoutTime)
        val spinnerTime: Spinner = dialog.findViewById(R.id.spinnerTime)
        val imgVisitor: CircleImageView = dialog.findViewById(R.id.imv_photo)
        val imgCancel: ImageView = dialog.findViewById(R.id.img_cancel)

        // The accepted-by line is always hidden in this dialog.
        tv_acceptedBy.visibility = View.GONE

        tv_Vname.text = vName
        tv_mobile.text = mob
        tv_address.text=address

        // The spinner lists R.array.minute; the listener below skips position 0, so the first
        // entry never triggers a hold.
        val adapter_time = ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, activity!!.resources.getStringArray(R.array.minute))
        adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerTime.adapter = adapter_time

        // Show only the time part of "date time"
        val data1 = intime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Takes the second space-separated token, so an in time of "<date> 10:30:00" shows
        // "10:30:00". An in time with no space has no index 1 and throws here.
        tv_note.text = data1[1].trim { it <= ' ' }

        val data2 = outtime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // getOrElse covers an out time that is blank or has no time part: "" splits to [""], which
        // dropLastWhile empties, so index 1 is missing and "" is shown.
        tv_out.text = data2.getOrElse(1) { "" }.trim { it <= ' ' }

        tv_gate.text = insertDate

        Glide.with(activity!!).load(photo).into(imgVisitor)

        spinnerTime.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // A Spinner fires onItemSelected for its initial position once it is laid out, so
                // this guard keeps that first call from sending a hold.
                if (position > 0) {
                    // Stored in the shared field, so later accept or reject taps from any dialog
                    // send this value too.
                    hold_time = parent.getItemAtPosition(position).toString()
                    Log.e("hold_time", "=$hold_time")

                    InternetCheck { internet ->
                        if (internet!!) {
                            sendUpdate("H", intime, visitorId, hold_time)
                        } else {
                            Toast.makeText(context, context!!.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The dialog closes at once, before the connectivity callback decides whether
                    // the hold is sent; when offline, only a toast follows and the choice is not
                    // kept for a retry.
                    dialog.dismiss()

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        imgCancel.setOnClickListener {
            dialog.dismiss()
        }

        // Accept and reject differ only in the status letter, "Y" or "N"; both close the dialog
        // first and send whatever hold_time currently holds.
        btn_accept.setOnClickListener {
            dialog.dismiss()
            InternetCheck { internet ->
                if (internet!!) {
                    sendUpdate("Y", intime,visitorId,hold_time)
                } else {
                    Toast.makeText(context, context!!.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                }
            }


        }

        btn_reject.setOnClickListener {
            dialog.dismiss()
            InternetCheck { internet ->
                if (internet!!) {
                    sendUpdate("N", intime,visitorId,hold_time)
                } else {
                    Toast.makeText(context, context!!.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                }
            }

        }

        // Hold only reveals the minute picker; the request goes out from the spinner listener once
        // a minute is chosen.
        btn_hold.setOnClickListener { layoutTime.visibility = View.VISIBLE }
        // Keeps the keyboard hidden and stretches the dialog to the screen width, with its height
        // fitting its content.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    /**
     * Posts the visitor decision. visitor_status is "Y", "N" or "H" as passed by the dialog.
     */
    fun sendUpdate(visitor_status: String, inTime: String, visitorId: String, hold:String) {

        // Re-reads clientid and email here rather than using the clientId cached in onAttach; each
        // read has its own default for a missing key.
        val sharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        // Shown before queuing; the response and error listeners each hide it.
        cShowProgress!!.showProgress(activity!!,"Loading...")
        val clientid = sharedPreferences.getString("clientid", "clientid")
        val email = sharedPreferences.getString("email", "email")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_updateVisitorInfo, Response.Listener<String> { response ->
            if (!isAdded || view == null) return@Listener
            Log.d("ResponseUpdate",response)
            cShowProgress!!.hideProgress()
            try {
                val jsonObject=JSONObject(response)
                val error=jsonObject.getBoolean("error")
                // Success or failure, the server's message is shown as a toast; a reply without
                // "error" or "message" only prints the parse error, with the progress already
                // hidden.
                if (error==false)
                {
                    Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show()
                }
                else{
                    Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show()
                }
            }catch (e: JSONException) {
                e.printStackTrace()
            }

        }, Response.ErrorListener {
            // A network failure only hides the progress; the user gets no message.
            cShowProgress!!.hideProgress()

        })
        {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_KEY"
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Math.random() is in [0, 1), so this rounds to 0..9999; for example, 0.12345 ×
                // 9999 = 1234.38 gives 1234. Two calls can draw the same number.
                val random_id = Math.round(Math.random() * 9999)
                params["visitor_id"] = visitorId
                params["InTime"] = inTime
                params["visitor_status"] = visitor_status
                // CreatedBy is the email from preferences, and acceptedByStatus is always the
                // fixed text "Employee".
                params["CreatedBy"] = email!!
                params["notification_id"] = random_id.toString()+""
                params["client_id"] = clientid!!
                params["hold_time"] = hold
                params["acceptedByStatus"] =  "Employee"

                Log.d("params",""+params.toString())
                return params
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Loads the employee's visitor list. It posts the client, employee and department ids, then
     * rebuilds viewVisitorList from "tasks" and switches between the list and the no-record text.
     */
    private fun viewVisitor() {
        CShowProgress.getInstance().showProgress(activity!!,"Loading...")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getVisitorEmployee, Response.Listener<String> { response ->
            if (!isAdded || view == null) return@Listener
            Log.d("ResHistory",response)

            try {
                val jsonObject=JSONObject(response)
                val status=jsonObject.getBoolean("error")
                // Only reached once "error" has parsed. A body that is not JSON, or has no "error"
                // key, jumps to the catch, which hides the progress.
                CShowProgress.getInstance().hideProgress()
                if(status==false) {
                    // Cleared only after a reply with "error" false, so a failed reload or an
                    // error reply leaves the old rows shown.
                    viewVisitorList!!.clear()
                    val jsonArray = jsonObject.getJSONArray("tasks")
                    if (jsonArray.length() > 0) {
                        text_no_record.visibility = View.GONE
                        recyclerView!!.visibility = View.VISIBLE
                        for (i in 0 until jsonArray.length()) {
                            val visitorObject = jsonArray.getJSONObject(i)
                            // VisitorID and VisitorName sit outside the inner try, so a row
                            // missing either jumps to the outer catch and ends the whole load.
                            val id = visitorObject.getString("VisitorID")
                            val name = visitorObject.getString("VisitorName")

                            // Any other missing field ends the loop at that row through break;
                            // rows added before it stay in the list and are shown.
                            try {
                                val photo = visitorObject.getString("VisitorPhoto")
                                val mob = visitorObject.getString("VisitorMobile")
                                val address=visitorObject.getString("VisitorAddress")
                                val intime=visitorObject.getString("InTime")
                                val outtime=visitorObject.getString("OutTime")
                                val action_status = visitorObject.getString("action_status")
                                val hold_time = visitorObject.getString("hold_time")
                                val employee_id = visitorObject.getString("employee_id")
                                val employee_name = visitorObject.getString("employee_name")
                                val department_id = visitorObject.getString("department_id")
                                val department_name = visitorObject.getString("department_name")
                                val prior_appointment = visitorObject.getString("prior_appointment")
                                val at_gate=visitorObject.getString("at_gate")
                                val client_id = visitorObject.getString("client_id")
                                val VStatus = visitorObject.getString("VStatus")
                                val acceptedByName = visitorObject.getString("acceptedByName")

                                val visitor = Visitor(
                                    id,
                                    name,
                                    photo,
                                    mob,
                                    address,
                                    intime,
                                    outtime,
                                    action_status,
                                    hold_time,
                                    employee_id,
                                    employee_name,
                                    department_id,
                                    department_name,
                                    prior_appointment,
                                    at_gate,
                                    client_id,
                                    VStatus,
                                    acceptedByName
                                )
                                viewVisitorList!!.add(visitor)
                                // Notifies once per added row, so an n-row reply triggers n full
                                // refreshes.
                                mAdapter!!.notifyDataSetChanged()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                break
                            }
                        }

                    } else {
                        text_no_record.visibility = View.VISIBLE
                        text_no_record.text = resources.getString(R.string.str_no_record)
                        recyclerView!!.visibility = View.GONE
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
                CShowProgress.getInstance().hideProgress()
            }

        }, Response.ErrorListener {
            // On network failure only the progress is hidden; the list and the no-record text keep
            // their previous state.
            CShowProgress.getInstance().hideProgress()


        })
        {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_KEY"
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                // Uses the ids cached in onAttach; the !! throws while Volley builds the body if
                // any of them is null.
                params["client_id"] = clientId!!
                params["employee_id"] = empId!!
                params["dept_id"]=deptId!!
                return params
            }
        }

        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)


    }



}
