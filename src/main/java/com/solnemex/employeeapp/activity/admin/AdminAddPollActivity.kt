/*
 * Lets an admin build a poll: subject, question, an end date and between two and five answer
 * options, then sends it to the server as a form POST. The option count spinner drives the form by
 * rebuilding the option input fields each time it changes and recording the chosen count in item.
 * The save button checks connectivity, validates the inputs in a fixed order, and then calls
 * CreatePoll. CreatePoll copies the option texts into opt1..opt5 and queues a Volley request,
 * whose getParams reads those fields plus the subject, question and end date views. On a reply
 * with error set to false it opens the poll list screen and closes this one.
 */
package com.solnemex.employeeapp.activity.admin

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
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

import org.json.JSONException
import org.json.JSONObject

class AdminAddPollActivity : AppCompatActivity() {
    /**
     * Holds the last date picked in the dialog and seeds the dialog's initial year, month and day,
     * so reopening the picker starts on the previous choice rather than on today.
     */
    var cal = Calendar.getInstance()
    /**
     * These are created in code by the spinner listener, not inflated from the layout, so each one
     * is uninitialized until a count at least as large as its number has been selected.
     */
    lateinit var editText1: EditText
    lateinit var editText2: EditText
    lateinit var editText3: EditText
    lateinit var editText4: EditText
    lateinit var editText5: EditText
    /**
     * Selected option count as text ("2" to "5"), or empty until the spinner reports its first
     * selection; validation, field creation, CreatePoll and the number_of_option parameter all
     * branch on this string.
     */
    var item = ""
    /**
     * Option texts captured by CreatePoll just before the request is built; slots beyond the
     * selected count are reset to empty strings so values left over from a larger count are not
     * sent.
     */
    var opt1 = ""
    var opt2 = ""
    var opt3 = ""
    var opt4 = ""
    var opt5 = ""
    var toast = CustomToast()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_poll)
        setToolbar()
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // The end date field starts out showing today in yyyy-MM-dd, the same pattern the date
        // listener writes, so the server always receives one format.
        findViewById<EditText>(R.id.etEndDate).setText(sdf.format(c.time))
        findViewById<EditText>(R.id.etEndDate).setOnClickListener { v: View? ->
            val dialog = DatePickerDialog(this,
                    dateSetListener, cal[Calendar.YEAR],
                    cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
            dialog.show()
            // past dates cannot be picked as the end date
            val datePicker = dialog.datePicker
            // minDate is set one second before now rather than exactly now, which keeps today
            // selectable while earlier days stay blocked.
            datePicker.minDate = System.currentTimeMillis() - 1000
        }
        // Must run after setContentView, because it looks up the spinner and the option container
        // in the inflated layout.
        initCustomSpinner()
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Validation and the request only run when InternetCheck reports connectivity;
            // otherwise the string resource message is shown as a long Toast.
            InternetCheck({ internet: Boolean? ->
                if (internet!!) {
                    // Checks stop at the first failure, in this order: subject, question, then the
                    // option fields for the selected count; only one toast is shown per tap.
                    if (findViewById<EditText>(R.id.admin_add_poll_et_input_subject).text.length == 0) {
                        toast.showToast(this@AdminAddPollActivity, "Please enter Subject")
                    } else if (findViewById<EditText>(R.id.admin_add_poll_et_input_question).text.length == 0) {
                        toast.showToast(this@AdminAddPollActivity, "Please enter Question")
                    } else if (item == "2" && (editText1.text.length == 0 || editText2.text.length == 0)) {
                        toast.showToast(this@AdminAddPollActivity, "Please enter all options")
                    } else if (item == "3" && (editText1.text.length == 0 || editText2.text.length == 0 || editText3.text.length == 0)) {
                        toast.showToast(this@AdminAddPollActivity, "Please enter all options")
                    } else if (item == "4" && (editText1.text.length == 0 || editText2.text.length == 0 || editText3.text.length == 0 || editText4.text.length == 0)) {
                        toast.showToast(this@AdminAddPollActivity, "Please enter all options")
                    } else if (item == "5" && (editText1.text.length == 0 || editText2.text.length == 0 || editText3.text.length == 0 || editText4.text.length == 0 || editText5.text.length == 0)) {
                        toast.showToast(this@AdminAddPollActivity, "Please enter all options")
                    } else {
                        // Reached only when every required field for the current count has at
                        // least one character; whitespace-only text counts as filled.
                        CreatePoll()
                    }
                } else {
                    Toast.makeText(applicationContext, resources.getString(R.string.str_internet_msg), Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * Fills the spinner with the fixed counts 2 to 5 and rebuilds the option inputs on every
     * selection; the listener sets item, which the save handler and CreatePoll depend on.
     */
    private fun initCustomSpinner() {
        val spinner = findViewById<Spinner>(R.id.spinnerCustom)
        val items = ArrayList<String>()
        items.add("2")
        items.add("3")
        items.add("4")
        items.add("5")


        // Initializing an ArrayAdapter
        val spinnerArrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(this, R.layout.sp_poll, items)
        // The closed spinner uses sp_poll, while the open list uses sp_meeting_room rows.
        spinnerArrayAdapter.setDropDownViewResource(R.layout.sp_meeting_room)
        spinner.adapter = spinnerArrayAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The selected count is stored as a string so later checks compare against
                // "2".."5" rather than against the position; position 0 maps to "2".
                item = parent.getItemAtPosition(position).toString()
                // Clearing the container first means that switching counts discards any text
                // already typed. For example, moving from 3 to 4 leaves four new, empty fields.
                findViewById<LinearLayout>(R.id.ll_radio_button_container).removeAllViews()
                if (item == "2") {
                    // New EditText objects replace the previous ones on every selection, so the
                    // fields always refer to the views currently attached to the container.
                    editText1 = EditText(applicationContext)
                    editText2 = EditText(applicationContext)
                    editText1.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText1.setTextColor(resources.getColor(R.color.black))
                    // mutate gives this field its own background drawable, so the black tint does
                    // not spread to other views that share the same drawable state.
                    editText1.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText2.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText2.setTextColor(resources.getColor(R.color.black))
                    editText2.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText1.hint = "Option 1."
                    editText2.hint = "Option 2."
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText1)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText2)
                }
                // The blocks for each count repeat the same styling and differ only in how many
                // fields they create and add; the fields are added in option order, which sets
                // their top-to-bottom order on screen.
                if (item == "3") {
                    editText1 = EditText(applicationContext)
                    editText2 = EditText(applicationContext)
                    editText3 = EditText(applicationContext)
                    editText1.hint = "Option 1."
                    editText2.hint = "Option 2."
                    editText3.hint = "Option 3."
                    editText1.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText1.setTextColor(resources.getColor(R.color.black))
                    editText1.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText2.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText2.setTextColor(resources.getColor(R.color.black))
                    editText2.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText3.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText3.setTextColor(resources.getColor(R.color.black))
                    editText3.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText1)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText2)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText3)
                }
                if (item == "4") {
                    editText1 = EditText(applicationContext)
                    editText2 = EditText(applicationContext)
                    editText3 = EditText(applicationContext)
                    editText4 = EditText(applicationContext)
                    editText1.hint = "Option 1."
                    editText2.hint = "Option 2."
                    editText3.hint = "Option 3."
                    editText4.hint = "Option 4."
                    editText1.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText1.setTextColor(resources.getColor(R.color.black))
                    editText1.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText2.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText2.setTextColor(resources.getColor(R.color.black))
                    editText2.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText3.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText3.setTextColor(resources.getColor(R.color.black))
                    editText3.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText4.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText4.setTextColor(resources.getColor(R.color.black))
                    editText4.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText1)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText2)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText3)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText4)
                }
                if (item == "5") {
                    editText1 = EditText(applicationContext)
                    editText2 = EditText(applicationContext)
                    editText3 = EditText(applicationContext)
                    editText4 = EditText(applicationContext)
                    editText5 = EditText(applicationContext)
                    editText1.hint = "Option 1."
                    editText2.hint = "Option 2."
                    editText3.hint = "Option 3."
                    editText4.hint = "Option 4."
                    editText5.hint = "Option 5."
                    editText1.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText1.setTextColor(resources.getColor(R.color.black))
                    editText1.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText2.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText2.setTextColor(resources.getColor(R.color.black))
                    editText2.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText3.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText3.setTextColor(resources.getColor(R.color.black))
                    editText3.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText4.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText4.setTextColor(resources.getColor(R.color.black))
                    editText4.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    editText5.setHintTextColor(resources.getColor(R.color.black_overlay))
                    editText5.setTextColor(resources.getColor(R.color.black))
                    editText5.background.mutate().setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText1)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText2)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText3)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText4)
                    findViewById<LinearLayout>(R.id.ll_radio_button_container).addView(editText5)
                }
            }

            // Nothing changes when the selection is cleared, so item and the fields keep their
            // last values.
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Declared as a property so that onCreate's click listener can pass it to every
     * DatePickerDialog it opens; it writes the chosen date into both cal and the end date field.
     */
    val dateSetListener = DatePickerDialog.OnDateSetListener({ view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
        cal[Calendar.YEAR] = year
        // monthOfYear arrives zero-based, matching Calendar.MONTH. A value of 0 is stored
        // unchanged and then printed by the MM pattern as 01.
        cal[Calendar.MONTH] = monthOfYear
        cal[Calendar.DAY_OF_MONTH] = dayOfMonth
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat)
        val strDate = sdf.format(cal.time)
        findViewById<EditText>(R.id.etEndDate).setText(strDate)
    })

    /**
     * Runs only after validation has passed, so the option fields up to the selected count are
     * initialized. It shows a progress dialog that both response listeners hide again.
     */
    fun CreatePoll() {
        CShowProgress.getInstance().showProgress(this@AdminAddPollActivity, "Loading..")
        // Credentials come from the "employee" preferences. Each getString has a non-null default,
        // so a missing key yields that default text and not null before the !! checks in
        // getParams.
        val sharedPref = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val client_id = sharedPref.getString("clientid", "clientid")
        val empId = sharedPref.getString("empid", "empId")
        val email = sharedPref.getString("email", "email")
        // Copies only as many fields as the selected count and clears the rest; if item is still
        // empty, no branch runs and opt1..opt5 keep their previous values.
        if (item == "2") {
            opt1 = editText1.text.toString()
            opt2 = editText2.text.toString()
            opt3 = ""
            opt4 = ""
            opt5 = ""

        } else if (item == "3") {
            opt1 = editText1.text.toString()
            opt2 = editText2.text.toString()
            opt3 = editText3.text.toString()
            opt4 = ""
            opt5 = ""
        } else if (item == "4") {
            opt1 = editText1.text.toString()
            opt2 = editText2.text.toString()
            opt3 = editText3.text.toString()
            opt4 = editText4.text.toString()
            opt5 = ""
        } else if (item == "5") {
            opt1 = editText1.text.toString()
            opt2 = editText2.text.toString()
            opt3 = editText3.text.toString()
            opt4 = editText4.text.toString()
            opt5 = editText5.text.toString()
        }
        // On success, the response must be JSON with a boolean "error" field. False opens the poll
        // list, while true, or a body that cannot be parsed, shows the same generic failure toast.
        val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, Config.URL_createPoll, Response.Listener { response: String ->
            CShowProgress.getInstance().hideProgress()
            try {
                Log.e("response", " createPoll== $response")
                val obj = JSONObject(response)
                // getBoolean throws JSONException when "error" is missing or not a boolean. That
                // exception is caught below, printed and reported to the user.
                if (!obj.getBoolean("error")) {
                    Toast.makeText(applicationContext, "Poll created successfully", Toast.LENGTH_LONG).show()
                    val intent = Intent(this@AdminAddPollActivity, AdminViewPollActivity::class.java)
                    startActivity(intent)
                    // finish removes this form from the back stack, so going back from the poll
                    // list does not return to a form that has already been submitted.
                    finish()
                } else {
                    Toast.makeText(applicationContext, "Something went wrong..", Toast.LENGTH_LONG).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(applicationContext, "Something went wrong..", Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener { volleyError: VolleyError ->
            CShowProgress.getInstance().hideProgress()
            // Network and HTTP failures show Volley's error message directly; no retry is
            // triggered from here beyond the request's retry policy.
            Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
        }) {
            // Volley calls getParams when it builds the request body, so the subject, question and
            // end date are read from the views at that moment, while the options come from the opt
            // fields set earlier in CreatePoll.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // Math.random() * 9999 lies in [0, 9999), and rounding gives an integer from 0 to
                // 9999 inclusive. For example, 0.5 gives 4999.5, which rounds to 5000. A new value
                // is drawn each time getParams runs.
                val notificationId = Math.round(Math.random() * 9999).toInt()
                params["client_id"] = client_id!!
                params["createdByEmail"] = email!!
                params["question"] = findViewById<EditText>(R.id.admin_add_poll_et_input_question).text.toString()
                params["notification_id"] = notificationId.toString()
                params["subject"] = findViewById<EditText>(R.id.admin_add_poll_et_input_subject).text.toString()
                params["employee_id"] = empId!!
                params["end_date"] = findViewById<EditText>(R.id.etEndDate).text.toString()
                // number_of_option tells the server how many of option1..option5 are meaningful;
                // all five keys are always sent, with unused ones empty.
                params["number_of_option"] = item
                params["option1"] = opt1
                params["option2"] = opt2
                params["option3"] = opt3
                params["option4"] = opt4
                params["option5"] = opt5

                //returning parameter
                Log.e("params=", "createPoll: $params")
                return params
            }

            // These headers are added to the request; the Content-Type matches the form encoding
            // that StringRequest uses for the getParams body.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_KEY"
                return params
            }
        }
        // Passes 0 as the initial timeout in milliseconds, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(
                DefaultRetryPolicy(
                        0,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // The safe call means that if VolleySingleton returns no instance, the request is silently
        // not queued and the progress dialog stays up.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Must run after setContentView, because it looks up the toolbar and its title view; both the
     * up arrow and the navigation click finish this activity without saving.
     */
    fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.toolText).text = getString(R.string.str_poll)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { v: View? -> finish() }
    }
}
