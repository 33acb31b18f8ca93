/*
 * Shows the admin's facility settings as tabbed pages: a pager fed by AdminFacilityPagerAdapter,
 * with its tab strip linked to it. The caller can choose the first page through the
 * "viewpager_position" extra. Three floating buttons open the add screens: fabFacility and
 * fab_facility both open AdminAddFacilityActivity, and fab_service opens AdminAddServiceActivity.
 * The toolbar's back arrow opens the dashboard again and clears the task instead of finishing.
 */
package com.solnemex.employeeapp.activity.admin

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.AdminFacilityPagerAdapter

import kotlinx.android.synthetic.main.activity_admin_facility_configure.*

class AdminConfigureFacilityActivity : AppCompatActivity() {

    // Index of the page the pager opens on; it stays 0 when no extras are passed.
    var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_facility_configure)

        val bundle = intent.extras
        if (bundle != null) {
            position = bundle.getInt("viewpager_position")
        }

        setToolbar()

        val simpleFragmentPagerAdapter = AdminFacilityPagerAdapter(supportFragmentManager)
        simpleViewPager.adapter = simpleFragmentPagerAdapter
        // Set after the adapter, because the pager can only move to a page once it knows how many
        // pages there are.
        simpleViewPager.currentItem = position
        simpleTabLayout.setupWithViewPager(simpleViewPager)
        simpleTabLayout.setupWithViewPager(simpleViewPager)

        fabFacility.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@AdminConfigureFacilityActivity, AdminAddFacilityActivity::class.java)
                startActivity(intent)
            }
        })

        fab_facility.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@AdminConfigureFacilityActivity, AdminAddFacilityActivity::class.java)
                startActivity(intent)
            }
        })

        fab_service.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@AdminConfigureFacilityActivity, AdminAddServiceActivity::class.java)
                startActivity(intent)
            }
        })

    }

    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.str_add_faciliy_)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val i = Intent(this@AdminConfigureFacilityActivity, AdminDashboardActivity::class.java)
                // CLEAR_TASK with a new launch replaces the whole back stack, so back from the
                // dashboard doesn't return here.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            }
        })
    }


}
