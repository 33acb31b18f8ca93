/*
 * Lets an admin create an event: two date fields and a time field are filled through picker
 * dialogs, and tapping add checks the form and posts it to the server. The two date pickers share
 * one date listener; the caller field, set just before a dialog opens, tells that listener which
 * text view to fill. The shared cal field holds the last picked date and time, and each date
 * dialog opens on it. When the form is valid, addEvent sends a Volley POST that reads its
 * parameters from the views. A success reply opens the admin dashboard and closes this screen.
 */
package com.solnemex.employeeapp.activity.admin

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_event.*

import org.json.JSONException
import org.json.JSONObject

class AdminAddEventActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds "fromDate" or "toDate" to mark which date view dateSetListener fills; it stays null
     * until a date field is tapped, and then neither branch matches.
     */
    var caller : String?= null
    /**
     * Shared by both listeners and the date dialogs, so a date dialog reopens on the last picked
     * day rather than on today.
     */
    var cal = Calendar.getInstance()
    var toast : CustomToast = CustomToast()

    /**
     * Stores the picked day in cal and writes it as yyyy-MM-dd, the same pattern the add button
     * parses, so the range check can read the text back.
     */
    val dateSetListener: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val myFormat = "yyyy-MM-dd"
            val simpleDateFormat = SimpleDateFormat(myFormat)

            if (caller.equals("fromDate")) {
                tv_from_date.setText(simpleDateFormat.format(cal.time))
            } else if (caller.equals("toDate")) {
                tv_to_date.setText(simpleDateFormat.format(cal.time))
            }
        }
    }


    /**
     * Turns the picked 24-hour time into 12-hour text with AM/PM, for example 14:05 becomes "2:05
     * PM".
     */
    val timeSetListener: TimePickerDialog.OnTimeSetListener = object : TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay)
            cal.set(Calendar.MINUTE, minute)
            var time: String = ""
            var hour: Int = hourOfDay
            var mode: String = "AM"
            // Hour 0 becomes 12 AM and hour 12 stays 12 but becomes PM; hours 1 to 11 are left
            // unchanged as AM.
            if (hour > 12) {
                hour -= 12
                mode = "PM"
            } else if (hour == 0) {
                hour += 12
            } else if (hour == 12) {
                mode = "PM"
            }

            // Minutes under 10 get a leading zero, so minute 5 shows as "05".
            time = "" + hour + ":" + (if (minute < 10) "0" + minute else minute) + " " + mode

            tv_at_time.setText(time)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_event)
        setToolbar()

        tv_from_date.setOnClickListener(this)
        tv_to_date.setOnClickListener(this)
        tv_at_time.setOnClickListener(this)
        btn_add.setOnClickListener(this)
    }

    /**
     * Routes taps from the three picker fields and the add button, which onCreate registers with
     * this activity as listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_from_date -> {
                caller = "fromDate"
                val mDatePicker = DatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH))
                mDatePicker.show()
                val datePicker = mDatePicker.datePicker
                // Set after show(); the minimum is one second before now, so days before today
                // can't be picked.
                datePicker.minDate = System.currentTimeMillis() - 1000
            }
            R.id.tv_to_date -> {
                caller = "toDate"
                val mDatePicker = DatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH))
                mDatePicker.show()
                val datePicker = mDatePicker.datePicker
                datePicker.minDate = System.currentTimeMillis() - 1000
            }
            R.id.tv_at_time -> {
                // This local cal hides the field, so the time dialog always opens on the current
                // clock time, not on a time picked earlier.
                val cal = Calendar.getInstance()
                val hr = cal.get(Calendar.HOUR_OF_DAY)
                val min = cal.get(Calendar.MINUTE)
                val timePickerDialog = TimePickerDialog(this, timeSetListener, hr, min, false);
                timePickerDialog.show()
            }

            R.id.btn_add -> {
               var toDate: String = tv_to_date.text.toString().trim()
               var fromDate: String = tv_from_date.text.toString().trim()
                // Must match the yyyy-MM-dd pattern dateSetListener writes, or parse would fail on
                // the picked text.
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                // The form is checked only inside the connectivity callback; when offline, a long
                // toast shows and nothing is checked or sent.
                InternetCheck(object : InternetCheck.Consumer {
                    override fun accept(internet: Boolean?) {
                        if (internet!!) {
                            // validating data
                            if (et_event_title.text.length == 0) {
                                toast.showToast(this@AdminAddEventActivity, "Please enter title")
                            } else if (et_event_description.text.length == 0) {
                                toast.showToast(this@AdminAddEventActivity, "Please enter description")
                            } else if (tv_from_date.text.length == 0) {
                                toast.showToast(this@AdminAddEventActivity, "Please select start date")
                            } else if (tv_to_date.text.length == 0) {
                                toast.showToast(this@AdminAddEventActivity, "Please select end date")
                            } else if (sdf.parse(fromDate).after(sdf.parse(toDate))) {

                                Log.i("date", "From date should be less than To date.")
                                toast.showToast(this@AdminAddEventActivity, "From date should be less than To date.")
                            } else if (tv_at_time.text.length == 0) {
                                toast.showToast(this@AdminAddEventActivity, "Please select time")
                            } else {
                                addEvent()
                            }
                        } else {
                            Toast.makeText(applicationContext, resources.getString(R.string.str_internet_msg), Toast.LENGTH_LONG).show()
                        }
                    }
                })
            }
        }
    }

    /**
     * Shows a progress dialog and queues the POST; onResponse or onErrorResponse hides the dialog
     * again.
     */
    private fun addEvent() {
        CShowProgress.getInstance().showProgress(this@AdminAddEventActivity, "Loading..")
        Log.e("data", tv_at_time.text.toString() + " == " + tv_from_date.text.toString() + " : " + tv_to_date.text.toString())

        // random notification id generation
        val max = 9999.0
        // Math.random() is in [0, 1), so rounding the product by 9999 gives a whole number from 0
        // to 9999.
        val notification_id = Math.round(Math.random() * max).toInt()

        val sharedPref = getSharedPreferences("employee", Context.MODE_PRIVATE)
        // Either value falls back to its own key name as a literal string when it is missing from
        // the "employee" preferences.
        val clientid = sharedPref.getString("clientid", "clientid")
        val email = sharedPref.getString("email", "email")

        //creating volley string request
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_addEvent,
                object : Response.Listener<String> {
                    override fun onResponse(response: String?) {
                        try {
                            CShowProgress.getInstance().hideProgress()
                            Log.e("response", " add_event== " + response)
                            val json = JSONObject(response)
                            // Only error == false counts as success; a true value hides the
                            // progress dialog and shows nothing else, and a JSONException is only
                            // printed.
                            val error = json.get("error") as Boolean
                            if (!error) {
                                Toast.makeText(this@AdminAddEventActivity.applicationContext, "event added successfully", Toast.LENGTH_LONG).show()
                                // Opens the dashboard and then finishes, so back doesn't return to
                                // the filled form.
                                val i = Intent(this@AdminAddEventActivity, AdminDashboardActivity::class.java)
                                startActivity(i)
                                finish()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(volleyError: VolleyError) {
                        CShowProgress.getInstance().hideProgress()
                        Toast.makeText(this@AdminAddEventActivity.applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                    }

                }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("event_time", tv_at_time.text.toString().trim())
                params.put("event_from_date", tv_from_date.text.toString().trim())
                params.put("event_to_date", tv_to_date.text.toString().trim())
                params.put("event_description", et_event_description.text.toString().trim())
                params.put("event_title", et_event_title.text.toString().trim())
                params.put("client_id", clientid!!)
                params.put("createdByEmail", email!!)
                params.put("notification_id", notification_id.toString())


                Log.e("params=", "add_event: $params")
                return params
            }

            // Marks the body as form-encoded and adds an authorization header on every request.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")
                params.put("authorization", "YOUR_AUTH_TOKEN")
                return params
            }
        }

        // Sets an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }

    /**
     * The toolbar's navigation button just finishes this activity and returns to whatever screen
     * is beneath it.
     */
    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.str_event)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
    }
}
