/*
 * Collects the old, new and confirmation passwords and checks them locally. Only when a
 * connectivity check reports a connection does it post them through ChangePasswordStringRequest.
 * That request reads the password fields again from this activity when Volley builds the body. A
 * progress dialog covers the call and is hidden on every response path. A reply whose "error" is
 * false clears the logged-in flag and restarts at LoginActivity in a cleared task.
 */
package com.solnemex.employeeapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import kotlinx.android.synthetic.main.activity_change_passs.*

import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {
    var toast = CustomToast()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_passs)
        setToolbar()
        btn_confirm.setOnClickListener { confirm() }

    }

    private fun confirm() {
        val edOldPass: TextInputEditText? = findViewById(R.id.ed_old_pass)
        val oldpass = edOldPass?.text.toString()
        val edNewPass: TextInputEditText? = findViewById(R.id.ed_new_pass)
        val newpass = edNewPass?.text.toString()
        val edConPass: TextInputEditText? = findViewById(R.id.ed_con_pass)
        val conpass = edConPass?.text.toString()

        // The checks run in order and only the first failure is shown. For example, an empty old
        // password together with mismatched new passwords reports only the old password. The
        // values are compared untrimmed, while the request trims what it sends.
        when {
            TextUtils.isEmpty(oldpass) -> {
                toast.showToast(this, "Old password is required.")
            }
            TextUtils.isEmpty(newpass) -> {
                toast.showToast(this, "New password is required.")
            }
            TextUtils.isEmpty(conpass) -> {
                toast.showToast(this, "Confirm password is required.")
            }
            newpass != conpass -> {
                toast.showToast(this, "New password & confirm password does not match")
            }
            else -> {
                // The connectivity result arrives through a callback, and changePassword runs only
                // when that result is true.
                InternetCheck(object : InternetCheck.Consumer {
                    override fun accept(internet: Boolean?) {
                        if (internet!!) {
                            changePassword()
                        } else {
                            Toast.makeText(applicationContext,
                                R.string.str_internet_msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    private fun changePassword() {

        val sharedpreferences =
            getSharedPreferences("employee", Context.MODE_PRIVATE)
        // Missing keys fall back to the literal defaults given here, so the request always
        // receives non-null values.
        val clientId = sharedpreferences.getString("clientid", "clientid")
        val email = sharedpreferences.getString("email", "email")

        // Shown before the request is queued; the success, parse-failure and network-error
        // listeners below each hide it.
        CShowProgress.getInstance().showProgress(this, "Loading..")


        // Passing this activity lets the request read the password fields at the moment Volley
        // builds the body, so this screen must still exist then.
        val stringRequest = ChangePasswordStringRequest(this, email, clientId,
            Request.Method.POST, Config.URL_updatePasswordEmployee,
            Response.Listener<String> { response ->
                Log.e("ChangePassResp", response)
                try {
                    val jsonObject = JSONObject(response)
                    // The progress dialog is hidden once the response parses; the catch below
                    // hides it for a reply that does not, the error listener on network failure.
                    CShowProgress.getInstance().hideProgress()
                    // A response without a boolean "error" field throws here and is handled by the
                    // catch below.
                    if (!jsonObject.getBoolean("error")) {
                        Toast.makeText(applicationContext,
                            jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                        val sharedPreferences = getSharedPreferences("employee", MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        // Written with commit, which is synchronous, so the flag is stored before
                        // LoginActivity starts.
                        editor.putBoolean("loggedin", false)
                        editor.commit()
                        val intent =
                            Intent(applicationContext, LoginActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK starts LoginActivity in a fresh task,
                        // so this screen and earlier ones leave the back stack.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    } else {
                        Toast.makeText(applicationContext,
                            jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    CShowProgress.getInstance().hideProgress()
                    // Reached for a body that is not JSON or that lacks the "error" or "message"
                    // fields; the parser's message is shown.
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            })

        // Replaces Volley's default policy with an initial timeout of 0 ms, keeping Volley's
        // default retry count and backoff multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Queued on the shared Volley queue, which by default delivers the listeners above on the
        // main thread.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.change_pass)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            // Back only closes this screen, whereas the booking and facility screens route back
            // through DrawerActivity.
            finish()
        }
    }
}
