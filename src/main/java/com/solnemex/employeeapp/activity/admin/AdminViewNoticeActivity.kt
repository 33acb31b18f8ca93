/*
 * Lists notices for an admin, fetched from a server endpoint. On create it checks connectivity.
 * When online, it posts the client id and email stored in the "employee" shared preferences
 * through Volley, parses the returned "tasks" array into Notice objects and shows them in a
 * RecyclerView. noticeList is shared state: the adapter is built on it, the response handler
 * clears and refills it, and the item click reads it by position. The empty-state TextView and the
 * list swap visibility to show the offline, empty or populated result.
 */
package com.solnemex.employeeapp.activity.admin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.activity.DisplayNoticeActivity
import com.solnemex.employeeapp.adapter.NoticeAdapter
import com.solnemex.employeeapp.model.Notice
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import java.text.ParseException
import java.text.SimpleDateFormat

import org.json.JSONException
import org.json.JSONObject

class AdminViewNoticeActivity : AppCompatActivity() {
    var adapter: NoticeAdapter? = null

    private var NoticeRecyclerView: RecyclerView? = null
    private var noticeTextNoRecord: TextView? = null
    /**
     * The adapter holds this same list instance, so changes here appear once the adapter is
     * notified.
     */
    var noticeList = ArrayList<Notice>()
    /**
     * Assigned at the start of onCreate, before getAllNotice can run and use it.
     */
    internal lateinit var cShowProgress: CShowProgress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_view_notice)

        cShowProgress = CShowProgress.getInstance()
        setToolbar()


        val fab = findViewById<FloatingActionButton>(R.id.fabNotice)
        // finish() removes this list from the back stack, so going back from AddNoticeActivity
        // does not return to it.
        fab.setOnClickListener {
            val intent = Intent(this@AdminViewNoticeActivity, AddNoticeActivity::class.java)
            startActivity(intent)
            finish()
        }

        NoticeRecyclerView = findViewById(R.id.NoticeRecyclerView)
        noticeTextNoRecord = findViewById(R.id.notice_text_no_record)
        setToolbar()
        adapter = NoticeAdapter(noticeList, this, "Admin")

        // The callback expects a non-null flag. Online hides the empty-state text, shows the list
        // and starts the fetch. Offline shows the internet message in place of the list.
        InternetCheck(object : InternetCheck.Consumer {
            override fun accept(internet: Boolean?) {
                if (internet!!) {
                    noticeTextNoRecord!!.visibility = View.GONE
                    NoticeRecyclerView!!.visibility = View.VISIBLE
                    getAllNotice()
                } else {
                    noticeTextNoRecord!!.visibility = View.VISIBLE
                    NoticeRecyclerView!!.visibility = View.GONE
                    noticeTextNoRecord!!.text = resources.getString(R.string.str_internet_msg)
                }
            }
        })
        val mLayoutManager = LinearLayoutManager(this)
        NoticeRecyclerView!!.layoutManager = mLayoutManager
        NoticeRecyclerView!!.itemAnimator = DefaultItemAnimator()
        NoticeRecyclerView!!.addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 20))
        NoticeRecyclerView!!.adapter = adapter

        // The position indexes noticeList, which matches the adapter's rows because both use the
        // same list. The notice id travels to DisplayNoticeActivity together with fixed "type" and
        // "caller" extras.
        adapter!!.setOnItemClickListener { position ->
            val intent = Intent(this@AdminViewNoticeActivity, DisplayNoticeActivity::class.java)
            intent.putExtra("Id", noticeList[position].noticeId)
            intent.putExtra("type", "Employee")
            intent.putExtra("caller", "Admin")
            startActivity(intent)
        }
    }

    /**
     * Unlike the dashboard's toolbar, the navigation icon here only finishes, returning to
     * whatever screen launched this one.
     */
    fun setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val toolText = findViewById<TextView>(R.id.toolText)

        toolText.text = getString(R.string.str_notice)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)


        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                finish()
            }
        })

    }


    private fun getAllNotice() {
        // If a key is missing, getString returns the given default, so the literal strings
        // "clientid" and "email" are sent as values.
        val sharedpreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedpreferences.getString("clientid", "clientid")
        // The progress dialog shown here is hidden again by the success, JSON-failure and
        // network-error paths.
        cShowProgress.showProgress(this, "Loading...")
        val email = sharedpreferences.getString("email", "email")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getNoticeDetailsAdmin,
                Response.Listener<String> { s ->
                    try {
                        Log.e("response", s)
                        val jsonObject = JSONObject(s)
                        // A missing or non-boolean "error" field throws JSONException, which the
                        // catch below handles by hiding the progress and showing the exception
                        // message.
                        val error = jsonObject.getBoolean("error")
                        cShowProgress.hideProgress()
                        if (!error) {
                            val jsonArray = jsonObject.getJSONArray("tasks")
                            // Clearing first means a repeated load replaces the old rows rather
                            // than appending duplicates.
                            noticeList.clear()
                            if (jsonArray.length() > 0) {
                                noticeTextNoRecord!!.visibility = View.GONE
                                NoticeRecyclerView!!.visibility = View.VISIBLE
                                for (i in 0 until jsonArray.length()) {
                                    val noticeObject = jsonArray.getJSONObject(i)
                                    // Every field is read with getString, so one item lacking a
                                    // key throws and skips the rest of the array. Items already
                                    // added stay in noticeList.
                                    val noticeid = noticeObject.getString("NoticeID")
                                    val noticeSubject = noticeObject.getString("Subject")
                                    val noticeType = noticeObject.getString("notice_type")
                                    val noticeDate = noticeObject.getString("UpdateDate")
                                    val empName = noticeObject.getString("emp_name")
                                    val empId = noticeObject.getString("employee_id")

                                    // UpdateDate arrives as "yyyy-MM-dd HH:mm:ss" and is shown as
                                    // "dd-MM-yyyy", dropping the time of day; a date in another
                                    // form is shown as it came.
                                    val sdt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val currentDate = try { sdt.parse(noticeDate) } catch (e: ParseException) { null }
                                    val sdf = SimpleDateFormat("dd-MM-yyyy")
                                    val date_notice = if (currentDate == null) noticeDate else sdf.format(currentDate)
                                    val notice = Notice(noticeid, noticeSubject, date_notice, noticeType, empName, empId)
                                    noticeList.add(notice)
                                    adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                // An empty "tasks" array shows the no-record message and hides the
                                // list.
                                noticeTextNoRecord!!.visibility = View.VISIBLE
                                NoticeRecyclerView!!.visibility = View.GONE
                                noticeTextNoRecord!!.text = resources.getString(R.string.str_no_record)

                            }
                        } else {
                            // When the server sets the error flag, only its message is shown; the
                            // list and visibility keep their previous state.
                            Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        cShowProgress.hideProgress()
                        Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    cShowProgress.hideProgress()
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                }) {


            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                // Volley form-encodes these pairs into the POST body, matching the Content-Type
                // header set below.
                val params = HashMap<String, String>()
                params["client_id"] = clientId!!
                params["email"] = email!!

                Log.e("getNoticeDetailsAdmin=", params.toString())
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_API_KEY"
                return headers
            }
        }
        // The third argument, 1.0f, is the backoff multiplier that Volley applies to the timeout
        // on each retry.
        stringRequest.retryPolicy = DefaultRetryPolicy(
                0,  // initial timeout in ms
                1, // max retries
                1.0f)
        // Because of ?., nothing is queued when getInstance returns null.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

}
