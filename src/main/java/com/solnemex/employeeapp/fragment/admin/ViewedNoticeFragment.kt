/*
 * Bottom sheet that lists the people who viewed a notice, under a header that shows how many there
 * are. The list arrives through the constructor, is written to the saved-state bundle and is read
 * back in onCreate, so a recreated sheet rebuilds the same rows. The inner adapter reads
 * viewedList directly rather than keeping its own copy, so rows always match the fragment's
 * current list.
 */
package com.solnemex.employeeapp.fragment.admin

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.Notice

@SuppressLint("ValidFragment")
class ViewedNoticeFragment @SuppressLint("ValidFragment") constructor(internal var viewedList: ArrayList<Notice> = ArrayList()) : BottomSheetDialogFragment() {
    internal var mAdapter: ListViewDetailsAdapter? = null
    internal var listViewDetails: ListView? = null
    internal var viewedBy: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the framework recreates (no-argument constructor) gets back the list it showed.
        savedInstanceState?.getSerializable("viewedList")?.let { viewedList = it as ArrayList<Notice> }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Each Notice must be serializable at runtime for this to be saved; on restore, onCreate
        // casts the stored value back without a type check.
        outState.putSerializable("viewedList", viewedList)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_viewed_notice, container, false)
        listViewDetails = view.findViewById(R.id.listViewDetails)
        viewedBy = view.findViewById(R.id.viewedBy)
        viewedBy!!.setTextColor(resources.getColor(R.color.white))
        // The count is set only when the view is created. For example, three viewers gives "Viewed
        // by  3", with two spaces.
        viewedBy!!.text = "Viewed by" + "  " +viewedList.size
        mAdapter = ListViewDetailsAdapter()
        listViewDetails!!.adapter = mAdapter
        return view
    }
    inner class ListViewDetailsAdapter : BaseAdapter() {
        override fun getCount(): Int {
            Log.e("sizeeeeeeee","=="+viewedList.size)
            return viewedList.size
        }
        override fun getItem(i: Int): Any? {
            // Returns the position, not the Notice; a caller that needs the entry must index
            // viewedList itself.
            return i
        }
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }
        @SuppressLint("ViewHolder")
        override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup?) :View{
            var convertView = convertView

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.content_bottom_notice_view, viewGroup, false)
            }
            // Bind on every call so recycled rows show the current item
            val empName = convertView!!.findViewById<TextView>(R.id.EmpName)
            val empId = convertView.findViewById<TextView>(R.id.EmpId)
            val email = convertView.findViewById<TextView>(R.id.email)

            // Codes 0, 1 and 2 each add a role suffix to the name; code 0 also shows the employee
            // id, while 1 and 2 hide it.
            val loginType = viewedList[i].loginType
            if (loginType == "0"){
                empName.text = viewedList[i].empName +" "+"(Employee)"
                empId.visibility = View.VISIBLE
                empId.text = viewedList[i].employeeId
            }else if (loginType == "1"){
                empId.visibility = View.GONE
                empName.text = viewedList[i].empName +" "+ "(Admin)"
            }else if (loginType == "2"){
                empId.visibility = View.GONE
                empName.text = viewedList[i].empName +" "+ "(FrontDesk)"
            }
            // Set for every row, whatever its login type.
            email.text = viewedList[i].emailId

            return convertView
        }
    }
}
