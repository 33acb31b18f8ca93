/*
 * Supplies a three-tab pager in which each position maps to a new fragment and a matching tab
 * title. The pager calls getCount, getItem and getPageTitle with the same position. Because the
 * state adapter may destroy and rebuild pages, getItem builds a fresh fragment on every call.
 */
package com.solnemex.employeeapp.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solnemex.employeeapp.fragment.EmpAuthorityBookingHistoryFragment
import com.solnemex.employeeapp.fragment.InvitationFragment
import com.solnemex.employeeapp.fragment.admin.AdminVerifyFacilityFragment

class ConfigureBookingPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm){

    internal var caller: String? = null

    /**
     * Positions 0 to 2 each return a new fragment, and any other position falls through and
     * returns null.
     */
    override fun getItem(position: Int): Fragment? {
        var fragment: Fragment? = null
        when (position) {
            0 -> {
                fragment = AdminVerifyFacilityFragment()
                return fragment
            }
            1 -> {
                fragment = InvitationFragment()
                return fragment
            }

            2 -> {
                fragment = EmpAuthorityBookingHistoryFragment()
                return fragment
            }

        }
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "Verify facility"
            1 -> "Invitations"
            else -> "Booking History"
        }
    }

    /**
     * Must stay equal to the number of cases in getItem and getPageTitle.
     */
    override fun getCount(): Int {
        return 3
    }

}
