/*
 * Shows a dashboard grid of feature tiles plus a navigation drawer whose header shows the
 * signed-in employee. onCreate builds the tile list from the login type stored in the "employee"
 * shared preferences, binds it to the grid and maps each grid position to a screen, so the order
 * tiles are added must match the position branches. onResume refreshes the drawer header, fetching
 * the profile through getProfileInfo when the InternetCheck callback receives true and otherwise
 * using cached preference values. Drawer menu items open the profile or password screens or, after
 * a confirmation dialog, clear the session and return to login.
 */
package com.solnemex.employeeapp.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.activity.admin.AdminDashboardActivity
import com.solnemex.employeeapp.adapter.DashboardAdapter
import com.solnemex.employeeapp.model.DashboardData
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_drawer.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own drawer item listener; setNavigationDrawer registers this instance with the
 * NavigationView, which is what routes menu taps to onNavigationItemSelected.
 */
class DrawerActivity : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds the tiles in display order; an item's index here is the grid position the click
     * listener below switches on.
     */
    var arrayList = ArrayList<DashboardData>()
    var adapter: DashboardAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawer)

        setToolbar()
        setNavigationDrawer()
        // Only header view 0 is used, here and in the header-filling code, so the header layout
        // must hold the profile image, name and email views.
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val headerView = navigationView.getHeaderView(0)
        val iconImg = headerView.findViewById(R.id.img_profile1) as ImageView
        iconImg.setOnClickListener {
            val intent = Intent(this, UserProfileActivity::class.java)
            startActivity(intent)
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.closeDrawer(GravityCompat.START)
        }
        // A missing "logintype" key yields the default "logintype", which is not "1", so such
        // users get the list without the Admin tile.
        val empSession = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val loginType: String = empSession.getString("logintype", "logintype")
        // Login type "1" gets eight tiles with Admin last at index 7; every other value gets only
        // the first seven, so position 7 can be clicked only by type "1" users.
        if (loginType == "1") {
            arrayList.add(DashboardData("Visitor", R.drawable.visitor, "Visitor's Details"))
            arrayList.add(DashboardData("Notice", R.drawable.notice, "View Notice"))
            arrayList.add(DashboardData("Facility", R.drawable.meeting, "Book Facility"))
            arrayList.add(DashboardData("Configure Facility", R.drawable.facilities, "Configure Facility"))
            arrayList.add(DashboardData("Material", R.drawable.material, "In/Out"))
            arrayList.add(DashboardData("Poll", R.drawable.polling, "Participate In Poll"))
            arrayList.add(DashboardData("Event", R.drawable.event1, "Event Details"))
            arrayList.add(DashboardData("Admin", R.drawable.admin, "All Access"))

        }else{
            arrayList.add(DashboardData("Visitor", R.drawable.visitor, "Visitor's Details"))
            arrayList.add(DashboardData("Notice", R.drawable.notice, "View Notice"))
            arrayList.add(DashboardData("Facility", R.drawable.meeting, "Book Facility"))
            arrayList.add(DashboardData("Configure Facility", R.drawable.facilities, "Configure Facility"))
            arrayList.add(DashboardData("Material", R.drawable.material, "In/Out"))
            arrayList.add(DashboardData("Poll", R.drawable.polling, "Participate In Poll"))
            arrayList.add(DashboardData("Event", R.drawable.event1, "Event Details"))
        }

        // The adapter is built once with the finished list; later changes to arrayList would need
        // the adapter to be notified.
        adapter = DashboardAdapter(arrayList, this)
        gridViewData.adapter = adapter
        // set item onclick on grid

        gridViewData.setOnItemClickListener { parent, view, position, id ->
            when (position) {
                // Each branch is tied to a list index, e.g. 2 is "Facility" and opens
                // BookingActivity; reordering or inserting tiles above without updating these
                // numbers opens the wrong screen.
                0->{
                    val intent = Intent(this, ViewVisitorActivity::class.java)
                    startActivity(intent)
                }
                1->{
                    val intent = Intent(this, ViewNoticeActivity::class.java)
                    startActivity(intent)
                }
                2->{
                    val intent = Intent(this, BookingActivity::class.java)
                    startActivity(intent)
                }
                3->{
                    val intent = Intent(this, ConfigureFacilityActivity::class.java)
                    startActivity(intent)
                }
                4->{
                    // The Material tile at position 4 opens no screen and only shows a toast.
                    Toast.makeText(applicationContext,"Coming soon...",Toast.LENGTH_LONG).show()
                }
                5->{
                    val intent = Intent(this, ViewPoll::class.java)
                    startActivity(intent)
                }
                6->{
                    val intent = Intent(this, EventActivity::class.java)
                    startActivity(intent)
                }
                // Reachable only when the eight-tile list was built, since the seven-tile list has
                // no position 7.
                7->{
                    val intent = Intent(this, AdminDashboardActivity::class.java)
                    startActivity(intent)
                }
            }


        }
    }

    /**
     * The drawer is closed after every selection, including ids not matched below, and returning
     * true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_profile -> {
                val intent = Intent(this, UserProfileActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_changepass -> {
                val intent = Intent(this, ChangePasswordActivity::class.java)
                startActivity(intent)
            }

            R.id.nav_logout -> {
                // Logout is offered only when the connectivity callback passes true; internet!!
                // throws if it ever passes null.
                InternetCheck(object : InternetCheck.Consumer {
                    override fun accept(internet: Boolean?) {
                        if (internet!!) {
                            val builder = AlertDialog.Builder(this@DrawerActivity)
                            builder.setMessage(resources.getString(R.string.str_sure_logout))
                            // With cancelling disabled, the dialog can only be dismissed through
                            // Yes or No.
                            builder.setCancelable(false)
                            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        val empSession = getSharedPreferences("employee", Context.MODE_PRIVATE)

                                        // On commit, SharedPreferences applies clear() before the
                                        // put and remove calls on the same editor, so the file
                                        // ends up holding only loggedin=false; commit writes
                                        // synchronously before the login screen starts.
                                        val editor = empSession.edit()
                                        editor.putBoolean("loggedin", false)
                                        editor.remove("empid")
                                        editor.clear()
                                        editor.commit()
                                        val intent = Intent(applicationContext, LoginActivity::class.java)
                                        // These flags start login in a fresh task with the old
                                        // back stack cleared, so Back from login cannot return
                                        // here; finish() also ends this instance.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        startActivity(intent)
                                        finish()
                                    }
                                    DialogInterface.BUTTON_NEGATIVE -> {
                                        dialog.cancel()
                                    }
                                }
                            }
                            builder.setPositiveButton("Yes", dialogClickListener)
                            builder.setNegativeButton("No", dialogClickListener)
                            val alert = builder.create()
                            alert.show()
                        } else {
                            Toast.makeText(applicationContext, R.string.str_internet_msg, Toast.LENGTH_LONG).show()
                        }
                    }

                })

            }

        }

        // Runs right after selection, so for logout the drawer closes without waiting for the
        // dialog answer.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)

        return true
    }

    /**
     * Runs each time the activity returns to the foreground, so header changes made on the profile
     * screen appear on return.
     */
    override fun onResume() {
        super.onResume()
        val empSession = getSharedPreferences("employee", Context.MODE_PRIVATE)
        empSession.getString("name", "clientid")
        empSession.getString("email", "email")
        InternetCheck(object : InternetCheck.Consumer {
            override fun accept(internet: Boolean?) {
                if (internet!!) {
                    getProfileInfo()
                } else {
                    // Offline fallback fills the header from cached values, showing "name" and
                    // "number" when those keys are missing, with the bundled logo in place of a
                    // photo.
                    val empSession = getSharedPreferences("employee", Context.MODE_PRIVATE)
                    val navigationView = findViewById<NavigationView>(R.id.nav_view)
                    val headerView = navigationView.getHeaderView(0)
                    val tv_name = headerView.findViewById(R.id.tv_name1) as TextView
                    val tv_email = headerView.findViewById(R.id.tv_email1) as TextView
                    val iconImg = headerView.findViewById(R.id.img_profile1) as ImageView
                    tv_name.text = empSession.getString("name", "name")
                    tv_email.text = empSession.getString("email", "number")
                    Glide.with(applicationContext).load(R.drawable.profile_logo).into(iconImg)
                }
            }
        })
    }

    /**
     * Posts the stored client id and email to the profile endpoint and fills the drawer header
     * from the reply; called from onResume only when connectivity was reported.
     */
    private fun getProfileInfo() {
        val empSession = getSharedPreferences("employee", Context.MODE_PRIVATE)
        // Missing keys fall back to the literal defaults, so the request is still sent with those
        // values.
        val clientID = empSession.getString("clientid", "clientid")
        val email = empSession.getString("email", "email")
        val request = object : StringRequest(Request.Method.POST, Config.URL_getEmployeeProfile, Response.Listener<String> { response ->
            Log.e("UpdateInfoResp", response)
            try {
                val jsonObject = JSONObject(response)
                // The reply must be a JSON object with a boolean "error"; false means profile rows
                // are in "tasks", true means "message" is shown as a toast.
                if (!jsonObject.getBoolean("error")) {
                    val jsonArray = jsonObject.getJSONArray("tasks")
                    if (jsonArray.length() > 0) {
                        val jsonArraySize = jsonArray.length()
                        // Every row rewrites the same header views, so with several rows the last
                        // one is what stays visible.
                        for (i in 0 until jsonArraySize) {
                            val profileObject = jsonArray.getJSONObject(i)
                            val emp_name = profileObject.getString("emp_name")
                            // Unused reads still matter: a missing key throws JSONException, which
                            // ends the loop before the header is updated for that row.
                            profileObject.getString("emp_mobile")
                            val emp_email = profileObject.getString("emp_email")
                            profileObject.getString("emp_id")
                            profileObject.getString("dept_id")
                            profileObject.getString("client_id")
                            profileObject.getString("dept_name")
                            val encodedImage = profileObject.getString("emp_photo")
                            Log.e("encodedImage", "picDrawer=$encodedImage")
                            val navigationView = findViewById<NavigationView>(R.id.nav_view)
                            val headerView = navigationView.getHeaderView(0)
                            val tv_name = headerView.findViewById(R.id.tv_name1) as TextView
                            val tv_email = headerView.findViewById(R.id.tv_email1) as TextView
                            val iconImg = headerView.findViewById(R.id.img_profile1) as ImageView
                            tv_name.setText(emp_name)
                            tv_email.setText(emp_email)
                            // A non-empty "emp_photo" is handed to Picasso as the image source,
                            // scaled to 150x150; the empty callbacks mean a failed load leaves
                            // whatever image was shown before.
                            if (!TextUtils.isEmpty(encodedImage)) {
                                Picasso.with(applicationContext).load(encodedImage).resize(150, 150).into(iconImg, object : Callback {
                                    override fun onSuccess() {}
                                    override fun onError() {}
                                })
                            } else {
                                // An empty photo value shows the bundled default logo instead.
                                Glide.with(applicationContext).load(R.drawable.profile_logo).into(iconImg)
                            }
                        }
                    }
                } else {
                    Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                // Malformed JSON or a missing key is only logged; the user sees no message and the
                // header keeps its previous contents.
                e.printStackTrace()
            }
        }, Response.ErrorListener { volleyError -> Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show() }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                //Adding parameters
                params.put("client_id", clientID!!);
                params.put("email", email!!)


                Log.e("UpdateInfoResp", params.toString())
                return params
            }

            // Sets the form content type to match getParams, plus the authorization header the
            // endpoint receives with every profile request.
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["authorization"] = "YOUR_API_KEY"
                return params
            }
        }

        //Adding the string request to the queue
        request.retryPolicy = DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // The safe call means the request is silently not sent if no singleton instance is
        // returned; the retry policy set above allows one retry.
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    // header tool and function
    private fun setToolbar() {
        // The toolbar comes from the synthetic layout import; its text view is set to the app
        // name.
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.app_name)
    }

    /**
     * Links the toolbar's drawer toggle to the drawer layout; syncState sets the toggle icon to
     * match the drawer's current open or closed state.
     */
    private fun setNavigationDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val menuNav = findViewById<View>(R.id.toolbar) as Toolbar?
        val mDrawerToggle = ActionBarDrawerToggle(
                this, drawerLayout, menuNav, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(mDrawerToggle)
        mDrawerToggle.syncState()
        // Without this registration, drawer menu taps would never reach onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this)
    }

    /**
     * Back first closes an open drawer and only otherwise falls through to the default behaviour
     * of leaving the activity.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

}
