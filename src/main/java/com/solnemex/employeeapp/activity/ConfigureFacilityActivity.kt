/*
 * Hosts a tabbed pager of facility configuration pages built by ConfigureBookingPagerAdapter and
 * opens it on a tab index from the launch extras. The toolbar's navigation button returns to
 * DrawerActivity. It follows the same order as BookingActivity: layout first, then toolbar, then
 * adapter, current item and tab wiring.
 */
package com.solnemex.employeeapp.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.ConfigureBookingPagerAdapter

import kotlinx.android.synthetic.main.activity_configure_facility.*

class ConfigureFacilityActivity : AppCompatActivity() {
    // Stays 0 when no extras are passed, and getInt also yields 0 when the key is absent, so the
    // first tab opens.
    var position = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configure_facility)
        val bundle = intent.extras
        if (bundle != null) {
            position = bundle.getInt("viewpager_position")
        }

        setToolbar()

        val adapter = ConfigureBookingPagerAdapter(supportFragmentManager)
        simpleViewPager.adapter = adapter
        // Selecting the page before linking the tab layout makes that tab show as selected.
        simpleViewPager.currentItem = position
        simpleTabLayout.setupWithViewPager(simpleViewPager)


    }

    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText.text = getString(R.string.str_add_faciliy_)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener {
            val intent = Intent(this@ConfigureFacilityActivity, DrawerActivity::class.java)
            // Returns to an existing DrawerActivity if one is on the back stack, and finish()
            // removes this screen either way.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }
}
