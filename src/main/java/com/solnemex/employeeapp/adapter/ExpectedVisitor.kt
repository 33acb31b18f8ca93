/*
 * Lists expected visitors in a RecyclerView and lets the user open a passcode dialog for any of
 * them. Each bind first fills the row through the holder's bindItems, which also looks up the
 * resend view. It then attaches a click listener to that view, and the listener opens
 * MyDialogFragment with the visitor's passcode, mobile number and expected date.
 */
package com.solnemex.employeeapp.adapter

import android.annotation.SuppressLint
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.fragment.MyDialogFragment
import com.solnemex.employeeapp.model.Visitor

class ExpectedVisitor(var userList: ArrayList<Visitor>, val context: FragmentActivity) : RecyclerView.Adapter<ExpectedVisitor.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_expected_visitor, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //binding the data with the viewholder views
        holder.bindItems(userList[position])
        // The resend listener must be attached after bindItems. tv_resent_otp stays null until
        // bindItems assigns it, and the !! would then throw.
        val visitor = userList[position]

        holder.tv_resent_otp!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                // Assumes the FragmentActivity passed in is an AppCompatActivity. With any other
                // activity, this cast throws when the view is tapped.
                val fm = (context as AppCompatActivity).supportFragmentManager
                val otpDialog = MyDialogFragment.newInstance(visitor.passcode, visitor.VisitorMobile, visitor.expected_Date, "Fragment")
                otpDialog.show(fm, "Sample Fragment")

            }
        })

    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_resent_otp: TextView? = null
        @SuppressLint("SetTextI18n")
        fun bindItems(user: Visitor) {

            val tvName = itemView.findViewById(R.id.tv_visitor_name) as TextView
            val tvVisitorType = itemView.findViewById(R.id.tv_visitor_type) as TextView
            val tvMobile = itemView.findViewById(R.id.tv_mobile) as TextView
            val tvInDate = itemView.findViewById(R.id.tv_in_date) as TextView
            val tvAddress = itemView.findViewById(R.id.tv_address) as TextView
            tv_resent_otp = itemView.findViewById(R.id.tv_resent_otp) as TextView

            // Shows the name followed by the visitor count in brackets, so name X with count 3
            // gives "X (3)".
            tvName.text = user.VisitorName + " (" + user.numberOfVisitor + ")"
            tvInDate.text = user.expected_Date

            tvMobile.text = user.VisitorMobile
            tvVisitorType.text = user.V_visitor_type_name
            tvAddress.text = user.VisitorAddress
        }
    }
}
