/*
 * Gives a ViewPager two fixed admin tabs: facility master at position 0 and booking history at
 * position 1, each with its title.
 */
package com.solnemex.employeeapp.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solnemex.employeeapp.fragment.admin.AdminBookingHistoryFragment
import com.solnemex.employeeapp.fragment.admin.FacilityMasterFragment

class AdminFacilityPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {
    internal var caller: String?=null
    /**
     * A new fragment is built on every call; any position other than 0 or 1 gives null, which
     * getCount keeps from being asked for.
     */
    override fun getItem(position: Int): Fragment? {
        var fragment: Fragment? = null
        when (position) {
            0 -> {
                fragment = FacilityMasterFragment()
            }
            1 -> {
                fragment = AdminBookingHistoryFragment()
            }
        }
        return fragment
    }

    /**
     * Any position other than 0 is titled "Booking history".
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "Facility Master"

            else -> "Booking history"
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
