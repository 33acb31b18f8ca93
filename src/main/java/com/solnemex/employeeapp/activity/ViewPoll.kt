/*
 * Lists the polls for the logged-in employee and posts votes. onCreate builds a ViewPollAdapter
 * over pollList, which both share, and fetches the polls when a connection is available.
 * getAllPoll clears pollList, refills it from the tasks array and notifies the adapter. A Vote
 * click reads the checked radio button and the poll id, and sendVote posts them. A reply with
 * error false calls getAllPoll again, so the list reflects the vote.
 */
package com.solnemex.employeeapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.ViewPollAdapter
import com.solnemex.employeeapp.model.poll
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import kotlinx.android.synthetic.main.activity_view_poll.*

import java.text.SimpleDateFormat

import org.json.JSONException
import org.json.JSONObject

/**
 * The employee's polls; a vote posts the checked option (its radio button id, 1 to 5) and reloads
 * the list, which then shows the choice marked.
 */
class ViewPoll : AppCompatActivity() {
    var adapter: ViewPollAdapter? = null
    /**
     * Holds the polls from the last successful load, in the server's order.
     */
    var pollList: ArrayList<poll> = ArrayList<poll>()
    var toast = CustomToast()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_poll)
        setToolbar()
        // The layout is shared with the admin list; adding a poll is not offered here.
        fabFacility.visibility = View.GONE

        // The adapter keeps pollList itself, so clearing and refilling it in getAllPoll reaches
        // the adapter once the adapter is notified.
        adapter = ViewPollAdapter(pollList, this, "employee")
        adapter!!.setOnItemClickListener(object : ViewPollAdapter.ClickListener {
            override fun onClick(pos: Int, aView: View, rgp: RadioGroup) {
                // One listener serves every click the adapter reports; only the vote button is
                // handled.
                if (aView.id != R.id.btnVote) return
                val option = rgp.checkedRadioButtonId
                // checkedRadioButtonId is -1 when no button in the group is checked.
                if (option == -1) {
                    toast.showToast(this@ViewPoll, "Please select an option.")
                    return
                }
                // The poll id is read before the asynchronous internet check, so a reload of
                // pollList in the meantime cannot change which poll receives the vote.
                val pollId = pollList[pos].PollID!!
                InternetCheck(InternetCheck.Consumer { internet ->
                    if (internet!!) {
                        // The option sent is the button's view id as text; for example, id 3 is
                        // sent as "3".
                        sendVote(pollId, option.toString())
                    } else {
                        Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_SHORT).show()
                    }
                })
            }
        })
        PollRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
        PollRecyclerView.itemAnimator = DefaultItemAnimator()
        PollRecyclerView.addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 20))
        PollRecyclerView.adapter = adapter

        // When offline, the list is never requested and the empty-state text shows the internet
        // message instead.
        InternetCheck(InternetCheck.Consumer { internet ->
            if (internet!!) {
                pollTextNoRecord.visibility = View.GONE
                getAllPoll()
            } else {
                pollTextNoRecord.visibility = View.VISIBLE
                pollTextNoRecord.text = resources.getString(R.string.str_internet_msg)
            }
        })
    }

    private fun getAllPoll() {
        CShowProgress.getInstance().showProgress(this, "Loading..")
        val request = object : StringRequest(Request.Method.POST, Config.URL_getAllPollEmployee,
            Response.Listener<String> { response ->
                CShowProgress.getInstance().hideProgress()
                try {
                    Log.e("response", response)
                    val obj = JSONObject(response)
                    // On a reply with error true, the old list is kept and only the message is
                    // shown.
                    if (!obj.getBoolean("error")) {
                        // The list is cleared only after a valid reply, so a failed request keeps
                        // the last list on screen.
                        pollList.clear()
                        val jsonArray = obj.getJSONArray("tasks")
                        // An empty tasks array hides the list and shows the no-poll text; since
                        // the list was just cleared, the adapter has nothing to show.
                        if (jsonArray.length() > 0) {
                            PollRecyclerView.visibility = View.VISIBLE
                            pollTextNoRecord.visibility = View.GONE
                            val inFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            val outFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            for (i in 0 until jsonArray.length()) {
                                val o = jsonArray.getJSONObject(i)
                                // An empty or "null" total counts as "0", as in the admin list.
                                val total = { n: Int ->
                                    val t = o.getString("TotalOwnerOption$n")
                                    if (t.length == 0 || t == "null") "0" else t
                                }
                                // Converts UpdateDate from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy
                                // HH:mm:ss; end_date is passed on unchanged.
                                val dated = outFormat.format(inFormat.parse(o.getString("UpdateDate")))
                                // Each poll gets five options, five OwnerOption fields and five
                                // totals, whatever NumberOfOptions says. getString returns a JSON
                                // null as "null", and total turns that into "0"; for example,
                                // total(3) reads TotalOwnerOption3.
                                pollList.add(poll(o.getString("PollID"), o.getString("Subject"), o.getString("Question"),
                                    o.getString("NumberOfOptions"), o.getString("Option1"), o.getString("Option2"),
                                    o.getString("Option3"), o.getString("Option4"), o.getString("Option5"),
                                    o.getString("SocietyName"), dated, o.getString("OwnerOption1"), o.getString("OwnerOption2"),
                                    o.getString("OwnerOption3"), o.getString("OwnerOption4"), o.getString("OwnerOption5"),
                                    total(1), total(2), total(3), total(4), total(5), o.getString("emp_name"), o.getString("end_date")))
                            }
                        } else {
                            PollRecyclerView.visibility = View.GONE
                            pollTextNoRecord.visibility = View.VISIBLE
                            pollTextNoRecord.text = "No Poll From Office!"
                        }
                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Runs after success, an error reply or a parse failure alike. After a
                // JSONException partway through, the list holds only the polls read before the
                // failure.
                adapter!!.notifyDataSetChanged()
            }, Response.ErrorListener { volleyError ->
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }) {
            // Values come from the employee preferences file; a missing key sends its default,
            // such as the literal empid.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val preferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
                params["email"] = preferences.getString("email", "email")!!
                params["employee_id"] = preferences.getString("empid", "empid")!!
                params["client_id"] = preferences.getString("clientid", "clientid")!!
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return params
            }
        }
        // No retry policy is set here, so Volley's default applies, unlike in sendVote.
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    private fun sendVote(pollId: String, option: String) {
        CShowProgress.getInstance().showProgress(this, "Loading..")
        val request = object : StringRequest(Request.Method.POST, Config.URL_pollAnswer,
            Response.Listener<String> { response ->
                CShowProgress.getInstance().hideProgress()
                try {
                    Log.e("pollAnswer", response)
                    val obj = JSONObject(response)
                    // The server message is shown whether or not the vote was accepted.
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_SHORT).show()
                    if (!obj.getBoolean("error")) {
                        // A successful vote reloads the whole list, which shows the progress
                        // dialog again.
                        getAllPoll()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { volleyError ->
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val preferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
                params["client_id"] = preferences.getString("clientid", "clientid")!!
                params["employee_id"] = preferences.getString("empid", "empid")!!
                params["email"] = preferences.getString("email", "email")!!
                // poll_id and option are the values captured when the vote button was clicked.
                params["poll_id"] = pollId
                params["option"] = option
                Log.e("pollAnswer=", params.toString())
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return params
            }
        }
        request.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.view_poll)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        // Also opened from a push message with a cleared task, so Up goes to the home screen.
        toolbar.setNavigationOnClickListener {
            val intent = Intent(this, DrawerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }
}
