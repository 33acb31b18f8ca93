/*
 * Supplies a three-page pager: booking a facility, booking status and cancelled bookings. Position
 * 0 to 2 picks both the tab title and the fragment. getItem builds a new fragment each time the
 * pager asks for a page, and getCount keeps positions inside 0 to 2.
 */
package com.solnemex.employeeapp.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.solnemex.employeeapp.fragment.BookingCancelledFragment
import com.solnemex.employeeapp.fragment.BookingFacilityFragment
import com.solnemex.employeeapp.fragment.BookingStatusFragment

class BookingPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {

    override fun getPageTitle(position: Int): CharSequence =
    when(position){
        0 -> "Book Facility"
        1 -> "Booking status"
        else -> "Cancelled bookings"
    }


    override fun getCount(): Int {
        return 3   }

    internal var caller: String? = null

    override fun getItem(position: Int): Fragment? {
        return when (position) {
            0 -> BookingFacilityFragment()
            1 -> BookingStatusFragment()
            2 -> BookingCancelledFragment()
            else -> null
        }
    }


}
