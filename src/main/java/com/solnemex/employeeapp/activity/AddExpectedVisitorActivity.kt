/*
 * Collects a visitor's name, mobile number, address, type, head count and expected date, and posts
 * them as a form in the logged-in employee's name. onCreate fills the date with today and wires up
 * the picker and the add button. validation checks the required fields and then runs an internet
 * check before addExpectedVisitor. A reply with error false opens MyDialogFragment with the
 * returned passcode, the mobile number and the date.
 */
package com.solnemex.employeeapp.activity

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.fragment.MyDialogFragment
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import kotlinx.android.synthetic.main.activity_add_expected_visitor.*

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * Adds an expected visitor; the server answers with the visitor's OTP, which is then offered for
 * sharing.
 */
class AddExpectedVisitorActivity : AppCompatActivity() {
    var toast = CustomToast()
    /**
     * Keeps the last picked day, so the picker reopens on it; cal.set changes only the date fields
     * and leaves the time of day as it was.
     */
    var cal = Calendar.getInstance()
    /**
     * This is also the format sent as expected_Date, because the request reads the date back from
     * the text view.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_expected_visitor)
        setToolbar()
        tv_expected_date.text = sdf.format(cal.time)
        tv_expected_date.setOnClickListener {
            // DatePickerDialog gives a zero-based month, as Calendar expects, so month 0 is
            // formatted as 01.
            val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                cal.set(year, month, day)
                tv_expected_date.text = sdf.format(cal.time)
            }, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])
            // The minimum date is set after show and lies one second in the past, so today stays
            // selectable while earlier days are blocked.
            dialog.show()
            // past days cannot be picked
            dialog.datePicker.minDate = System.currentTimeMillis() - 1000
        }
        btn_add.setOnClickListener { validation() }
    }

    private fun validation() {
        when {
            // Only name and mobile are required; the other fields are sent even when blank, and
            // the first failing check shows its toast.
            TextUtils.isEmpty(ed_name.text.toString().trim()) -> toast.showToast(this, "Visitor name is required.")
            TextUtils.isEmpty(ed_mobile.text.toString().trim()) -> toast.showToast(this, "Mobile number is required.")
            else -> InternetCheck(InternetCheck.Consumer { internet ->
                if (internet!!) {
                    addExpectedVisitor()
                } else {
                    Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    /**
     * Every value is read here, before the request is queued, so edits made while it loads change
     * neither what is sent nor what the dialog shows. A missing stored id is sent as its literal
     * default, such as clientid.
     */
    private fun addExpectedVisitor() {
        val pref = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val mobile = ed_mobile.text.toString().trim()
        val expectedDate = tv_expected_date.text.toString()
        val map = HashMap<String, String>()
        map["client_id"] = pref.getString("clientid", "clientid")!!
        map["employee_id"] = pref.getString("empid", "empid")!!
        map["name"] = ed_name.text.toString().trim()
        map["mobile_number"] = mobile
        map["address"] = ed_address.text.toString().trim()
        map["expected_Date"] = expectedDate
        map["V_visitor_type_name"] = ed_visitor_type.text.toString().trim()
        map["numberOfVisitor"] = ed_number_of_visitor.text.toString().trim()

        CShowProgress.getInstance().showProgress(this, "Loading..")
        val request = object : StringRequest(Request.Method.POST, Config.URL_addExpectedVisitorOwner,
            Response.Listener<String> { response ->
                Log.e("addExpectedVisitor", response)
                // Progress is hidden before parsing, so a reply that throws JSONException does not
                // leave the progress dialog up.
                CShowProgress.getInstance().hideProgress()
                try {
                    val obj = JSONObject(response)
                    // The server message is shown on success and on failure; a reply without
                    // message, error or passcode throws JSONException, and then nothing more
                    // happens.
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_SHORT).show()
                    if (!obj.getBoolean("error")) {
                        MyDialogFragment.newInstance(obj.getString("passcode"), mobile, expectedDate, "AddExpected")
                            .show(supportFragmentManager, "Sample Fragment")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                Log.e("addExpectedVisitor=", map.toString())
                return map
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_API_KEY"
                return headers
            }
        }
        request.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.str_add_expected_visitor)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
