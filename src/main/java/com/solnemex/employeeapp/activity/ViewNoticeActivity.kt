/*
 * Shows the signed-in employee's notices in a searchable list and opens a chosen notice in a
 * detail screen. On creation it checks connectivity. With a connection, getAllNotice posts the
 * stored client and employee ids to the notice endpoint and rebuilds noticeList from the JSON
 * reply. Without one, the no-record text shows an internet message in place of the list. The
 * search box narrows the shown rows by subject through the adapter's setFilter, while noticeList
 * keeps every loaded notice so that closing the search can restore it.
 */
package com.solnemex.employeeapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.AuthFailureError
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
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

/**
 * The activity is itself the SearchView's query listener, so typed text reaches onQueryTextChange
 * below.
 */
class ViewNoticeActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private var NoticeRecyclerView: RecyclerView? = null
    private var noticeTextNoRecord: TextView? = null
    /**
     * Holds the full, unfiltered set of notices from the last load. getAllNotice fills it and
     * filter reads from it, so a search always runs over every loaded notice and not over the rows
     * currently shown.
     */
    var noticeList: ArrayList<Notice> = ArrayList()
    var adapter: NoticeAdapter? = null
    /**
     * Set in onCreate before any request. getAllNotice shows it before posting, and the success,
     * JSON-error and network-error paths hide it.
     */
    internal lateinit var cShowProgress: CShowProgress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_notice)
        NoticeRecyclerView = findViewById(R.id.NoticeRecyclerView)
        noticeTextNoRecord = findViewById(R.id.notice_text_no_record)

        setToolbar()
        cShowProgress = CShowProgress.getInstance()
        val context: Context = this
        adapter = NoticeAdapter(noticeList, context, "Employee")
        // The notice request starts only when the check reports true. Otherwise the no-record text
        // view is reused to show the internet message instead of the list.
        InternetCheck(object : InternetCheck.Consumer {
            override fun accept(internet: Boolean?) {
                if (internet!!) {
                    noticeTextNoRecord!!.visibility = View.GONE
                    NoticeRecyclerView!!.visibility = View.VISIBLE

                    getAllNotice()
                } else {
                    noticeTextNoRecord!!.visibility = View.VISIBLE
                    NoticeRecyclerView!!.visibility = View.GONE
                    noticeTextNoRecord!!.text = this@ViewNoticeActivity.resources.getString(R.string.str_internet_msg)
                }
            }
        })
        // This sets up a vertical list with dividers. The adapter attached here is the same one
        // that item clicks and search results go through.
        val manager = LinearLayoutManager(context)
        NoticeRecyclerView!!.layoutManager = manager
        NoticeRecyclerView!!.itemAnimator = DefaultItemAnimator()
        NoticeRecyclerView!!.addItemDecoration(MyDividerItemDecoration(context, LinearLayoutManager.VERTICAL, 20))
        NoticeRecyclerView!!.adapter = adapter
        // The position i indexes into the adapter's (possibly filtered) list, and the chosen
        // notice's id is passed on to DisplayNoticeActivity.
        adapter!!.setOnItemClickListener { i ->
            val intent = Intent(this@ViewNoticeActivity, DisplayNoticeActivity::class.java)
            // The id is read from the adapter's list, not from noticeList, so during a search the
            // position matches the filtered row the user tapped.
            intent.putExtra("Id", adapter!!.noticeList[i].noticeId)
            intent.putExtra("type", "Employee")
            intent.putExtra("caller", "Employee")
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val item = menu.findItem(R.id.action_search)
        // The SearchView is the action view of the action_search item from menu_search.
        val searchView: SearchView = MenuItemCompat.getActionView(item) as SearchView
        searchView.setOnQueryTextListener(this)
        // Returning true from both callbacks lets the search item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(item, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Restore the full list when the search view is closed
                adapter!!.setFilter(noticeList)
                return true // Return true to collapse action view
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to expand action view
            }
        })
        return super.onCreateOptionsMenu(menu)

    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Filtering already happens as the text changes
        return false
    }

    /**
     * Each change rebuilds a filtered copy from the full noticeList. An empty string is contained
     * in every subject, so clearing the box shows all loaded notices again.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        val filteredModelList = filter(noticeList, newText!!)
        // adding the filtered recycler items.
        adapter!!.setFilter(filteredModelList)
        return true
    }

    /**
     * Lower-cases the query and each subject, then keeps the notices whose subject contains the
     * query, in their original order. For example, "Hol" becomes "hol" and keeps "Public Holiday",
     * because "public holiday" contains it. A notice with a null subject throws at the !!, and the
     * catch logs it and leaves that notice out without stopping the loop.
     */
    private fun filter(models: ArrayList<Notice>, query: String): ArrayList<Notice> {
        var query = query
        query = query.toLowerCase()
        val filteredModelList: ArrayList<Notice> = ArrayList()
        for (model in models) {
            try {
                val text = model.noticeSubject!!.toLowerCase()
                if (text.contains(query)) {
                    filteredModelList.add(model)
                }
            } catch (e: Exception) {
                Log.e("Emplyoyy", e.toString())
            }
        }
        return filteredModelList
    }

    /**
     * Installs the layout's toolbar as the action bar and writes the title into the toolText view.
     * It also turns on the back arrow and points it at DrawerActivity.
     */
    fun setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val textViewTitle = findViewById<TextView>(R.id.toolText)
        textViewTitle.text = getString(R.string.str_notice)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //show back button
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Go back to the drawer screen and close this activity
                val intent = Intent(this@ViewNoticeActivity, DrawerActivity::class.java)
                // CLEAR_TOP together with CLEAR_TASK starts DrawerActivity in a cleared task, and
                // finish ends this screen as well.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Reads clientid and empid from the "employee" preferences, falling back to the literal
     * strings "clientid" and "empid" when they are unset. It then shows progress and posts both
     * values as form fields. The reply is read as JSON with a boolean "error" and, on success, a
     * "tasks" array whose entries give NoticeID, Subject, notice_type and UpdateDate.
     */
    private fun getAllNotice() {
        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val empId = sharedPreferences.getString("empid", "empid")
        cShowProgress.showProgress(this, "Loading...")
        val stringRequest: StringRequest = object : StringRequest(Method.POST, Config.URL_getNoticeDetails,
                Response.Listener { response ->
                    try {
                        Log.e("response", response)
                        val obj = JSONObject(response)
                        // A missing or non-boolean "error" throws JSONException here, which the
                        // catch below turns into a hidden dialog and a long toast.
                        val error = obj.getBoolean("error")
                        // The progress dialog is hidden here once the body parses as JSON and
                        // "error" is read, or else by the catch below.
                        cShowProgress.hideProgress()
                        if (!error) {
                            val jsonArray = obj.getJSONArray("tasks")
                            // Clearing before the refill keeps a repeated load from duplicating
                            // rows. If the array is empty, the list stays empty and the no-record
                            // message replaces it.
                            noticeList.clear()
                            if (jsonArray.length() > 0) {
                                noticeTextNoRecord!!.visibility = View.GONE
                                NoticeRecyclerView!!.visibility = View.VISIBLE

                                for (i in 0 until jsonArray.length()) {
                                    //getting notice object from json array
                                    val noticeObject = jsonArray.getJSONObject(i)
                                    val noticeId = noticeObject.getString("NoticeID")
                                    val noticeTitle = noticeObject.getString("Subject")
                                    val priority = noticeObject.getString("notice_type")
                                    val date = noticeObject.getString("UpdateDate")
                                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    var formattedDate: String? = null
                                    // Reparses the server timestamp from "yyyy-MM-dd HH:mm:ss"
                                    // into "dd-MM-yyyy", so the time of day is dropped and only
                                    // the day, month and year are shown; a date in another form
                                    // is shown as it came.
                                    formattedDate = try { SimpleDateFormat("dd-MM-yyyy").format(simpleDateFormat.parse(date)) } catch (e: ParseException) { date }
                                    // Each Notice gets the id, the subject, the reformatted date
                                    // and notice_type, followed by two empty strings.
                                    val notice = Notice(noticeId, noticeTitle, formattedDate, priority, "", "")
                                    noticeList.add(notice)
                                    adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                noticeTextNoRecord!!.visibility = View.VISIBLE
                                NoticeRecyclerView!!.visibility = View.GONE
                                noticeTextNoRecord!!.text = resources.getString(R.string.str_no_record)
                            }
                        } else {
                            // When the server reports error as true, its "message" is shown as a
                            // toast and noticeList is left as it was before this reply.
                            Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        cShowProgress.hideProgress()
                        Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                    }
                }, Response.ErrorListener { error -> //displaying the error in toast if it occurs
                    cShowProgress.hideProgress()
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show() }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                //creating parameters for the request
                val params = HashMap<String, String>()
                //adding parameters to the request
                params["client_id"] = clientId!!
                // Volley sends these pairs as the POST body. The values are the preference strings
                // read when getAllNotice started.
                params["employee_id"] = empId!!
                Log.e("getNoticeDetails=", params.toString())
                return params
            }

            override fun getHeaders(): Map<String, String> {
                // These headers go with the request: a form-encoded content type and a fixed
                // authorization value.
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_KEY"
                return params
            }
        }
        //adding the string request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }


}
