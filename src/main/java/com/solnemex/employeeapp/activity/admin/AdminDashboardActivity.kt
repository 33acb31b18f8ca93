/*
 * Shows the admin dashboard as a grid of six tiles and opens a different admin screen for each
 * tile. onCreate sets up the toolbar, fills arrayList in a fixed order, hands the list to
 * AdminDashboardAdapter and attaches a click listener to the same GridView that picks the target
 * screen from the tapped position. The toolbar's navigation icon leaves for DrawerActivity and
 * closes this screen.
 */
package com.solnemex.employeeapp.activity.admin

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.activity.DrawerActivity
import com.solnemex.employeeapp.adapter.AdminDashboardAdapter
import com.solnemex.employeeapp.model.AdminDashboardModel

class AdminDashboardActivity : AppCompatActivity() {
    /**
     * The order of entries added to this list is what the click handler's position checks depend
     * on, so inserting or reordering a tile changes which screen each tile opens.
     */
    var arrayList = ArrayList<AdminDashboardModel>()

    var adapter: AdminDashboardAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin)

        setToolbar()

        // Each entry's index is its grid position: Facility is 0, Notice 1, Poll 2, Employee 3,
        // Event 4 and Material 5.
        arrayList.add(AdminDashboardModel("Facility", R.drawable.facilities, "Add Facility"))
        arrayList.add(AdminDashboardModel("Notice", R.drawable.notice, "Add Notice"))
        arrayList.add(AdminDashboardModel("Poll", R.drawable.polling, "Add Poll"))
        arrayList.add(AdminDashboardModel("Employee", R.drawable.employee, "Register Employee"))
        arrayList.add(AdminDashboardModel("Event", R.drawable.event1, "Add Event"))
        arrayList.add(AdminDashboardModel("Material", R.drawable.material, "Add Material"))

        adapter = AdminDashboardAdapter(arrayList, this)
        val gridView = findViewById<GridView>(R.id.gridViewData)
        gridView.adapter = adapter
        val gridViewClick = findViewById<GridView>(R.id.gridViewData)
        gridViewClick.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Positions are matched by index into arrayList. For example, tapping the fourth
                // tile gives position 3 (Employee), which opens ViewEmployeeActivity. Position 5
                // (Material) only shows a toast, and any other position does nothing.
                if (position == 0) {
                    val intent = Intent(this@AdminDashboardActivity, AdminConfigureFacilityActivity::class.java)
                    startActivity(intent)
                } else if (position == 1) {
                    val intent = Intent(this@AdminDashboardActivity, AdminViewNoticeActivity::class.java)
                    startActivity(intent)
                } else if (position == 2) {
                    val intent = Intent(this@AdminDashboardActivity, AdminViewPollActivity::class.java)
                    startActivity(intent)
                } else if (position == 3) {
                    val intent = Intent(this@AdminDashboardActivity, ViewEmployeeActivity::class.java)
                    startActivity(intent)
                } else if (position == 4) {
                    val intent = Intent(this@AdminDashboardActivity, AdminAddEventActivity::class.java)
                    startActivity(intent)
                } else if (position == 5) {
                    Toast.makeText(applicationContext, "Coming soon...", Toast.LENGTH_LONG).show()
                }
            }
        }


    }

    /**
     * Installs the layout's toolbar as the action bar and titles it. The layout must contain
     * R.id.toolbar and R.id.toolText, or the lookups and the !! on supportActionBar throw.
     */
    fun setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val toolText = findViewById<TextView>(R.id.toolText)

        toolText.text = getString(R.string.str_adm_dash)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)


        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val intent = Intent(this@AdminDashboardActivity, DrawerActivity::class.java)
                // The flags and the finish() call make DrawerActivity take over from the dashboard
                // rather than being stacked above it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
        })

    }

}
