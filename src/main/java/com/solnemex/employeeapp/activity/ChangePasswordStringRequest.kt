/*
 * Form-encoded POST request for the password change, with a body built only when Volley asks for
 * it. getParams then reads the old and confirmation password fields straight from the owning
 * ChangePasswordActivity. The email and client id come from the constructor, and getHeaders adds a
 * fixed authorization value.
 */
package com.solnemex.employeeapp.activity

import android.support.design.widget.TextInputEditText
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R

class ChangePasswordStringRequest(private val activity: ChangePasswordActivity, private val email: String?, private val clientId: String?, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        // Both email and clientId must be non-null here, or getParams throws.
        // ChangePasswordActivity passes preference values that have non-null defaults.
        params["createdByEmail"] = email!!
        params["client_id"] = clientId!!
        val edOldPass: TextInputEditText? = activity.findViewById(R.id.ed_old_pass)
        params["old_password"] = edOldPass?.text.toString().trim()
        val edConPass: TextInputEditText? = activity.findViewById(R.id.ed_con_pass)
        // The new password is taken from the confirmation field. ChangePasswordActivity has
        // already checked, before trimming, that it equals the new-password field.
        params["new_password"] = edConPass?.text.toString().trim()
        return params
    }

    override fun getHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/x-www-form-urlencoded"
        params["authorization"] = "YOUR_AUTHORIZATION_KEY"
        return params
    }
}
