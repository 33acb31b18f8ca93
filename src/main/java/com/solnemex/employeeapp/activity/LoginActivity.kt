/*
 * Signs the employee in. A stored logged-in flag skips straight to DrawerActivity; otherwise the
 * email and password are validated and posted together with the stored regId. On a reply with
 * error false, the first entry of tasks is copied into shared preferences along with the logged-in
 * flag, and DrawerActivity replaces this screen. Failures show the server message or the network
 * error as a toast.
 */
package com.solnemex.employeeapp.activity

import android.content.Context
import android.content.Intent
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
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import kotlinx.android.synthetic.main.activity_login.*

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    var toast = CustomToast()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored session skips the login screen.
        val pref = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE)
        // This check runs before setContentView, and the return ends onCreate, so a finishing
        // activity never inflates the login layout.
        if (pref.getBoolean(Config.LOGGEDIN_SHARED_PREF, false)) {
            startActivity(Intent(this, DrawerActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_login)
        // The bar's own title is the app's name (the activity's label).
        setSupportActionBar(toolbar)
        btn_login.setOnClickListener { validation() }
    }

    private fun validation() {
        val email = ed_email.text.toString().trim()
        // The password is not trimmed, so leading or trailing spaces count as part of it; only the
        // email is trimmed.
        val password = ed_password.text.toString()
        when {
            TextUtils.isEmpty(email) -> toast.showToast(this, "Email is required.")
            // find() accepts a match anywhere in the text, so the whole address has to match only
            // if Config.regEx is anchored itself.
            !Pattern.compile(Config.regEx).matcher(email).find() -> toast.showToast(this, "Please enter valid email.")
            TextUtils.isEmpty(password) -> toast.showToast(this, "Password is required.")
            else -> InternetCheck(InternetCheck.Consumer { internet ->
                if (internet!!) {
                    login(email, password)
                } else {
                    Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    private fun login(email: String, password: String) {
        CShowProgress.getInstance().showProgress(this, "Loading..")
        val request = object : StringRequest(Request.Method.POST, Config.URL_login,
            Response.Listener<String> { response ->
                Log.e("loginResp", response)
                // Progress is hidden before parsing, so a malformed reply cannot leave the
                // progress dialog showing.
                CShowProgress.getInstance().hideProgress()
                try {
                    val obj = JSONObject(response)
                    if (!obj.getBoolean("error")) {
                        // Only the first element of tasks is read; an empty array throws
                        // JSONException, which is caught and leaves the user on this screen with
                        // no toast.
                        val emp = obj.getJSONArray("tasks").getJSONObject(0)
                        val editor = getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                        editor.putString(Config.EMP_ID, emp.getString("emp_id"))
                        editor.putString(Config.EMP_NAME, emp.getString("emp_name"))
                        editor.putString(Config.EMP_NUMBER, emp.getString("emp_mobile"))
                        editor.putString(Config.EMP_EMAIL, emp.getString("emp_email"))
                        editor.putString(Config.DEPT_ID, emp.getString("dept_id"))
                        editor.putString(Config.CLIENT_ID, emp.getString("client_id"))
                        editor.putString(Config.login_type, emp.getString("login_type"))
                        // onCreate reads this flag to skip the login screen on later launches.
                        editor.putBoolean(Config.LOGGEDIN_SHARED_PREF, true)
                        // commit writes synchronously, so the stored values already exist when
                        // DrawerActivity starts.
                        editor.commit()
                        startActivity(Intent(this, DrawerActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_SHORT).show()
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
                val params = HashMap<String, String>()
                params["email"] = email
                params["password"] = password
                // regId comes from a different preferences file than the session; if none was
                // stored, an empty string is sent.
                params["regId"] = getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE).getString(Config.regId, "")!!
                return params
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
}
