/*
 * Shows the admin a searchable list of polls fetched from the server. onCreate binds a
 * RecyclerView to a ViewPollAdminAdapter built over pollList, then asks InternetCheck for
 * connectivity; only when it reports true does getAllPoll run. getAllPoll clears pollList, posts
 * form fields read from the "employee" shared preferences, and refills the list from the JSON
 * "tasks" array. Search text filters pollList by subject or question and hands the subset to the
 * adapter, while collapsing the search view hands the full pollList back, so pollList is the one
 * source both paths share.
 */
package com.solnemex.employeeapp.activity.admin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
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

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.ViewPollAdminAdapter
import com.solnemex.employeeapp.model.poll
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import java.text.SimpleDateFormat

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own SearchView.OnQueryTextListener, registered in onCreateOptionsMenu, so
 * typed text arrives in onQueryTextChange below.
 */
class AdminViewPollActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private var PollRecyclerView: RecyclerView? = null
    var adapter: ViewPollAdminAdapter? = null
    private var pollTextNoRecord: TextView? = null
    private var searchView: SearchView? = null
    /**
     * Full set of polls loaded by getAllPoll; the adapter is created over this list, every filter
     * starts from it, and it is what the adapter gets back when search collapses.
     */
    var pollList: ArrayList<poll> = ArrayList<poll>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_poll)
        setToolbar()
        // finish() after starting the add screen takes this list off the back stack, so pressing
        // back on the add screen does not land on this instance.
        findViewById<FloatingActionButton>(R.id.fabFacility).setOnClickListener() {
            val i = Intent(this@AdminViewPollActivity, AdminAddPollActivity::class.java)
            startActivity(i)
            finish()
        }

        pollTextNoRecord = findViewById<TextView>(R.id.pollTextNoRecord)
        PollRecyclerView = findViewById<RecyclerView>(R.id.PollRecyclerView)
        // The adapter receives pollList and this activity as its context before any data is
        // loaded, so it starts with an empty list.
        adapter = ViewPollAdminAdapter(pollList, this, "admin")
        val mLayoutManager = LinearLayoutManager(applicationContext)
        PollRecyclerView!!.setLayoutManager(mLayoutManager)
        PollRecyclerView!!.setItemAnimator(DefaultItemAnimator())
        PollRecyclerView!!.addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 20))
        PollRecyclerView!!.setAdapter(adapter)
        // The connectivity result arrives asynchronously in accept; internet!! throws if a null is
        // passed, and false leaves the list empty with the no-internet message shown in its place.
        InternetCheck(object : InternetCheck.Consumer {
            override fun accept(internet: Boolean?) {
                if (internet!!) {
                    pollTextNoRecord!!.visibility = View.GONE
                    getAllPoll()
                } else {
                    pollTextNoRecord!!.visibility = View.VISIBLE
                    pollTextNoRecord!!.text = resources.getString(R.string.str_internet_msg)
                }
            }
        })


    }

    /**
     * Inflates the search menu and wires its SearchView to this activity; the view is taken from
     * the menu item, not from the searchView field.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val menuItem = menu.findItem(R.id.action_search)

        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView


        searchView.setOnQueryTextListener(this)

        // Detect SearchView icon clicks
        MenuItemCompat.setOnActionExpandListener(menuItem, object : MenuItemCompat.OnActionExpandListener {
            // Hands the unfiltered pollList back to the adapter so rows hidden by the last query
            // reappear once search closes.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                adapter!!.setFilter(pollList)
                return true
            }

            // Returning true lets the search action view expand.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }
        })


        return super.onCreateOptionsMenu(menu)

    }

    /**
     * Returning false leaves submission to the SearchView's default handling; filtering already
     * happens on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Runs the filter on each keystroke; newText!! assumes the SearchView never passes null.
     */
    override fun onQueryTextChange(newText: String?): Boolean {

        val modelList = filter(pollList, newText!!)
        adapter!!.setFilter(modelList)
        return true
    }


    /**
     * Case-insensitive substring match on subject or question, keeping the original order.
     * Example: query "Lunch" becomes "lunch", so a poll with subject "Team Lunch" matches. An
     * empty query matches every poll, because every string contains the empty string. A poll whose
     * subject or question is null throws at !!, is logged, and is left out.
     */
    private fun filter(models: ArrayList<poll>, query: String): ArrayList<poll> {
        var query = query
        query = query.toLowerCase()

        val filteredModelList = ArrayList<poll>()
        for (model in models) {


            try {
                val subject = model.subject!!.toLowerCase()
                val question = model.question!!.toLowerCase()
                if (subject.contains(query) || question.contains(query)) {
                    filteredModelList.add(model)
                }
            } catch (e: Exception) {
                Log.e("Emplyoyy", e.toString())
            }


        }
        return filteredModelList
    }

    /**
     * Loads every poll with a POST request; progress is shown until either the response or the
     * error listener hides it.
     */
    private fun getAllPoll() {
        Log.e("datefnowi", "Hello")
        CShowProgress.getInstance().showProgress(this, "Loading..")
        // The list is emptied before the request, but the adapter is only notified when an item is
        // added, so the old rows can stay on screen until then.
        pollList.clear()
        val request = object : StringRequest(Request.Method.POST, Config.URL_getAllPollEmployee,
                Response.Listener<String> { response ->
                    CShowProgress.getInstance().hideProgress()
                    try {
                        Log.e("response", response)
                        val obj = JSONObject(response)
                        // A false "error" flag means the payload holds data; true shows the
                        // server's "message" text as a toast instead.
                        if (!obj.getBoolean("error")) {
                            val jsonArray = obj.getJSONArray("tasks")
                            // An empty "tasks" array hides the list and shows "No Poll From
                            // Office!" in the record text view.
                            if (jsonArray.length() > 0) {
                                PollRecyclerView!!.setVisibility(View.VISIBLE)
                                pollTextNoRecord!!.setVisibility(View.GONE)
                                for (i in 0..jsonArray.length() - 1) {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    val pollID = jsonObject.getString("PollID")
                                    val subject = jsonObject.getString("Subject")

                                    val question = jsonObject.getString("Question")
                                    val numberOfOptions = jsonObject.getString("NumberOfOptions")
                                    val option1 = jsonObject.getString("Option1")
                                    val option2 = jsonObject.getString("Option2")
                                    val option3 = jsonObject.getString("Option3")
                                    val option4 = jsonObject.getString("Option4")
                                    val option5 = jsonObject.getString("Option5")
                                    val OwnerOption1 = jsonObject.getString("OwnerOption1")
                                    val OwnerOption2 = jsonObject.getString("OwnerOption2")
                                    val OwnerOption3 = jsonObject.getString("OwnerOption3")
                                    val OwnerOption4 = jsonObject.getString("OwnerOption4")
                                    val OwnerOption5 = jsonObject.getString("OwnerOption5")
                                    val TotalOwnerOption1 = jsonObject.getString("TotalOwnerOption1")
                                    val TotalOwnerOption2 = jsonObject.getString("TotalOwnerOption2")
                                    val TotalOwnerOption3 = jsonObject.getString("TotalOwnerOption3")
                                    val TotalOwnerOption4 = jsonObject.getString("TotalOwnerOption4")
                                    val TotalOwnerOption5 = jsonObject.getString("TotalOwnerOption5")

                                    val society_name = jsonObject.getString("SocietyName")
                                    val poll_person = jsonObject.getString("emp_name")
                                    val end_date = jsonObject.getString("end_date")
                                    // Each vote total defaults to "0" unless its field is
                                    // non-empty and not the text "null"; a JSON null read through
                                    // getString comes back as "null". Example:
                                    // "TotalOwnerOption3": null keeps "0", while "7" gives "7".
                                    var TotalOwnerOption11: String = "0"
                                    if (TotalOwnerOption1 != null && TotalOwnerOption1.length != 0 && TotalOwnerOption1 != "null") {
                                        TotalOwnerOption11 = jsonObject.getString("TotalOwnerOption1")
                                    }
                                    var TotalOwnerOption22: String = "0"
                                    if (TotalOwnerOption2 != null && TotalOwnerOption2.length != 0 && TotalOwnerOption2 != "null") {
                                        TotalOwnerOption22 = jsonObject.getString("TotalOwnerOption2")
                                    }
                                    var TotalOwnerOption33: String = "0"
                                    if (TotalOwnerOption3 != null && TotalOwnerOption3.length != 0 && TotalOwnerOption3 != "null") {
                                        TotalOwnerOption33 = jsonObject.getString("TotalOwnerOption3")
                                    }
                                    var TotalOwnerOption44: String = "0"
                                    if (TotalOwnerOption4 != null && TotalOwnerOption4.length != 0 && TotalOwnerOption4 != "null") {
                                        TotalOwnerOption44 = jsonObject.getString("TotalOwnerOption4")
                                    }
                                    var TotalOwnerOption55: String = "0"
                                    if (TotalOwnerOption5 != null && TotalOwnerOption5.length != 0 && TotalOwnerOption5 != "null") {
                                        TotalOwnerOption55 = jsonObject.getString("TotalOwnerOption5")
                                    }

                                    val DateFrom = jsonObject.getString("UpdateDate")

                                    // UpdateDate is re-ordered from year-first to day-first, with
                                    // the time part unchanged; end_date is passed on exactly as
                                    // received.
                                    val inFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val outFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                                    val dated = outFormat.format(inFormat.parse(DateFrom))

                                    Log.i("end_date", end_date)
                                    val pollItem: poll = poll(pollID, subject, question, numberOfOptions, option1, option2, option3, option4, option5,
                                            society_name, dated, OwnerOption1, OwnerOption2, OwnerOption3, OwnerOption4, OwnerOption5
                                            , TotalOwnerOption11, TotalOwnerOption22, TotalOwnerOption33, TotalOwnerOption44, TotalOwnerOption55, poll_person, end_date)
                                    pollList.add(pollItem)
                                    // Notifying inside the loop refreshes the adapter once per
                                    // added poll, not once after the whole array.
                                    adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                PollRecyclerView!!.setVisibility(View.GONE)
                                pollTextNoRecord!!.setVisibility(View.VISIBLE)
                                pollTextNoRecord!!.setText("No Poll From Office!")
                            }
                        } else {

                            // Server-reported failure: the message is shown and pollList stays
                            // empty.
                            Toast.makeText(
                                    applicationContext,
                                    obj.getString("message"),
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        // A malformed body or a missing key ends parsing here; polls added before
                        // the bad entry remain in pollList and stay visible.
                        e.printStackTrace()
                        Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                    }
                }, Response.ErrorListener { volleyError ->
            Toast.makeText(
                    applicationContext,
                    volleyError.message,
                    Toast.LENGTH_LONG
            ).show()
            // Network or server errors show Volley's message and close the progress dialog so the
            // screen is not left blocked.
            CShowProgress.getInstance().hideProgress()
        }) {
            //adding parameters to the request

            override fun getParams(): Map<String, String> {
                // Form fields come from the "employee" preferences; when a key is absent, the
                // default passed is the key's own name.
                val params = HashMap<String, String>()
                val preferences = getSharedPreferences("employee", Context.MODE_PRIVATE)

                val client_id = preferences.getString("clientid", "clientid")
                val employee_id = preferences.getString("empid", "empid")
                val email = preferences.getString("email", "email")
                params["email"] = email
                params["employee_id"] = employee_id
                params["client_id"] = client_id
                Log.e("getPollDetails=", params.toString())
                return params
            }

            // Sends the body as form-urlencoded, matching getParams, plus an authorization header.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return params
            }
        }
        //adding the string request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Installs the toolbar as the action bar, sets the view_poll title in toolText, and makes the
     * navigation icon close the screen.
     */
    fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val mTitle = findViewById<TextView>(R.id.toolText)
        mTitle.setText(getString(R.string.view_poll))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(View.OnClickListener { finish() })
    }
}
