/*
 * Loads and shows one notice's details and, for admin callers, the list of people who have viewed
 * it. On creation, once the connectivity check reports a connection, it sends two separate POST
 * requests through the shared Volley queue. One request fills the title, description, date, view
 * count and image. The other rebuilds viewedList from the viewer records, and the two responses
 * can arrive in either order. The "caller" extra decides whether the view-count row is shown and
 * whether toolbar navigation opens ViewNoticeActivity or just finishes.
 */
package com.solnemex.employeeapp.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.fragment.admin.ViewedNoticeFragment
import com.solnemex.employeeapp.model.Notice
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_display_notice.*

import org.json.JSONException
import org.json.JSONObject

class DisplayNoticeActivity : AppCompatActivity() {

    /**
     * Shown while the notice details load; only the details request hides it, while the viewers
     * request neither shows nor hides it.
     */
    internal lateinit var cShowProgress: CShowProgress
    /**
     * Assigned in onCreate after setToolbar has installed its listener; the listener reads the
     * field at click time, so it still sees this value.
     */
    private var caller: String? = null
    /**
     * Cleared and refilled by getViewNoticePeople and passed to the bottom sheet on each tap of
     * the count row, so a tap before that response arrives passes an empty list.
     */
    var viewedList=ArrayList<Notice>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_notice)
        cShowProgress = CShowProgress.getInstance()
        setToolbar()
        // Both requests are sent only when the check reports true; otherwise nothing loads and no
        // message appears.
        InternetCheck(object : InternetCheck.Consumer {
            override fun accept(internet: Boolean?) {
                if (internet!!) {
                    getNoticeDetailsByNoticeId()
                    getViewNoticePeople()
                }
            }
        })
            caller=intent.getStringExtra("caller")
            Log.e("caller","==$caller")
        // Only the exact string "Admin" shows the count row; a missing extra (null) or any other
        // value hides it.
        if(caller=="Admin"){
            relative_count.visibility=View.VISIBLE
        }else{
            relative_count.visibility=View.GONE

        }
        // Each tap builds and shows a new bottom sheet with the current viewer list.
        relative_count.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                val bottomSheetDialog=ViewedNoticeFragment(viewedList)
                bottomSheetDialog.show(supportFragmentManager,bottomSheetDialog.tag)

            }
        })
    }

    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.str_notice_details)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // For a null caller, Kotlin's nullable equals returns false, so the activity
                // finishes; for "Admin" it starts ViewNoticeActivity without finishing this one.
                if(caller.equals("Admin")) {
                    val intent = Intent(this@DisplayNoticeActivity, ViewNoticeActivity::class.java)
                    startActivity(intent)
                }
                else
                    finish()
            }
        })
    }

    private fun getNoticeDetailsByNoticeId() {

        // Shown before the request is queued; the response and error listeners each hide it.
        cShowProgress.showProgress(this,"Loading...")
        val sharedPreferences: SharedPreferences = this.getSharedPreferences("employee", MODE_PRIVATE)
        // The defaults are the literal key names, so a missing preference still yields a non-null
        // value for the later non-null assertions.
        var clientid = sharedPreferences.getString("clientid","clientid")
        var email = sharedPreferences.getString("email","email")

        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Config.URL_getNoticeDetailsByNoticeId,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        // Hidden before parsing, so a malformed response does not leave the dialog
                        // showing.
                        cShowProgress.hideProgress()
                        Log.e("response",response!!)
                        var obj = JSONObject(response)
                        // A false "error" flag means success; a true one shows the server's
                        // "message" as a toast.
                        if (!obj.getBoolean("error")) {

                            val jsonDataArray = obj.getJSONArray("tasks")

                            if (jsonDataArray.length() > 0) {
                                // Every entry writes into the same views, so with three entries
                                // only the third entry's fields stay on screen.
                                for (i in 0 until jsonDataArray.length()) {
                                    val jsonObject = jsonDataArray.getJSONObject(i)

                                    val notice_photo = jsonObject.getString("notice_photo")
                                    val updateDate = jsonObject.getString("UpdateDate")
                                    // Converts the server's "yyyy-MM-dd HH:mm:ss" timestamp to
                                    // "dd-MM-yyyy", dropping the time of day; a date in another
                                    // form is shown as it came.
                                    val inputFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val outputFormat: DateFormat = SimpleDateFormat("dd-MM-yyyy")
                                    val date= try { inputFormat.parse(updateDate) } catch (e: ParseException) { null }
                                    val updateDateStr: String = if (date == null) updateDate else outputFormat.format(date)
                                    tvNoticeTitle.text=jsonObject.getString("Subject")
                                    tvNoticeDescription.text=jsonObject.getString("Description")
                                    tvNoticeDate.text=updateDateStr
                                    // The count is displayed exactly as the server sends it.
                                    view_count.text=jsonObject.getString("count")
                                    // An empty photo string skips loading, so imgNotice keeps
                                    // whatever the layout gives it.
                                    if(notice_photo!=null && notice_photo!=""){
                                        Glide.with(this@DisplayNoticeActivity)
                                            .load(notice_photo)
                                            .into(imgNotice)
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(
                                applicationContext, obj.getString("message"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        // A response that is not JSON or lacks a key only prints the stack trace,
                        // and the views keep their earlier content.
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                // A network or server failure hides the progress dialog and shows Volley's message
                // as a toast.
                override fun onErrorResponse(error: VolleyError) {
                    cShowProgress.hideProgress()
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                }
            }) {
            // Volley sends these as the form body: client id, the "Id" extra as noticeId, the
            // email, and the "type" extra.
            protected override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()
                params["client_id"] = clientid!!
                params["noticeId"] = intent.getStringExtra("Id")
                params["email"] = email!!
                params["type"] = intent.getStringExtra("type")
                Log.e("NoticeDetailsNoticeId=", params.toString())
                return params
            }

            // The content type matches the form-encoded body produced from getParams.
            override fun getHeaders(): MutableMap<String, String> {
                val headers=HashMap<String,String>()
                headers["Content-Type"]="application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_AUTH_TOKEN"
                return headers
            }
        }

        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Fetches the viewer records for the notice in the "Id" extra, sending only the client id and
     * notice id, without email or type.
     */
    private fun getViewNoticePeople() {

        val sharedPreferences: SharedPreferences = this.getSharedPreferences("employee", MODE_PRIVATE)
        var clientid = sharedPreferences.getString("clientid","clientid")

        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Config.URL_getNoticeViewByNoticeId,
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    try {
                        Log.e("view_people",response!!)
                        var obj = JSONObject(response)
                        if (!obj.getBoolean("error")) {

                            val jsonDataArray = obj.getJSONArray("tasks")
                            // Clearing before adding stops a repeated response from duplicating
                            // viewers; it runs only on success, so an error response keeps the
                            // previous list.
                            viewedList.clear()
                            if (jsonDataArray.length() > 0) {
                                for (i in 0 until jsonDataArray.length()) {
                                    val jsonObject = jsonDataArray.getJSONObject(i)

                                    val email = jsonObject.getString("email")
                                    val emp_id = jsonObject.getString("emp_id")
                                    val login_type = jsonObject.getString("login_type")
                                    val emp_name = jsonObject.getString("emp_name")
                                    // Each viewer is stored as a Notice built from name, employee
                                    // id, email and login type, in that order.
                                    val viewer=Notice(emp_name,emp_id,email,login_type)
                                    viewedList.add(viewer)
                                }
                            }
                        } else {
                            Toast.makeText(
                                applicationContext, obj.getString("message"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, object : Response.ErrorListener {
                // Shows Volley's message only; no progress dialog is involved in this request.
                override fun onErrorResponse(error: VolleyError) {

                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                }
            }) {
            // Uses the same client id and notice id as the details request.
            protected override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()
                params["client_id"] = clientid!!
                params["noticeId"] = intent.getStringExtra("Id")
                Log.e("view_people=", params.toString())

                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers=HashMap<String,String>()
                headers["Content-Type"]="application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_AUTH_TOKEN"
                return headers
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

}
