/*
 * Builds a screen where the user writes a notice and posts it to a server as form fields: a title,
 * a description, a notice type taken from a radio group, an optional employee chosen from a
 * spinner, and an optional photo. On creation it wires up the listeners and starts a POST that
 * fills the employee spinner. Camera or gallery results arrive in onActivityResult and are stored
 * as Base64 JPEG text in selectedImageGallery. The post button runs validation, then an internet
 * check, then createNotice. noticeType, employeeId and selectedImageGallery are shared state that
 * the request reads when it is built, and success opens the notice list and closes this screen.
 */
package com.solnemex.employeeapp.activity.admin

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.activity.ViewNoticeActivity
import com.solnemex.employeeapp.model.Employee
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDialog
import com.solnemex.employeeapp.utils.VolleySingleton

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_add_notice.*

import org.json.JSONException
import org.json.JSONObject

class AddNoticeActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate and used only by createNotice, which runs only after a button press, so
     * it is initialised before any use.
     */
    internal lateinit var cShowProgress: CShowProgress
    var myListener: MyDialog.myOnClickListener? = null
    /**
     * Holds the label text of the checked radio button, not its id; validation compares it with
     * "Individual", so the label wording decides which branch runs.
     */
    var noticeType: String? = null
    var toast = CustomToast()
    /**
     * Backs the spinner adapter directly, so changes to this list show up after
     * notifyDataSetChanged. Index 0 is always the placeholder with id "0".
     */
    var empList = ArrayList<Employee>()
    /**
     * Set from the spinner selection. The placeholder makes it "0", which validation treats as no
     * employee chosen.
     */
    var employeeId = ""
    /**
     * Holds either the sentinel "No Photo" or the Base64 JPEG of the chosen image, and is sent as
     * the "photo" field in either case.
     */
    internal var selectedImageGallery = "No Photo"
    /**
     * Request code for the camera intent; the gallery pick uses the literal 1, which
     * onActivityResult matches separately.
     */
    private val CAMERA_REQUEST = 1888
    private val MY_CAMERA_PERMISSION_CODE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_notice)

        // Starts the async employee fetch before the adapter is attached below; the response
        // arrives later on the main thread and refreshes the adapter that exists by then.
        setToolbar()
        getEmployeeList()
        cShowProgress = CShowProgress.getInstance()



        // Reads the label of the button that the layout checks by default, so noticeType has a
        // value before the user changes anything.
        val rg = findViewById<RadioGroup>(R.id.rdgType)
        val rbType = findViewById<RadioButton>(rg.checkedRadioButtonId)
        noticeType = rbType.text.toString()


        rg.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup?, checkedId: Int) {
                val rbType = findViewById<RadioButton>(rg.checkedRadioButtonId)
                noticeType = rbType.text.toString()
                // The employee spinner row is shown only for the individual type; for all members
                // it is hidden, but employeeId keeps whatever value it last held.
                when (checkedId) {
                    R.id.rbAllMember -> {
                        rlSpFlat.visibility = View.GONE
                    }
                    R.id.rbIndividual -> {
                        rlSpFlat.visibility = View.VISIBLE
                    }
                }
            }
        })



        // Adds the placeholder so the spinner has a "no choice" entry while the server list is
        // loading; getEmployeeList adds it again after clearing.
        empList.add(Employee("0", "Select Employee"))

        spinnerEmployee?.let {

            val adapter = ArrayAdapter<Employee>(this, android.R.layout.simple_spinner_item, empList)
            it.setAdapter(adapter)

            spinnerEmployee?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                    // position indexes empList directly, so position 0 gives the placeholder with
                    // id "0".
                    val eData = empList.get(position)
                    Log.e("eData", eData.empId)
                    employeeId = eData.empId!!

                }
                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }



        myListener = object : MyDialog.myOnClickListener {
            override fun onButtonClick() {
                val intent = Intent(this@AddNoticeActivity, ViewNoticeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        }

        llSelectPhoto.setOnClickListener {
            selectImage()
        }

        btnPost.setOnClickListener {
            validation()
        }


        // Clears the preview and puts back the "No Photo" sentinel, so a later post sends no image
        // data.
        removeImage.setOnClickListener {
            image_layout.visibility = View.GONE
            listDocs.setImageBitmap(null)
            selectedImageGallery = "No Photo"
        }

    }

    /**
     * Checks the title, then the description; for the individual type it also requires a real
     * employee. Only then does it check connectivity, and createNotice runs only when
     * InternetCheck reports true. Each failure shows a single toast and stops there.
     */
    private fun validation() {
        val sub = notice_title?.text.toString()
        val des = notice_detail?.text.toString()
        if (TextUtils.isEmpty(sub)) {
            toast.showToast(this, "Notice title is required.")
        } else if (TextUtils.isEmpty(des)) {
            toast.showToast(this, "Notice description is required.")
        } else if (noticeType == "Individual") {
            if (employeeId == "0") {
                toast.showToast(this, "Please select employee.")
            } else {
                InternetCheck(object : InternetCheck.Consumer {
                    override fun accept(internet: Boolean?) {
                        if (internet!!) {
                            createNotice(sub, des, employeeId)
                        } else {
                            Toast.makeText(applicationContext, resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        } else {
            // Any type other than "Individual" sends employeeId unchanged, whether that is "", "0"
            // or a previously picked id.
            InternetCheck(object : InternetCheck.Consumer {
                override fun accept(internet: Boolean?) {
                    if (internet!!) {
                        createNotice(sub, des, employeeId)
                    } else {
                        Toast.makeText(applicationContext, resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    /**
     * Posts the client id from preferences, where a missing key gives the literal "clientid". The
     * "tasks" array replaces the spinner contents only when "error" is false and the array is
     * non-empty; otherwise the list keeps only its placeholder.
     */
    private fun getEmployeeList() {

        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val client_id = sharedPreferences.getString("clientid", "clientid")


        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getEmployee_list,
                Response.Listener { response ->
                    try {
                        Log.e("response", response)
                        val jsonObject = JSONObject(response)

                        val error = jsonObject.getBoolean("error")

                        if (!error) {
                            val tasks = jsonObject.getJSONArray("tasks")
                            if (tasks.length() > 0) {
                                // Clearing and re-adding the placeholder keeps index 0 as id "0",
                                // so a later fetch does not leave duplicate entries. For example,
                                // two employees give a list of size 3.
                                empList.clear()
                                empList.add(Employee("0", "Select Employee"))
                                for (i in 0 until tasks.length()) {
                                    val postData = tasks.getJSONObject(i)
                                    val name = postData.getString("emp_name")
                                    val emp_id = postData.getString("emp_id")
                                    empList.add(Employee(emp_id, name))
                                }
                                (spinnerEmployee?.adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Toast.makeText(this@AddNoticeActivity.applicationContext, e.message, Toast.LENGTH_SHORT).show()
                    }

                },
                Response.ErrorListener { error -> Toast.makeText(this@AddNoticeActivity.applicationContext, error.message, Toast.LENGTH_SHORT).show() }) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = client_id!!
                Log.e("getEmployee_list=", params.toString())
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return headers
            }
        }

        // The request is queued only when the singleton exists; otherwise no fetch happens and no
        // message is shown.
        if (VolleySingleton.getInstance() != null)
            VolleySingleton.getInstance()!!.addToRequestQueue(stringRequest)

    }


    /**
     * Sends the notice with values read from preferences, where a missing key falls back to its
     * own key name. The progress dialog is shown before the request is queued and hidden in every
     * listener path: a parsed response, a JSON parse failure and a Volley error.
     */
    private fun createNotice(sub: String, des: String, emp: String) {

        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val client_id = sharedPreferences.getString("clientid", "clientid")
        val email = sharedPreferences.getString("email", "email")

        // Gives a value from 0 to 9999. For example, random 0.5 → 4999.5 → Math.round → 5000.
        val notification_id = Math.round(Math.random() * 9999).toInt()
        cShowProgress.showProgress(this, "Loading...")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_createNotice,
                Response.Listener { response ->
                    Log.e("responseNotice", response)
                    try {
                        val jsonObject = JSONObject(response)
                        // The dialog is hidden before "error" is read, so a response that fails on
                        // that read still reaches the catch, which hides it again.
                        cShowProgress.hideProgress()
                        val error = jsonObject.getBoolean("error")

                        if (!error) {
                            Toast.makeText(this@AddNoticeActivity.applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()

                            // On success it opens the admin notice list with the clear flags and
                            // finishes this screen, so Back does not return to the filled-in form.
                            val intent = Intent(this@AddNoticeActivity, AdminViewNoticeActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                            finish()
                        } else {
                            Toast.makeText(this@AddNoticeActivity.applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        cShowProgress.hideProgress()
                        Toast.makeText(this@AddNoticeActivity.applicationContext, e.message, Toast.LENGTH_LONG).show()
                    }

                },
                Response.ErrorListener { error ->
                    cShowProgress.hideProgress()
                    Toast.makeText(this@AddNoticeActivity.applicationContext, error.message, Toast.LENGTH_LONG).show()
                }) {

            // Volley calls this when it builds the request body, so noticeType and
            // selectedImageGallery are read at that moment, not when createNotice was called.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["subject"] = sub
                params["Description"] = des
                params["notice_type"] = noticeType!!
                params["photo"] = selectedImageGallery
                params["client_id"] = client_id!!
                params["employee_id"] = emp
                params["createdByEmail"] = email!!
                params["notification_id"] = notification_id.toString()
                Log.e("createNotice=", params.toString())
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return headers
            }
        }

        // Volley's default policy with a 10 s timeout, one retry and a multiplier of 1.0 gives the
        // retry a timeout of 10000 + 10000 × 1.0 = 20000 ms.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(10000, 1, 1.0f))
        if (VolleySingleton.getInstance() != null)

            VolleySingleton.getInstance()!!.addToRequestQueue(stringRequest)
    }


    /**
     * Must run after setContentView, because it uses the toolbar views from the layout. The
     * navigation arrow simply finishes the activity.
     */
    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.str_add_notice)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        toolbar.setNavigationOnClickListener { finish() }
    }



    fun selectImage() {

        // The click handler picks the branch by comparing the option text, so these strings and
        // the comparisons below must stay the same.
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.str_attach_photo))
        builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
            if (options[item] == "Take Photo") {

                if(Build.VERSION.SDK_INT >= 23 )
                {

                   // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only
                   // when both are granted. Examples: 0 + 0 = 0 opens the camera, while 0 + -1 =
                   // -1 asks for permission.
                   if(checkSelfPermission(Manifest.permission.CAMERA)+ checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                   {
                       // The order of this array sets the order of grantResults: index 0 is the
                       // camera and index 1 is storage.
                       requestPermissions(arrayOf(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_CAMERA_PERMISSION_CODE)
                   }
                    else{
                       val cameraIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE )
                       startActivityForResult(cameraIntent, CAMERA_REQUEST)

                   }}else{
                    val cameraIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE )
                    startActivityForResult(cameraIntent, CAMERA_REQUEST)

                }

            } else if (options[item] == "Choose from Gallery") {

                val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // Request code 1 is handled by the "1" branch in onActivityResult.
                startActivityForResult(i, 1)

            } else if (options[item] == "Cancel") {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    /**
     * The camera opens only if both permissions in the array requested by selectImage are granted;
     * any other result shows a denial toast and the user must pick Take Photo again.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // results are empty when the permission request was interrupted
            val writePermission =  grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED
                         val cameraAccepted = grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (cameraAccepted && writePermission) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show()
                val cameraIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE )
                startActivityForResult(cameraIntent, CAMERA_REQUEST)

            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show()
            }
        }
    }



    /**
     * Every image path ends the same way: show the preview, compress it to JPEG at quality 60,
     * encode it with Base64.DEFAULT (which adds line breaks) and store the text in
     * selectedImageGallery for the next post.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail Bitmap
            // under "data", so that thumbnail is what gets uploaded.
            val photo = imageReturnedIntent!!.extras!!.get("data") as Bitmap
            image_layout.visibility = View.VISIBLE
            listDocs.setImageBitmap(photo)
            val baos = ByteArrayOutputStream()
            photo.compress(Bitmap.CompressFormat.JPEG, 60, baos)
            val encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            selectedImageGallery = encoded
        }else {
            when (requestCode) {
                0 -> {
                    if (resultCode == RESULT_OK) {
                        val selectedImage = imageReturnedIntent!!.data
                        image_layout.visibility = View.VISIBLE
                        listDocs.setImageURI(selectedImage)
                        try {
                            var selectedImageBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImage)
                            val baos = ByteArrayOutputStream()
                            selectedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos)
                            val encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                            selectedImageGallery = encoded

                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
                // Handles the gallery pick from selectImage. If decoding throws IOException, the
                // preview still shows the URI, but selectedImageGallery keeps its earlier value.
                1 -> if (resultCode == RESULT_OK) {
                    val selectedImage = imageReturnedIntent!!.data
                    image_layout.visibility = View.VISIBLE
                    listDocs.setImageURI(selectedImage)
                    try {
                        // The full-size image from the content resolver is decoded and
                        // re-compressed, so a large photo gives a much longer Base64 string than a
                        // camera thumbnail.
                        var selectedImageBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImage)
                        val baos = ByteArrayOutputStream()
                        selectedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos)
                        val encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                        selectedImageGallery = encoded

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }

        }
    }

}
