/*
 * Displays Employee records in row_view_employee rows, each showing email, mobile, name, ID,
 * department and a role label. list backs both getItemCount and onBindViewHolder. setFilter swaps
 * list for a copy of a new list and then redraws all rows. ViewHolder finds each TextView once
 * when its row is inflated, so binding only sets text.
 */
package com.solnemex.employeeapp.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.Employee

class ViewEmployeeAdapter(
    var list: ArrayList<Employee>,
    context: Activity
) :
    RecyclerView.Adapter<ViewEmployeeAdapter.ViewHolder>() {

    /**
     * Holds the last list built by setFilter; after the swap it is the same object as list.
     */
    private var filteredList : ArrayList<Employee>? = null

    /**
     * Copies employees into a new list before swapping, so the caller's list can be changed or
     * reused without touching the displayed rows. An empty list clears the view.
     */
    fun setFilter(employees: ArrayList<Employee>) {
        filteredList =  ArrayList<Employee>()
        filteredList!!.addAll(employees)
        list = filteredList!!
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.row_view_employee, parent, false)
    )

    override fun getItemCount(): Int {
        // RecyclerView calls this often, so this line logs the size at error level on every count
        // query.
        Log.e("sizee","==="+list.size)
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val emp = list[position]

        holder.employeeEmail.text = emp.empEmail
        holder.employeeMobile.text = emp.empMobile
        holder.employeeName.text = emp.empName
        holder.employeeId.text = emp.empId
        holder.employeeDept.text = emp.deptName

        // Only a loginType of exactly "0" is labelled Employee; any other value is labelled Admin.
        if (emp.loginType == "0") {
            holder.employeeType.text = "Employee"
        } else {
            holder.employeeType.text = "Admin"
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val employeeMobile: TextView = itemView.findViewById(R.id.tv_mobile_number)
        val employeeEmail: TextView = itemView.findViewById(R.id.tv_email)
        val employeeName: TextView = itemView.findViewById(R.id.tv_name)
        val employeeType: TextView = itemView.findViewById(R.id.tv_member_type)
        val employeeDept: TextView = itemView.findViewById(R.id.tv_department)
        val employeeId: TextView = itemView.findViewById(R.id.tv_id)
    }
}
