/*
 * Supplies the two visitor pages: position 0 is a HistoricalVisitorFragment titled "History", and
 * position 1 is an ExpectedVisitorFragment titled "Expected". Because getCount fixes the count at
 * 2, the pager never asks for the null branch.
 */
package com.solnemex.employeeapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solnemex.employeeapp.fragment.ExpectedVisitorFragment;
import com.solnemex.employeeapp.fragment.HistoricalVisitorFragment;

public class VisitorDetailsPagerAdapter extends FragmentStatePagerAdapter {

    public VisitorDetailsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0) {
            // Each call returns a fresh instance, so a caller outside the pager gets a separate
            // fragment from the one displayed.
            return new HistoricalVisitorFragment();
        }
        else if(position == 1) {
            return new ExpectedVisitorFragment();
        }
        else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0) {
            return "History";
        }
        else  if(position == 1) {
            return "Expected";
        }
        else {
            return null;
        }
    }
}
