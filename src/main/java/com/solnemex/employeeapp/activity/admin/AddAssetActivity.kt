/*
 * Lets a user enter asset details, attach one photo from the camera or the gallery, and post the
 * data to a server with Volley. A photo result is shown in the preview frame and also stored as a
 * Base64 JPEG string in selectedImageGallery, which holds the sentinel "No Photo" until a photo
 * arrives or after the remove button is tapped. The camera path may first go through a runtime
 * permission request, whose callback then launches the camera itself. Validation checks the name,
 * then the tag, then connectivity. addAsset reads the client and email from the "employee"
 * preferences and sends them with the photo string as form fields, keeping a progress dialog up
 * until a response or error arrives.
 */
package com.solnemex.employeeapp.activity.admin

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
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
import com.solnemex.employeeapp.utils.MyDialog
import com.solnemex.employeeapp.utils.VolleySingleton

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_add_asset.*

import org.json.JSONException
import org.json.JSONObject

class AddAssetActivity : AppCompatActivity() {

    var toast = CustomToast()

    var myListener: MyDialog.myOnClickListener? = null
    /**
     * Sentinel sent as the "photo" form field when no image is attached; image results replace it
     * with Base64 text and the remove button restores it.
     */
    internal var selectedImageGallery: String = "No Photo"

    /**
     * Request code for camera captures; gallery picks use the literal 1 instead, so
     * onActivityResult tells the two apart by these numbers.
     */
    private val CAMERA_REQUEST = 1888
    private val MY_CAMERA_PERMISSION_CODE = 100

    /**
     * Assigned in onCreate, so addAsset must not run before onCreate or the lateinit access
     * throws.
     */
    internal lateinit var cShowProgress: CShowProgress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_asset)

        setToolbar()

        cShowProgress =  CShowProgress.getInstance()

        myListener = object : MyDialog.myOnClickListener {
            override fun onButtonClick() {
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of
                // this activity in the task before it is delivered.
                val intent = Intent(this@AddAssetActivity, AddAssetActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        }
        llSelectPhoto.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                selectImage()
            }
        })

        btnPost.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                validation()
            }
        })
        removeImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Hides the preview, clears the bitmap and resets the sentinel, so a later post
                // sends "No Photo" rather than the removed image.
                var image_layout : FrameLayout = findViewById(R.id.image_layout)
                image_layout.visibility =View.GONE
                listDocs.setImageBitmap(null)
                selectedImageGallery = "No Photo"
            }
        })
    }

    fun setToolbar(){
        setSupportActionBar(toolbar)
        var toolText: TextView = findViewById(R.id.toolText)
        toolText.text = getString(R.string.add_asset)
        // The action bar is non-null here because setSupportActionBar ran just above, which makes
        // the !! safe in this order.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // The up arrow finishes this screen instead of navigating to a declared parent.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun validation(){
        // With a safe call on a null view, toString() yields the text "null", which is not empty
        // and so passes the checks below.
        var assetName = asset_name?.text.toString()
        var assetTag = asset_tag?.text.toString()
        var assetCategory = asset_category?.text.toString()
        var assetSerialNo = asset_serial_no?.text.toString()


        // The name is checked before the tag, so a form missing both shows only the name message
        // and returns.
        if (TextUtils.isEmpty(assetName)) {
            toast.showToast(this,"Asset name is required.")
            return
        } else if (TextUtils.isEmpty(assetTag)) {
            toast.showToast(this,"Asset tag is required.")
            return
        }else{
            // The result arrives in a callback; internet!! throws if the checker passes null.
            InternetCheck(object : InternetCheck.Consumer {
                override fun accept(internet: Boolean?) {
                    if (internet!!) {
                        Log.e("go ","ahead")
                    } else {
                        Toast.makeText(applicationContext, resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    /**
     * sub, des and emp are sent as the "subject", "Description" and "employee_id" fields; the
     * other fields come from preferences, the photo field and a random number.
     */
    private fun addAsset(sub: String, des: String, emp: String) {
        val sp = getSharedPreferences("employee", Context.MODE_PRIVATE)
        // When a key is absent, the default strings "clientid" and "email" are sent literally.
        val clientid = sp.getString("clientid", "clientid")
        val email = sp.getString("email", "email")
        // Math.random() is in [0, 1), so after scaling and rounding the id is 0 to 9999; for
        // example 0.42315 × 9999 = 4231.08 rounds to 4231.
        var rn = Math.random()
        rn *= 9999
        val iNotification = Math.round(rn).toInt()

        // Each outcome (parsed response, JSON failure, Volley error) hides this dialog again.
        cShowProgress.showProgress(this,"Loading...")

        val stringRequest : StringRequest = object : StringRequest(Request.Method.POST, Config.URL_createNotice, Response.Listener { response ->
            Log.e("responseNotice", response)

            try {
                val obj = JSONObject(response)
                cShowProgress.hideProgress()
                // A missing "error" or "message" key throws JSONException, which the catch below
                // turns into a long toast.
                if (!obj.getBoolean("error")) {
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(applicationContext, obj.getString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                cShowProgress.hideProgress()
                Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
            }
        },
                Response.ErrorListener { volleyError ->
                    cShowProgress.hideProgress()
                    Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
                }) {
            // Volley calls this when it builds the request body, so selectedImageGallery is read
            // at send time, not when addAsset is called.
            override fun getParams(): MutableMap<String, String> {
                var params = HashMap<String, String>()
                params.put("subject",sub)
                params.put("Description",des)
                params.put("photo", selectedImageGallery)
                params.put("client_id",clientid!!)
                params.put("employee_id",emp)
                params.put("createdByEmail",email!!)
                params.put("notification_id",iNotification.toString())
                Log.e("addAsset=",params.toString())
                return params
            }
            // The Content-Type here matches the form-encoded body that StringRequest builds from
            // getParams.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_AUTH_KEY"
                return params
            }
        }
        // The second and third arguments allow one retry with a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(0, 1, 1.0f))  // 0 means never time out
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    fun selectImage(){
        val options = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.str_attach_photo))
        // Items are matched by their label text, so renaming an option in the array without
        // changing these comparisons makes it do nothing.
        builder.setItems(options) { dialog, item ->
            if (options[item] == "Take Photo") {
                // Runtime permissions exist only from API 23; older versions grant them at
                // install, so the camera opens at once.
                if (Build.VERSION.SDK_INT >= 23) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
                    // GRANTED only when both are granted; for example 0 + (-1) = -1 triggers the
                    // request.
                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            + checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The camera is not opened here; onRequestPermissionsResult opens it once
                        // both permissions come back granted.
                        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_CAMERA_PERMISSION_CODE)
                    }else{
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(cameraIntent, CAMERA_REQUEST)
                    }
                }else{
                    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    startActivityForResult(cameraIntent, CAMERA_REQUEST)
                }
            } else if (options[item] == "Choose from Gallery") {
                val pickPhoto = Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                // Code 1 is handled by the last branch of onActivityResult.
                startActivityForResult(pickPhoto, 1)
            } else if (options[item] == "Cancel") {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Result indexes follow the order of the requested array: 0 is CAMERA, 1 is
     * WRITE_EXTERNAL_STORAGE.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            var storageGranted =false
            var cameraGranted =false
            // an interrupted request delivers empty results
            if (grantResults.size > 1 && grantResults[1]==PackageManager.PERMISSION_GRANTED){
                 storageGranted=true
            }
            if (grantResults.size > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                 cameraGranted=true
            }
            // A partial grant counts as a denial, so the camera opens only when both flags are
            // true.
            if (storageGranted && cameraGranted) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show()
                var cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(cameraIntent, CAMERA_REQUEST)
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Dispatches on request code: CAMERA_REQUEST for captures, 0 and 1 for URI results; results
     * other than RESULT_OK leave the photo state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // Match the request 'pic id with requestCode
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // BitMap is data structure of image file
            // which stor the image in memory
            val extras: Bundle = imageReturnedIntent!!.extras!!
            // Without EXTRA_OUTPUT on the capture intent, the camera returns only a small
            // thumbnail Bitmap under the "data" extra.
            val photo: Bitmap = extras.get("data") as Bitmap
            var image_layout : FrameLayout = findViewById(R.id.image_layout)
            image_layout.visibility = View.VISIBLE
            listDocs.setImageBitmap(photo)
            val bos = ByteArrayOutputStream()
            // JPEG quality 60. Base64.DEFAULT wraps lines every 76 characters.
            photo.compress(Bitmap.CompressFormat.JPEG, 60, bos)
            val image = bos.toByteArray()
            val encImage: String = Base64.encodeToString(image, Base64.DEFAULT)
            // From here on, getParams sends this Base64 text as the photo field.
            selectedImageGallery = encImage
        } else if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns a content URI; the !! throws if the result intent is null.
                var selectedImage: Uri? = imageReturnedIntent!!.data
                var image_layout : FrameLayout = findViewById(R.id.image_layout)
                image_layout.visibility = View.VISIBLE
                listDocs.setImageURI(selectedImage)
                try {
                    //Getting the Bitmap from Gallery
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, selectedImage)
                    val bos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos)
                    val image = bos.toByteArray()
                    val encImage: String = Base64.encodeToString(image, Base64.DEFAULT)
                    selectedImageGallery = encImage
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The preview is set from the URI before decoding, so if decoding fails it still
                // shows the image while the photo field keeps its previous value.
                val uri: Uri? = imageReturnedIntent!!.data
                var image_layout : FrameLayout = findViewById(R.id.image_layout)
                image_layout.visibility = View.VISIBLE
                listDocs.setImageURI(uri)
                try {
                    // getBitmap decodes the full-size image, unlike the camera thumbnail, before
                    // it is recompressed at the same JPEG quality.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    val bos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos)
                    val image = bos.toByteArray()
                    val encImage: String = Base64.encodeToString(image, Base64.DEFAULT)
                    selectedImageGallery = encImage
                } catch (e: IOException) {
                    // The error is only logged; no toast is shown and selectedImageGallery is not
                    // reset.
                    e.printStackTrace()
                }
            }
        }
    }
}
