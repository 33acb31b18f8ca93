/*
 * Shows and edits the profile of the employee whose keys are stored in the "employee" shared
 * preferences. On start it loads the profile and the department list from the server when online,
 * or fills the form from those preferences when offline. The spinner listener, the camera and
 * gallery results and the profile response write into activity fields (deptId, encodedImage,
 * emp_photo), which updateInfo later reads to build its request. All three requests are
 * form-encoded POSTs on the shared Volley queue with the same headers, and each reads a JSON body
 * whose "error" flag decides between success and showing the server message. An update is sent
 * only after the field checks pass, a connectivity check succeeds and the user answers Yes in a
 * confirmation dialog.
 */
package com.solnemex.employeeapp.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.Department
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.ImageZoom
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import kotlinx.android.synthetic.main.activity_user_profile.*

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class UserProfileActivity : AppCompatActivity() {

    /**
     * Request code for the camera intent; onActivityResult matches it to read the returned
     * thumbnail, while the gallery pick uses the literal 1.
     */
    private val CAMERA_REQUEST = 1888
    /**
     * Passed to requestPermissions in selectImage and checked again in onRequestPermissionsResult
     * to resume the camera launch.
     */
    private val MY_CAMERA_PERMISSION_CODE = 100

    /**
     * Photo value from the last profile response, loaded by Glide and shown by "View Full Image";
     * it stays null until a profile response has been parsed.
     */
    internal var emp_photo: String? = null
    /**
     * Base64 JPEG of the last captured or picked image, sent as the emp_photo parameter;
     * getProfileInfo and updateInfo's getParams set it to "No Photo" when no new image applies.
     */
    internal var encodedImage: String? = null
    internal var PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    var toast = CustomToast()
    /**
     * sr_no of the department picked in the spinner; null until the listener fires, in which case
     * updateInfo sends the stored deptid instead.
     */
    var deptId: String? = null

    /**
     * Backs the spinner adapter, so a spinner position is also an index into this list.
     */
    var deptList = ArrayList<Department>()

    /**
     * Name of the department whose sr_no equals the stored deptid, used to preselect the spinner.
     */
    internal var defaultDept: String? = null;
    internal var depat_id: String? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        setToolbar()

        // The profile and the department list are requested behind two separate connectivity
        // checks, so an offline start leaves the spinner empty as well as filling the form from
        // preferences.
        InternetCheck(InternetCheck.Consumer { internet ->
            if (internet!!) {
                getProfileInfo()
            } else {
                // Offline: fall back to the profile stored locally
                val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)

                // A missing key shows its literal default in the field, so a never-saved email
                // displays "number".
                ed_name.setText(sharedPreferences.getString("name", "name"))
                ed_id.setText(sharedPreferences.getString("empid", "id"))
                ed_number.setText(sharedPreferences.getString("mobile", "number"))
                ed_email.setText(sharedPreferences.getString("email", "number"))
                // Offline there is no photo value, so the bundled logo is shown and emp_photo
                // stays null.
                Glide.with(applicationContext).load(R.drawable.profile_logo).into(img_profile)
                Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_SHORT).show()
            }
        })


        InternetCheck(InternetCheck.Consumer { internet ->
            if (internet!!) {
                getDepartmentList()
            }
        })

        if (spinnerDepartment != null) {
            spinnerDepartment.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, l: Long) {
                    // The position indexes deptList directly; this holds because getDepartmentList
                    // builds the adapter from this same list. The setSelection call after loading
                    // can also fire this listener, which sets deptId to the preselected
                    // department.
                    val department = deptList[position]
                    Log.e("eData", department.deptId)
                    deptId = department.deptId!!
                    Log.e("selectedSpinnerId", deptId)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            })
        }

        // Tapping the photo opens the chooser for camera, gallery or full-size view.
        img_profile.setOnClickListener(View.OnClickListener {
            selectImage()
        })

        btn_update.setOnClickListener(View.OnClickListener {
            // Checks run in the order name, id, email; the first empty one shows its toast and
            // stops. Mobile is not checked because updateInfo falls back to the stored number.
            if (TextUtils.isEmpty(ed_name.text.toString().trim())) {
                toast.showToast(this@UserProfileActivity, "Name is required")
            } else if (TextUtils.isEmpty(ed_id.text.toString().trim())) {
                toast.showToast(this@UserProfileActivity, "Employee id is required")
            } else if (TextUtils.isEmpty(ed_email.text.toString().trim())) {
                toast.showToast(this@UserProfileActivity, "Email is required")
            } else {
                InternetCheck(InternetCheck.Consumer { internet ->
                    if (internet!!) {
                        // Not cancelable, so only Yes or No closes the dialog, and updateInfo runs
                        // only on Yes.
                        var alertBuilder = android.app.AlertDialog.Builder(this@UserProfileActivity)
                        alertBuilder.setMessage(resources.getString(R.string.str_update))
                        alertBuilder.setCancelable(false)
                        alertBuilder.setPositiveButton("Yes"
                        ) { dialog, which -> updateInfo() }

                        alertBuilder.setNegativeButton("No") { dialog, which -> dialog.cancel() }

                        val alertDialog = alertBuilder.create()
                        alertDialog.show()
                    } else {
                        Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_SHORT).show()
                    }
                })

            }
        })
    }


    /**
     * Compares myString with each item's toString() ignoring case and returns the first matching
     * position; with no match or an empty spinner it returns 0. For items reading "Sales" and
     * "HR", "hr" gives 1.
     */
    private fun getIndex(spinner: Spinner, myString: String): Int {
        for (i in 0 until spinner.getCount()) {
            if (spinner.getItemAtPosition(i).toString().equals(myString, ignoreCase = true)) {
                return i
            }
        }
        return 0
    }

    /**
     * Posts client and employee ids, rebuilds deptList from the "tasks" array and sets it as the
     * spinner adapter, preselecting the department that matches the stored deptid.
     */
    private fun getDepartmentList() {
        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val empId = sharedPreferences.getString("empid", "empid")

        // Read when this method runs; each sr_no in the response is compared with it to find the
        // default department.
        val dept_id = sharedPreferences.getString("deptid", "deptid")
        Log.d("Response", "deptId: $dept_id")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getDepartment_list, object : Response.Listener<String> {
            override fun onResponse(s: String) {

                Log.d("Response", "getDeptDetails: $s")
                try {
                    val jsonObject = JSONObject(s)
                    val error = jsonObject.getBoolean("error")
                    if (!error) {
                        val task = jsonObject.getJSONArray("tasks")
                        // An empty array leaves deptList and the current adapter unchanged.
                        if (task.length() > 0) {
                            // Cleared so that a repeated load replaces the list instead of
                            // appending duplicates.
                            deptList.clear()
                            for (i in 0 until task.length()) {

                                val deptObject = task.getJSONObject(i)
                                val deptName = deptObject.getString("dept_name")
                                val srNo = deptObject.getString("sr_no")

                                deptList.add(Department(srNo, deptName))

                                // If several entries share the stored sr_no, the last one read
                                // wins.
                                if (dept_id == srNo) {
                                    defaultDept = deptName
                                }
                            }
                            // The spinner shows each Department through its toString(), which is
                            // also what getIndex compares.
                            val dataAdapter = ArrayAdapter(this@UserProfileActivity, android.R.layout.simple_spinner_item, deptList)
                            spinnerDepartment.setAdapter(dataAdapter)
                            // defaultDept holds the name matched from sr_no in this or an earlier
                            // response; with none matched getIndex gives 0, the first department.
                            spinnerDepartment.setSelection(getIndex(spinnerDepartment, defaultDept ?: ""))
                        }
                    }


                } catch (e: JSONException) {
                    // A malformed body is only logged; the spinner keeps whatever it showed
                    // before.
                    e.printStackTrace()
                }


            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                //Creating parameters
                val params = HashMap<String, String>()

                // clientId and empId were read from preferences when getDepartmentList ran, not
                // when Volley builds the body.
                params.put("client_id", clientId!!)
                params.put("employee_id", empId!!)

                Log.e("getDeptDetails=", params.toString())
                return params
            }

            // The same two headers are sent by all three requests in this activity.
            override fun getHeaders(): Map<String, String> {
                var headers = HashMap<String, String>()
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("authorization", "YOUR_API_KEY");
                return headers
            }

        }

        //Adding request to the queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }

    /**
     * Posts client id and stored email, fills the form from the "tasks" entries, saves the
     * returned department id and loads the photo; a progress dialog covers the request until the
     * response or error arrives.
     */
    private fun getProfileInfo() {
        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        val emailId = sharedPreferences.getString("email", "email")

        val cShowProgress = CShowProgress.getInstance()
        cShowProgress.showProgress(this@UserProfileActivity, "Loading..")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getEmployeeProfile, object : Response.Listener<String> {
            override fun onResponse(s: String) {

                Log.e("UpdateInfoResp", "getProfile$s")
                try {
                    val jsonObject = JSONObject(s)
                    // Hidden right after parsing succeeds; if parsing throws, the catch block
                    // hides it instead, so each path closes the dialog.
                    CShowProgress.getInstance().hideProgress()
                    val error = jsonObject.getBoolean("error")
                    if (!error) {
                        val task = jsonObject.getJSONArray("tasks")
                        if (task.length() > 0) {
                            // Every entry overwrites the same fields, so with several entries the
                            // form shows the last one.
                            for (i in 0 until task.length()) {
                                val profileObject = task.getJSONObject(i)
                                val empName = profileObject.getString("emp_name")
                                val empMobile = profileObject.getString("emp_mobile")
                                val empEmail = profileObject.getString("emp_email")
                                val empId = profileObject.getString("emp_id")
                                val deptId = profileObject.getString("dept_id")
                                // These values are discarded, but getString throws JSONException
                                // when a key is missing, so the response must carry both keys.
                                profileObject.getString("client_id")
                                profileObject.getString("dept_name")
                                emp_photo = profileObject.getString("emp_photo")


                                ed_name.setText(empName)
                                ed_id.setText(empId)
                                ed_number.setText(empMobile)
                                ed_email.setText(empEmail)

                                // Storing the department lets updateInfo fall back to it and lets
                                // the next department load preselect it; apply() writes in the
                                // background.
                                val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
                                val editor = sharedPreferences.edit()
                                editor.putString("deptid", deptId)
                                editor.apply()


                                // isEmpty is true for both null and "", so only a non-empty value
                                // is loaded, with the logo as placeholder and as error image.
                                if (!TextUtils.isEmpty(emp_photo)) {
                                    Glide.with(applicationContext).load(emp_photo).apply(RequestOptions()
                                            .placeholder(R.drawable.profile_logo)
                                            .error(R.drawable.profile_logo)
                                            .circleCrop()
                                            .dontAnimate()
                                            .dontTransform())
                                            .into(img_profile)
                                    // A later camera or gallery result overwrites this; without
                                    // one, the update sends "No Photo", as it also does when the
                                    // field is empty.
                                    encodedImage = "No Photo"
                                    Log.e("encodedImage", "abc=$encodedImage")

                                } else {
                                    Glide.with(applicationContext).load(R.drawable.profile_logo).into(img_profile)
                                }
                            }
                        }
                    } else {
                        // With "error" true the server message is shown and the form keeps its
                        // current text.
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    CShowProgress.getInstance().hideProgress()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }


            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                val cShowProgress = CShowProgress.getInstance()
                cShowProgress.hideProgress()
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                //Creating parameters
                val params = HashMap<String, String>()
                params.put("client_id", (clientId!!))
                params.put("email", (emailId!!))
                Log.e("UpdateInfoResp", "ParamsGetPro: $params")


                return params
            }

            override fun getHeaders(): Map<String, String> {
                var headers = HashMap<String, String>()
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("authorization", "YOUR_API_KEY");
                return headers
            }

        }

        // Timeout 0 ms, one retry, backoff multiplier 1.0. If the queue uses Volley's HurlStack,
        // the 0 becomes the connection and read timeout, which HttpURLConnection treats as waiting
        // without limit.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(0, 1, 1.0f))
        //Adding request to the queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }


    /**
     * Below API 23 or with a null context it returns true without checking; otherwise it returns
     * false at the first permission not granted, and true for an empty list.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= 23 && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * Collects the form values, falling back to preferences for empty name and mobile, and posts
     * them with the stored ids, the chosen department and the encoded image. On success it saves
     * the department locally.
     */
    internal fun updateInfo() {
        var name: String?
        var number:String?
        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = sharedPreferences.getString("clientid", "clientid")
        // A missing empid key sends the literal default "clientid" as emp_id.
        val emId = sharedPreferences.getString("empid", "clientid")

        // Empty fields fall back to the locally stored values
        if (TextUtils.isEmpty(ed_number.text.toString().trim()))
            // Example: a blank mobile field with "mobile" stored as 5550100 sends 5550100.
            number = sharedPreferences.getString("mobile", "clientid")
        else
            number = ed_number.text.toString().trim()

        if (TextUtils.isEmpty(ed_name.text.toString().trim()))
            name = sharedPreferences.getString("name", "clientid")
        else
            name = ed_name.text.toString().trim()

        // With no department picked (the list did not load or came back empty) the stored one is
        // kept.
        val dept = deptId ?: sharedPreferences.getString("deptid", "")


        // The progress dialog is hidden in the response handler, in its JSONException branch and
        // in the error listener.
        val cShowProgress = CShowProgress.getInstance()
        cShowProgress.showProgress(this@UserProfileActivity, "Loading..")
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_updateEmployeeInfo, object : Response.Listener<String> {
            override fun onResponse(s: String) {
                Log.e("UpdateInfoResp", "Update: $s")
                try {
                    val jsonObject = JSONObject(s)
                    CShowProgress.getInstance().hideProgress()
                    val error = jsonObject.getBoolean("error")
                    if (!error) {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()

                        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)

                        val editor = sharedPreferences.edit()
                        // This persists the department just sent. commit() writes synchronously on
                        // the main thread, unlike apply() in getProfileInfo.
                        editor.putString("deptid", dept)
                        editor.commit()
                    } else {
                        // A refused update leaves the stored deptid as it was.
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    CShowProgress.getInstance().hideProgress()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }


            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(volleyError: VolleyError) {
                val cShowProgress = CShowProgress.getInstance()
                cShowProgress.hideProgress()
                Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
            }
        }) {
            // Volley calls this when it builds the body, so ed_email and encodedImage are read at
            // send time, while name, number and dept were fixed when updateInfo ran.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                //Creating parameters
                val params = HashMap<String, String>()
                // isEmpty also covers null, so a start without any image or profile photo still
                // sends "No Photo" and the !! below does not throw.
                if (TextUtils.isEmpty(encodedImage)) {
                    encodedImage = "No Photo"
                }

                params.put("emp_name", name!!)
                params.put("emp_mobile", number!!)
                params.put("emp_email", ed_email.text.toString().trim())
                params.put("emp_id", emId!!)
                // deptId comes only from the spinner listener; without a selection the stored
                // department is sent.
                params.put("dept_id", dept!!)
                params.put("emp_photo", encodedImage!!)
                params.put("client_id", clientId)
                Log.e("UpdateInfoResp", "paramsUpdate: " + params)

                return params
            }

            override fun getHeaders(): Map<String, String> {
                var headers = HashMap<String, String>()
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("authorization", "YOUR_API_KEY");
                return headers
            }

        }

        // Same retry policy as the profile request: one retry, timeout 0.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(0, 1, 1.0f))

        //Adding request to the queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Options are matched by their text, so renaming an entry in the array also requires changing
     * the matching branch below.
     */
    private fun selectImage() {
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "View Full Image", "Cancel")
        val builder = AlertDialog.Builder(this@UserProfileActivity)
        builder.setTitle(resources.getString(R.string.str_attach_photo))
        builder.setItems(options) { dialog, item ->
            if (options[item] == "Take Photo") {

                if (Build.VERSION.SDK_INT >= 23) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals 0
                    // only when both are granted; one denied gives -1 and both denied give -2, and
                    // either case triggers the request.
                    if (checkSelfPermission(Manifest.permission.CAMERA) + checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The camera is launched later from onRequestPermissionsResult if both
                        // permissions are granted.
                        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_CAMERA_PERMISSION_CODE)
                    } else {
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(cameraIntent, CAMERA_REQUEST)
                    }
                } else {
                    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    startActivityForResult(cameraIntent, CAMERA_REQUEST)

                }
            } else if (options[item] == "Choose from Gallery") {
                // Request code 1 routes the picked image to the matching branch of
                // onActivityResult.
                val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pickPhoto, 1)
            } else if (options[item] == "View Full Image") {
                val imageZoom = ImageZoom.getInstance()
                // emp_photo is set only by a successful profile response; until then this option
                // shows nothing.
                if (emp_photo != null) imageZoom.showZoomDialog(this@UserProfileActivity, emp_photo!!)
            } else if (options[item] == "Cancel") {
                // Tapping an item already closes the list dialog; this dismiss is the explicit
                // path for Cancel.
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Each handled branch shows the new image and replaces encodedImage with its JPEG in Base64; a
     * cancelled result leaves both as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            // The camera intent has no output URI, so the result is the small thumbnail in the
            // "data" extra; the !! throws if the intent or its extras are missing.
            val photo = data!!.extras!!.get("data") as Bitmap
            if (photo != null) {
                img_profile.setImageBitmap(photo)
            } else {
                img_profile.setImageDrawable(resources.getDrawable(R.drawable.profile_logo))
            }
            // JPEG at quality 60, then Base64.DEFAULT, which wraps the text with line breaks every
            // 76 characters.
            val baos = ByteArrayOutputStream()
            photo.compress(Bitmap.CompressFormat.JPEG, 60, baos)
            val b = baos.toByteArray()
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT)


        } else if (requestCode == 0) {

            if (resultCode == Activity.RESULT_OK) {
                val selectedImage = data!!.data
                val bitmap: Bitmap?
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
                    if (bitmap != null) {
                        img_profile.setImageBitmap(bitmap)
                    } else {
                        img_profile.setImageDrawable(resources.getDrawable(R.drawable.profile_logo))
                    }
                    val baos = ByteArrayOutputStream()
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, 60, baos)
                    val b = baos.toByteArray()
                    encodedImage = Base64.encodeToString(b, Base64.DEFAULT)

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

        } else if (requestCode == 1) {
            // Gallery result: getBitmap decodes the full image through the content resolver; on
            // IOException only the stack trace is printed and encodedImage keeps its previous
            // value.
            if (resultCode == Activity.RESULT_OK) {
                val selectedImage = data!!.data
                val bitmap: Bitmap?
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
                    if (bitmap != null) {
                        img_profile.setImageBitmap(bitmap)
                    } else {
                        // In this branch the fallback image is the launcher icon rather than the
                        // profile logo.
                        img_profile.setImageDrawable(resources.getDrawable(R.mipmap.ic_launcher))
                    }
                    val baos = ByteArrayOutputStream()
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, 60, baos)
                    val b = baos.toByteArray()
                    encodedImage = Base64.encodeToString(b, Base64.DEFAULT)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // The indexes follow the array passed to requestPermissions in selectImage: 0 is
            // CAMERA and 1 is WRITE_EXTERNAL_STORAGE.
            val WriteStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED
            val CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
            // Both must be granted to launch the camera; otherwise only a toast is shown and the
            // user must tap the photo again.
            if (WriteStorage && CameraPermission) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show()
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(cameraIntent, CAMERA_REQUEST)
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The up arrow and the navigation click listener both lead to finish(), returning to the
     * previous screen.
     */
    fun setToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        val tvTitle = findViewById<View>(R.id.toolText) as TextView
        tvTitle.text = getString(R.string.profile)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(View.OnClickListener {
            finish()
        })
    }
}
