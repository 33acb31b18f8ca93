/*
 * Collects a new employee's details on a form, checks them locally and posts them to a
 * registration endpoint with Volley. On creation the activity starts an asynchronous department
 * request and meanwhile shows a spinner holding only a placeholder entry. When the response
 * arrives, the shared deptList is refilled in place and the spinner's adapter is notified. Picking
 * a spinner entry copies its id into deptId, which validation checks and the registration request
 * sends. Pressing register runs validation, then a connectivity check, and only then
 * registerEmployee, whose success opens the employee list screen.
 */
package com.solnemex.employeeapp.activity.admin

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.Department
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RegisterEmployeeActivity : AppCompatActivity() {
    var toast = CustomToast()
    /**
     * Assigned in onCreate and used by registerEmployee to show the loading dialog and hide it on
     * every response path.
     */
    internal lateinit var cShowProgress: CShowProgress
    /**
     * Backs the spinner adapter directly, so refilling this same list and notifying the adapter
     * updates the dropdown. Index 0 is always the placeholder with id "0".
     */
    var deptList = ArrayList<Department>()
    /**
     * Set only by the spinner listener. The placeholder gives "0", which validation rejects.
     */
    var deptId : String?= null
    var adminAccess : String?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_employee)
        setToolbar()
        cShowProgress = CShowProgress.getInstance()

        // Volley delivers responses on the main thread, so this callback cannot run before
        // onCreate returns. The placeholder added below is therefore in the list before the
        // response replaces the contents.
        getDepartmentList()

        deptList.add(Department("0", "Select Department"))
        val dropdown = findViewById<SearchableSpinner>(R.id.spinDepartmentEmployee)
        if (dropdown != null) {
            // ArrayAdapter labels each row with the element's toString().
            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, deptList)
            dropdown.adapter  = adapter

            dropdown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    val department = deptList[position]
                    Log.e("eData", department.deptId)
                    // Choosing the placeholder stores "0" here, which blocks submission until a
                    // real department is picked.
                    deptId = department.deptId!!
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        }

        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            validation()
        }
    }

    fun setToolbar(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val toolText: TextView = findViewById(R.id.toolText)
        toolText.text = getString(R.string.action_registration)
        // Non-null because setSupportActionBar was called above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    private fun validation(){
        val empName = findViewById<EditText>(R.id.enterName)?.text.toString()
        val empId = findViewById<EditText>(R.id.enterId)?.text.toString()
        val mob = findViewById<EditText>(R.id.enterMobile)?.text.toString()
        val email = findViewById<EditText>(R.id.enterEmail)?.text.toString()

        val regex = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(email)

        val radioGroup = findViewById<RadioGroup>(R.id.radioGroupAdminAccess)
        // Reads the checked option of the admin-access group, whose label decides the value sent.
        val radioButton = findViewById<View>(radioGroup.checkedRadioButtonId) as RadioButton
        adminAccess = radioButton.text.toString()
        // Only the exact label "Yes" maps to "1"; any other label maps to "0".
        val adminAccessId = if (adminAccess == "Yes") "1" else "0"

        // Checks run in order and only the first failing one shows a toast. For example, an empty
        // name is reported even when the email is also invalid.
        if (TextUtils.isEmpty(empName))
            toast.showToast(this, "Employee name is required.")
        else if (TextUtils.isEmpty(empId))
            toast.showToast(this, "Employee id is required.")
        else if (TextUtils.isEmpty(mob))
            toast.showToast(this, "Mobile number is required.")
        else if (mob == "0000000000" || mob == "000000000" || mob == "00000000" || mob == "00000")
            toast.showToast(this, "Please enter valid mobile number")
        else if(mob.length != 10)
            toast.showToast(this,"Enter 10 digit in mobile number")
        else if (TextUtils.isEmpty(email))
            toast.showToast(this, "Email is required.")
        else if (!matcher.find())
            toast.showToast(this, "Please enter valid email.")
        else if (deptId == "0")
            toast.showToast(this, "Please select department.")
        else
            InternetCheck(InternetCheck.Consumer { internet ->
                if (internet!!)
                    // Registration is sent only when the connectivity callback reports true;
                    // otherwise a short toast is shown instead.
                    registerEmployee(empName,empId,mob,email,adminAccessId)
                else
                    Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_SHORT).show() })
    }

    private fun getDepartmentList(){
        // Reads client and employee ids from the "employee" preferences, falling back to the
        // literal key names when they are absent.
        val pref = getSharedPreferences("employee", MODE_PRIVATE)
        val clientId = pref.getString("clientid", "clientid")
        val empId = pref.getString("empid", "empid")

        val postRequest = object : StringRequest(Request.Method.POST, Config.URL_getDepartment_list,
            Response.Listener { response ->
                Log.d("Response", "URL_getDepartment_list"+response)

                try {
                    val obj = JSONObject(response)
                    if (!obj.getBoolean("error")) {  // this is the "error" node in json
                        val taskArray: JSONArray = obj.getJSONArray("tasks")  // this is the "task": node in json
                        // An empty array, or an error flag of true, leaves the list holding only
                        // the placeholder.
                        if (taskArray.length() > 0) {
                            // Clearing and then re-adding the placeholder keeps index 0 as id "0"
                            // and prevents duplicate entries if the response is delivered again.
                            deptList.clear()
                            deptList.add(Department("0", "Select Department"))
                            for (i in 0 until taskArray.length()) {
                                val deptObject = taskArray.getJSONObject(i)
                                val name = deptObject.getString("dept_name")
                                val id = deptObject.getString("sr_no")
                                deptList.add(Department(id, name))
                            }
                            (findViewById<SearchableSpinner>(R.id.spinDepartmentEmployee)?.adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
                        }
                    }

                } catch (e: JSONException) {
                    // A malformed response is only logged, so the user still sees just the
                    // placeholder.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(
                    applicationContext,
                    error.message,
                    Toast.LENGTH_LONG).show()
            }
        ) {
            // Volley calls this while building the form-encoded body, so the preference values
            // captured above are sent.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = clientId!!
                params["employee_id"] = empId!!

                Log.e("getNoticeDetails=", params.toString())
                return params
            }

            // Both requests in this activity send the same two headers.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_API_AUTHORIZATION_KEY"
                return headers
            }
        }

        // If getInstance returns null, no request is queued and the spinner keeps only the
        // placeholder.
        VolleySingleton.getInstance()?.addToRequestQueue(postRequest)

    }

    private fun registerEmployee(empName:String,empId:String,mob:String,email:String,adminAccessId:String){
        val pref = getSharedPreferences("employee", MODE_PRIVATE)
        val clientId = pref.getString("clientid","clientid")
        val createdByEmail = pref.getString("email","email")

        // random notification id in the range 0..9999
        val id = Math.random() * 9999
        // Math.random() lies in [0,1), so id lies in [0,9999). For example, 0.5 gives 4999.5,
        // which Math.round turns into 5000.
        val notificationId = Math.round(id).toInt()


        // Shown before queueing; the listener, the catch block and the error listener each hide
        // it.
        cShowProgress.showProgress(this,"Loading...")
        val postRequest = object : StringRequest(Request.Method.POST, Config.URL_createEmployee,
            Response.Listener { responseNotice ->
                Log.e("responseNotice",responseNotice)
                try{
                    // If the body is not JSON, control jumps to the catch block, which hides the
                    // dialog and shows the exception message.
                    val responseObject = JSONObject(responseNotice)
                    // The dialog is hidden once the body parses as JSON, or in the catch below.
                    cShowProgress.hideProgress()
                    // With error false, the server message is shown and the list screen is
                    // started; with error true, only the message is shown and the form stays open
                    // for correction.
                    if (!responseObject.getBoolean("error")) {
                        Toast.makeText(applicationContext,responseObject.getString("message"),Toast.LENGTH_SHORT).show()
                        var intent = Intent(this, ViewEmployeeActivity::class.java)
                        // CLEAR_TOP removes activities above an existing ViewEmployeeActivity in
                        // the back stack instead of stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }else{
                        Toast.makeText(applicationContext,responseObject.getString("message"),Toast.LENGTH_SHORT).show()
                    }
                }catch (e: JSONException){
                    e.printStackTrace()
                    cShowProgress.hideProgress()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                cShowProgress.hideProgress()
                Toast.makeText(
                    applicationContext,
                    error.message,
                    Toast.LENGTH_LONG).show()
            }
        ) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["name"] = empName
                params["emp_id"] = empId
                params["emp_mobile"] = mob
                params["email"] = email
                // Read from the field when Volley builds the body, so it reflects the department
                // selected at that moment.
                params["dept_id"] = deptId!!
                params["Usertype"] = "Employee"
                // Carries the "1"/"0" admin-access value computed in validation.
                params["login_type"] = adminAccessId
                params["createdByEmail"] = createdByEmail!!
                params["client_id"] = clientId!!
                params["notification_id"] = notificationId.toString()

                Log.e("createNotice=", params.toString())
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_API_AUTHORIZATION_KEY"
                return headers
            }
        }
        // Waits 10000 ms for the first attempt, keeping Volley's default retry count and backoff
        // multiplier.
        postRequest.retryPolicy = DefaultRetryPolicy(
            10000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        VolleySingleton.getInstance()?.addToRequestQueue(postRequest)
    }
}
