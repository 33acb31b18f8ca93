/*
 * Hosts two visitor pages in a ViewPager fed by VisitorDetailsPagerAdapter: history at position 0
 * and expected at position 1. A tab listener moves the pager and shows the floating button only on
 * the expected page. The button opens AddExpectedVisitorActivity. The toolbar's up arrow returns
 * to DrawerActivity instead of simply going back. A new intent with extras stores its visitor id
 * and passes the intent on to any HistoricalVisitorFragment currently held by the fragment
 * manager.
 */
package com.solnemex.employeeapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solnemex.employeeapp.R;
import com.solnemex.employeeapp.adapter.VisitorDetailsPagerAdapter;
import com.solnemex.employeeapp.fragment.ExpectedVisitorFragment;
import com.solnemex.employeeapp.fragment.HistoricalVisitorFragment;

public class ViewVisitorActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager simpleViewPager;
    VisitorDetailsPagerAdapter visitorDetailsPagerAdapter;

    /**
     * Starts empty and changes only when onNewIntent receives extras.
     */
    String visitorId = "";

    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_visitor);
        setToolbar();
        simpleViewPager = findViewById(R.id.simpleViewPager);
        tabLayout = findViewById(R.id.tabLayout);

        visitorDetailsPagerAdapter = new VisitorDetailsPagerAdapter(getSupportFragmentManager());
        simpleViewPager.setAdapter(visitorDetailsPagerAdapter);
        // Builds one tab per adapter page, titled from getPageTitle ("History", "Expected").
        tabLayout.setupWithViewPager(simpleViewPager);

        fab = findViewById(R.id.fabVisitorDetails);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ViewVisitorActivity.this, AddExpectedVisitorActivity.class);
                startActivity(i);
            }
        });



        // Keeps the selected tab in step when the user swipes between pages.
        simpleViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The custom listener handles tab taps. It both moves the pager and sets the button's
        // visibility.
        tabLayout.setOnTabSelectedListener(onTabSelectedListener(simpleViewPager));
    }

    /**
     * The title is set on the toolbar's own TextView. The up arrow must be enabled after
     * setSupportActionBar, because getSupportActionBar is only non-null once the toolbar is
     * installed.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView tv = toolbar.findViewById(R.id.toolbar_title);
        tv.setText(getResources().getString(R.string.str_visitor_setails));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DrawerActivity.class);
                // Opens DrawerActivity with these flags and then finishes this activity, instead
                // of relying on the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();                // close this activity
            }
        });
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener(ViewPager pager) {

        return new TabLayout.OnTabSelectedListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                // getItem builds a new fragment, not the one on screen. Only its type is checked.
                // For example, position 1 gives ExpectedVisitorFragment, so the button is shown;
                // position 0 gives HistoricalVisitorFragment, so it is hidden.
                Fragment f = visitorDetailsPagerAdapter.getItem(tab.getPosition());
                if (f instanceof ExpectedVisitorFragment) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Bundle extras = intent.getExtras();
        // Logged at error level on every call, whether or not extras are present.
        Log.e("onNewIntent", "onNewIntent");
        if (extras != null) {
            // Any intent that carries extras is expected to include "visitor_id". Its trimmed
            // value is kept in visitorId.
            visitorId = extras.getString("visitor_id").trim();
            // Only fragments already attached receive the intent. If the history page has not been
            // created yet, nothing is forwarded, though visitorId is still stored.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof HistoricalVisitorFragment) {

                    ((HistoricalVisitorFragment) f).onNewIntent(intent);

                }
            }
        }
    }
}
