/*
 * Binds each BookingStatusModel in histList to an inflated row_invitation row in a RecyclerView.
 * Each row shows the facility name, the inviter, a date or date range and an optional time range.
 * onCreateViewHolder inflates the row, and ViewHolder looks up its views once. onBindViewHolder
 * then fills those views for each position.
 */
package com.solnemex.employeeapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.BookingStatusModel

class InvitationAdapter(val histList: ArrayList<BookingStatusModel>, val context: Context?): RecyclerView.Adapter<InvitationAdapter.ViewHolder>() {
    var listener : ((Int)->Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.row_invitation, parent,false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return histList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = histList[position]
        holder.tv_room_name.text = item.facility_name
        holder.tv_Invited_by.text = "Invited By : " +item.invitedBy

        // When from_date equals to_date, only one date is shown; otherwise the text reads "<from>
        // to  <to>".
        if (item.from_date == item.to_date){
            holder.tv_date.text = item.from_date
        }
        else{
            holder.tv_date.text = item.from_date+"  to  "+item.to_date
        }
        // Visibility is set in both branches because holders are recycled. A row hidden for an
        // entry with an empty from_time would otherwise stay hidden when reused for an entry that
        // has times. Only from_time is checked, so to_time is shown whenever from_time is
        // non-empty.
        if (item.from_time == ""){
            holder.ll_time.visibility = View.GONE
        }
        else{
            holder.ll_time.visibility = View.VISIBLE
            holder.tv_time.text = item.from_time+"  to  "+item.to_time
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_room_name: TextView = itemView.findViewById(R.id.tv_facility_name)
        val tv_date: TextView = itemView.findViewById(R.id.tv_date)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val ll_time: LinearLayout = itemView.findViewById(R.id.ll_time)
        val tv_Invited_by: TextView = itemView.findViewById(R.id.tv_Invited_by)


    }
}
