/*
 * Shows a dialog without a title that lists, through the adapter the caller supplies, the dates
 * and times at which the named facility is already booked, and closes when its yes button is
 * pressed. The layout, vertical layout manager, item animator, divider and adapter are all wired
 * in onCreate, which runs when the dialog is first shown. Until then recyclerView is null.
 */
package com.solnemex.employeeapp.model

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.utils.MyDividerItemDecoration

class CustomListViewDialog(
    var activity: Activity,
    var name: String,
    internal var adapter: RecyclerView.Adapter<*>
) : Dialog(activity), View.OnClickListener {
    var dialog: Dialog? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    internal var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_dialog_layout)
        val resultMsg = findViewById<TextView>(R.id.resultMsg)
        // Only assigned here, so the non-null assertions below hold only after findViewById has
        // found this id in the layout just set.
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mLayoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.addItemDecoration(MyDividerItemDecoration(activity, LinearLayoutManager.VERTICAL, 20))
        recyclerView?.adapter = adapter
        // The name is spliced into the message as given, so an empty name still yields the
        // surrounding quotes and spaces.
        resultMsg.text = "Facility ' " + name + " ' is Already booked for following date & time."
        // Only the yes button is wired to this listener.
        findViewById<Button>(R.id.yes).setOnClickListener(this)
    }

    /**
     * Ignores which view was clicked and always dismisses.
     */
    override fun onClick(v: View) {
        dismiss()
    }

}
