/*
 * Creates a facility together with the employees who authorise its bookings. onCreate loads the
 * client's employees into two parallel lists, empList and authorityList, and passes authorityList
 * to the multi-select spinner. Each time the spinner's dialog closes, selectedIds is rebuilt from
 * the ticked items. validation requires a name and, when access needs permission, at least one
 * authority. addFacility then posts a JSON body with two status flags and the selected ids. On a
 * reply with error false, the screen opens AdminConfigureFacilityActivity with a cleared task and
 * finishes.
 */
package com.solnemex.employeeapp.activity.admin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.MultiSpinner.KeyPairBoolData
import com.solnemex.employeeapp.MultiSpinner.SpinnerListener
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.AdminFacility
import com.solnemex.employeeapp.model.Employee
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import kotlinx.android.synthetic.main.activity_admin_add_facility.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Admin form for a new facility: its name, booking by hour or by day, access with permission or
 * automatic, and the employees who authorise its bookings.
 */
class AdminAddFacilityActivity : AppCompatActivity() {
    var toast = CustomToast()
    /**
     * empList and authorityList are filled together, so index i in one matches index i in the
     * other.
     */
    val empList = ArrayList<Employee>()
    /**
     * The spinner receives this same list and ticks its items in place.
     */
    val authorityList = ArrayList<KeyPairBoolData>()
    // emp_ids of the employees picked as authority
    val selectedIds = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_add_facility)
        setToolbar()

        InternetCheck(InternetCheck.Consumer { internet ->
            if (internet!!) {
                getEmployeeList()
            } else {
                Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_SHORT).show()
            }
        })

        btn_add.setOnClickListener { validation() }
    }

    private fun validation() {
        if (ed_facility_name.text.toString().trim().length == 0) {
            toast.showToast(this, "Facility name is required.")
        } else if (radioGroupAccess.checkedRadioButtonId == R.id.rb_permission && selectedIds.size == 0) {
            toast.showToast(this, "Please select authority.")
        } else {
            InternetCheck(InternetCheck.Consumer { internet ->
                if (internet!!) {
                    addFacility()
                } else {
                    Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    private fun getEmployeeList() {
        // If no client id is stored, the literal default clientid is sent.
        val clientId = getSharedPreferences("employee", Context.MODE_PRIVATE).getString("clientid", "clientid")!!
        CShowProgress.getInstance().showProgress(this, "Loading...")
        val request = object : StringRequest(Request.Method.POST, Config.URL_getEmployee_list,
            Response.Listener<String> { response ->
                CShowProgress.getInstance().hideProgress()
                try {
                    Log.e("response", response)
                    val jsonObject = JSONObject(response)
                    // Both lists are appended to, never cleared; getEmployeeList runs once per
                    // onCreate.
                    if (!jsonObject.getBoolean("error")) {
                        val jsonArray = jsonObject.getJSONArray("tasks")
                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)
                            val employee = Employee(obj.getString("emp_id"), obj.getString("emp_name"), obj.getString("emp_mobile"),
                                obj.getString("emp_email"), obj.getString("emp_photo"), obj.getString("login_type"), obj.getString("dept_name"))
                            // The item id is the employee's index in empList.
                            val item = KeyPairBoolData()
                            // Taking the size before the add gives the new item's index; for
                            // example, the third employee gets id 2, which onItemsSelected maps
                            // back to empList[2].
                            item.id = empList.size.toLong()
                            item.name = employee.empName
                            item.isSelected = false
                            empList.add(employee)
                            authorityList.add(item)
                        }
                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Runs after the try whether or not the reply succeeded, so the spinner is always
                // bound, possibly to an empty list, and setItems refreshes its text.
                searchMultiSpinnerAuthority.setItems(authorityList, -1, object : SpinnerListener {
                    override fun onItemsSelected(list: List<KeyPairBoolData>) {
                        // Rebuilt from the whole list on every dialog close, so unticking removes
                        // an id, and the order follows empList rather than the order of ticking.
                        selectedIds.clear()
                        for (item in list) {
                            if (item.isSelected) {
                                selectedIds.add(empList[item.id.toInt()].empId!!)
                            }
                        }
                    }
                })
            }, Response.ErrorListener { error ->
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            }) {
            override fun getParams(): Map<String, String> {
                val map = HashMap<String, String>()
                map["client_id"] = clientId
                return map
            }

            override fun getHeaders(): Map<String, String> {
                val map = HashMap<String, String>()
                map["Content-Type"] = "application/x-www-form-urlencoded"
                map["authorization"] = "YOUR_API_KEY"
                return map
            }
        }
        // Queued with Volley's default retry policy, unlike addFacility.
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    private fun addFacility() {
        val pref = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val jArray = JSONArray()
        // The body carries the emp_id strings in empList order.
        for (id in selectedIds) {
            jArray.put(id)
        }
        val jsonObject = JSONObject()
        jsonObject.put("client_id", pref.getString("clientid", "clientid"))
        jsonObject.put("employee_id", pref.getString("empid", "empid"))
        jsonObject.put("facility_name", ed_facility_name.text.toString().trim())
        // For availability, 1 means bookable by the hour and 0 by the day; for access, 1 means
        // bookings need permission and 0 means automatic. Any other checked button, or none,
        // counts as 0.
        jsonObject.put("availability_status", if (radioGroupAvailability.checkedRadioButtonId == R.id.rb_hour) "1" else "0")
        jsonObject.put("booking_access_status", if (radioGroupAccess.checkedRadioButtonId == R.id.rb_permission) "1" else "0")
        jsonObject.put("jArray", jArray)
        Log.e("jsonObject", "==" + jsonObject)

        CShowProgress.getInstance().showProgress(this, "Loading...")
        // JsonObjectRequest sends jsonObject as the body with its own JSON content type, so only
        // the authorization header is added; a reply that is not JSON goes to the error listener.
        val request = object : JsonObjectRequest(Request.Method.POST, Config.URL_createFacilityWithAuthorityJson, jsonObject,
            Response.Listener { response ->
                CShowProgress.getInstance().hideProgress()
                try {
                    Log.e("response", "createFacility== " + response)
                    val facility = AdminFacility(response.getBoolean("error"), response.getString("message"))
                    Toast.makeText(applicationContext, facility.message, Toast.LENGTH_SHORT).show()
                    // facility.error comes from getBoolean, so it is never null here.
                    if (!facility.error!!) {
                        val intent = Intent(this, AdminConfigureFacilityActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return headers
            }
        }
        request.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.str_add_facility)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
