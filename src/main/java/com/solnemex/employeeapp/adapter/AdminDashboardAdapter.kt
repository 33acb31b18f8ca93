/*
 * Supplies the admin grid with one tile per AdminDashboardModel in arrayList, in list order, and
 * uses the position as each item's id.
 */
package com.solnemex.employeeapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.AdminDashboardModel

/**
 * The admin grid's tiles, drawn like DashboardAdapter's on row_dashboard.
 */
class AdminDashboardAdapter(var arrayList: ArrayList<AdminDashboardModel>, var context: Context?) : BaseAdapter() {
    override fun getCount(): Int {
        return arrayList.size
    }

    override fun getItem(position: Int): Any {
        return arrayList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a new row_dashboard view on each call without reusing convertView, then fills its
     * icon, title and description from the model at position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val model: AdminDashboardModel = arrayList[position]
        // context must be non-null here, and the model's icon, title and description must be set;
        // each !! throws a NullPointerException otherwise.
        val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.row_dashboard, null)
        (view.findViewById<View>(R.id.imgIcon) as ImageView).setImageResource(model.icon!!)
        (view.findViewById<View>(R.id.textTitle) as TextView).text = model.title!!
        (view.findViewById<View>(R.id.textDescription) as TextView).text = model.description!!
        return view
    }
}
