/*
 * Feeds a list of dashboard entries to an AdapterView, turning each entry into a row that shows
 * its icon, title and description. Count, item and id all come straight from the list index, so a
 * row's id is just its position.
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
import com.solnemex.employeeapp.model.DashboardData

class DashboardAdapter(var arrayList: ArrayList<DashboardData>, var context: Context?):BaseAdapter() {
    override fun getCount(): Int {
        return  arrayList.size
    }

    override fun getItem(position: Int): Any {
        return arrayList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Needs a non-null context and an entry whose icon, title and description are all non-null. A
     * null in any of these throws a NullPointerException through the !! operators.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val dashboardData: DashboardData = arrayList[position]
        val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.row_dashboard, null)
        //Handle TextView and display string from your list
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        imgIcon.setImageResource(dashboardData.icon!!)

        val textTitle = view.findViewById<TextView>(R.id.textTitle)
        textTitle.text = dashboardData.title!!

        val textDescription = view.findViewById<TextView>(R.id.textDescription)
        textDescription.text = dashboardData.description!!

        return view
    }

}
