/*
 * Admin screen for listing a client's active services, adding new ones and removing them, each
 * through a form-encoded Volley POST that carries the client id read from the "employee" shared
 * preferences. onCreate checks connectivity before the first load, and the add button and the
 * delete confirmation each check it again before sending. serviceList is the single list behind
 * the adapter: getServices refills it, and cancelService removes entries from it. Each change is
 * followed by notifyDataSetChanged and by switching between the recycler and the no-record text.
 */
package com.solnemex.employeeapp.activity.admin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.AdminServiceAdapter
import com.solnemex.employeeapp.model.Services
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import kotlinx.android.synthetic.main.activity_admin_add_service.*

import org.json.JSONException
import org.json.JSONObject

class AdminAddServiceActivity : AppCompatActivity() {
    /**
     * Created in onCreate and used with !! in every response handler. Volley delivers responses on
     * the main thread after onCreate has returned, so it is set by then.
     */
    var adapter: AdminServiceAdapter? = null
    var toast = CustomToast()
    /**
     * Backing list shared with the adapter. It is mutated in place and never replaced, so the
     * adapter keeps seeing the same instance.
     */
    val serviceList = ArrayList<Services>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_add_service)
        setToolbar()

        // With a connection, the list and the add row are shown before any data arrives and then
        // getServices fills them. Without one, only the no-record text with the internet message
        // is shown, and the add row is hidden.
        InternetCheck(InternetCheck.Consumer { internet ->
            if (internet!!) {
                text_no_record!!.visibility = View.GONE
                recycler_view!!.visibility = View.VISIBLE
                linearAddNew.visibility = View.VISIBLE
                getServices()
            } else {
                linearAddNew.visibility = View.GONE
                text_no_record!!.visibility = View.VISIBLE
                recycler_view!!.visibility = View.GONE
                text_no_record!!.setText(resources.getString(R.string.str_internet_msg))
            }
        })

        btn_add.setOnClickListener { v ->
            InternetCheck(InternetCheck.Consumer { internet ->
                if (internet!!) {
                    val serviceName = ed_service.text.toString()
                    // A name of only spaces counts as empty. addService sends the trimmed text, so
                    // "  Gym " is posted as "Gym".
                    if (serviceName.trim().length == 0) {
                        toast.showToast(this@AdminAddServiceActivity, "Service name is required.")
                    } else {
                        addService()
                    }
                } else {
                    Toast.makeText(this@AdminAddServiceActivity, resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                }
            })
        }

        adapter = AdminServiceAdapter(serviceList, this)
        val lm = LinearLayoutManager(this)
        recycler_view!!.layoutManager = lm
        recycler_view!!.itemAnimator = DefaultItemAnimator()
        recycler_view!!.adapter = adapter

        adapter!!.setOnItemClickListener(object : AdminServiceAdapter.ClickListener {
            override fun onClick(pos: Int, aView: View) {
                // The row's service is captured at click time, so the dialog's YES handler deletes
                // that sr_no even if the list changes before confirmation.
                val services = serviceList.get(pos)
                when (aView.id) {
                    R.id.btnDelete -> {
                        val builder = AlertDialog.Builder(this@AdminAddServiceActivity)
                        builder.setMessage("Are you sure you want to remove service?")
                        // Non-cancelable, so only YES or NO closes the dialog.
                        builder.setCancelable(false)
                        // Connectivity is checked again when the user confirms, not when the
                        // delete button is pressed.
                        builder.setPositiveButton("YES") { di, i ->
                                InternetCheck(InternetCheck.Consumer { internet ->
                                    if (internet!!) {
                                        cancelService(services.sr_no!!, pos)
                                    } else {
                                        Toast.makeText(this@AdminAddServiceActivity, resources.getString(R.string.str_internet_msg), Toast.LENGTH_LONG).show()
                                    }
                                })
                            }
                        builder.setNegativeButton("NO") { di, i -> di.cancel() }
                        val alert = builder.create()
                        alert.show()
                    }
                }
            }
        })
    }


    /**
     * super.onBackPressed finishes this screen, and then the facility configuration screen is
     * started with clear-top and clear-task flags.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, AdminConfigureFacilityActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    fun setToolbar() {
        //setting custom toolbar in place of default actionbar
        setSupportActionBar(toolbar)
        toolText.text = this.getString(R.string.str_add_service)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        // The toolbar's up arrow goes to the same screen with the same flags as the back key, but
        // without calling super.onBackPressed.
        toolbar!!.setNavigationOnClickListener(View.OnClickListener {
            val intent = Intent(this@AdminAddServiceActivity, AdminConfigureFacilityActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        })
    }

    private fun getServices() {
        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        // When no client id is stored, the literal "clientid" is sent as client_id.
        val clientId = sharedPreferences.getString("clientid", "clientid")

        // POST sends the map from getParams as a form-encoded body.
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getServicesForFaclity, Response.Listener { response ->
            CShowProgress.getInstance().hideProgress()
            try {
                // The list is emptied before parsing, so repeated reloads after an add do not
                // duplicate rows. If the JSON fails to parse, the list stays empty.
                serviceList.clear()
                adapter!!.notifyDataSetChanged()
                Log.e("response", "getServices" + response)
                val jsonObject = JSONObject(response)
                val error = jsonObject.get("error") as Boolean
                if (!error) {
                    val jsonArray = jsonObject.getJSONArray("tasks")
                    // The no-record text is chosen only when the server returns an empty array. If
                    // every entry has a status other than "1", the recycler stays visible but has
                    // no rows.
                    if (jsonArray.length() > 0) {
                        recycler_view!!.visibility = View.VISIBLE
                        text_no_record.visibility = View.GONE
                        for (i in 0..jsonArray.length() - 1) {
                            val serviceObject = jsonArray.getJSONObject(i)
                            val srNo = serviceObject.getString("sr_no")
                            val serviceName = serviceObject.getString("service_name")
                            val status = serviceObject.getString("status")
                            val insertTimestamp = serviceObject.getString("insert_timestamp")
                            val client_id = serviceObject.getString("client_id")

                            // only active services are listed
                            if (status == "1") {
                                val services = Services(srNo, serviceName, insertTimestamp, client_id, status)
                                serviceList.add(services)
                            }
                            adapter!!.notifyDataSetChanged()
                        }
                    } else {
                        recycler_view!!.visibility = View.GONE
                        text_no_record.visibility = View.VISIBLE
                        text_no_record.setText(resources.getString(R.string.str_no_record))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { volleyError ->
            Toast.makeText(this@AdminAddServiceActivity, volleyError.message, Toast.LENGTH_LONG).show()
        }) {
            // Only the client id is sent. The server decides which services belong to it.
            override fun getParams(): Map<String, String> {
                val map = HashMap<String, String>()
                map.put("client_id", clientId!!)
                return map
            }

            override fun getHeaders(): Map<String, String> {
                val map = HashMap<String, String>()
                map.put("Content-Type", "application/x-www-form-urlencoded")
                map.put("authorization", "YOUR_API_KEY")
                return map
            }
        }
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier. The
        // same policy is used by all three requests.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    fun addService() {

        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        // The progress dialog is hidden on each path below: after the error flag is read, in the
        // JSON catch, and in the error listener.
        CShowProgress.getInstance().showProgress(this, "Loading...")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_addServicesForFacility, Response.Listener { response ->
            try {
                Log.e("response", "Add_service" + response)
                val jsonObject = JSONObject(response)
                // getBoolean throws JSONException if "error" is missing or not boolean. The catch
                // then hides the progress dialog and shows the exception message.
                val error = jsonObject.getBoolean("error")
                CShowProgress.getInstance().hideProgress()
                if (!error) {
                    Toast.makeText(this@AdminAddServiceActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    // On success the full list is reloaded from the server instead of appending
                    // locally, so a new service only appears if the server returns it with status
                    // "1".
                    getServices()
                    // Clearing the field here is safe because getParams has already read it to
                    // build this request's body.
                    ed_service.text.clear()
                } else {
                    Toast.makeText(this@AdminAddServiceActivity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(this@AdminAddServiceActivity, e.message, Toast.LENGTH_LONG).show()
            }
        }, Response.ErrorListener { e ->
            CShowProgress.getInstance().hideProgress()
            Toast.makeText(this@AdminAddServiceActivity, e.message, Toast.LENGTH_LONG).show()
        }) {
            // Volley calls this when it builds the request body, so the field is read at send time
            // rather than when the button was pressed.
            override fun getParams(): Map<String, String> {
                val map = HashMap<String, String>()
                map.put("client_id", clientId!!)
                val serviceName = ed_service.text.toString()
                map.put("service_name", serviceName.trim())
                Log.e("params==", map.toString() + "")
                return map
            }

            override fun getHeaders(): Map<String, String> {
                val map = HashMap<String, String>()
                map.put("Content-Type", "application/x-www-form-urlencoded")
                map.put("authorization", "YOUR_API_KEY")
                return map
            }
        }
        stringRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Removes one service on the server by sr_no, then removes the row with that sr_no from the
     * local list (position may be stale by then).
     */
    fun cancelService(serviceId:String, position: Int) {
        // The progress dialog is hidden in both the success listener and the error listener.
        CShowProgress.getInstance()!!.showProgress(this, "Loading..")
        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val email = sharedPreferences.getString("email", "email")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_removeServiceForFacility, Response.Listener { response ->
            CShowProgress.getInstance()!!.hideProgress()
            try {
                Log.e("response", "removeService== " + response)
                val jsonObject = JSONObject(response)
                val error = jsonObject.get("error") as Boolean
                if (!error) {

                    Toast.makeText(this@AdminAddServiceActivity,"Removed successfully",Toast.LENGTH_SHORT).show()
                    // Rows are removed by sr_no, not by position, so every entry with that id
                    // disappears even if the list was reloaded since the click.
                    serviceList.removeAll { it.sr_no == serviceId }
                    adapter!!.notifyDataSetChanged()
                    // Once the last service is removed, the view switches to the no-record text,
                    // matching what getServices shows for an empty result.
                    if(serviceList.size==0){
                        recycler_view.visibility=View.GONE
                        text_no_record.visibility=View.VISIBLE
                        text_no_record.setText(resources.getString(R.string.str_no_record))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { e ->
            Toast.makeText(this@AdminAddServiceActivity, e.message.toString(), Toast.LENGTH_LONG).show()
            // Network failures show Volley's error message. A server-side "error": true shows
            // nothing, and the list is left unchanged.
            CShowProgress.getInstance()!!.hideProgress()
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                var n = Math.random()
                n = n * 9999
                val mRequestId = Math.round(n)
                // The server identifies the service by its sr_no together with the client id.
                params.put("sr_no", serviceId)
                params.put("client_id", clientId!!)
                Log.e("params=", "removeService: $params" + "")
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", "application/x-www-form-urlencoded")
                headers.put("authorization", "YOUR_API_KEY")
                return headers
            }
        }
        stringRequest.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

}
