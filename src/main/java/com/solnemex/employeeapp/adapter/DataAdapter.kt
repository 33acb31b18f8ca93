/*
 * Binds booking status records to rows of a RecyclerView. Each row shows who booked, the date or
 * date range and, when there is one, the time range. Each holder looks up its views once when it
 * is created, and onBindViewHolder fills them from the record at the given index.
 */
package com.solnemex.employeeapp.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.BookingStatusModel

class DataAdapter(private val mDataset: ArrayList<BookingStatusModel>, internal var activity: FragmentActivity):
    RecyclerView.Adapter<DataAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_custom_dialog, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val booking = mDataset[position]
        holder.tvBookedBy.text = "Booked By : ${booking.invitedBy}"
        // A booking that starts and ends on the same day shows a single date. Otherwise both ends
        // are joined, so from_date A and to_date B give "A  to  B".
        if(booking.from_date.equals(booking.to_date)) {
            holder.tvDate.text = booking.from_date
        }else{
            holder.tvDate.text = "${booking.from_date}  to  ${booking.to_date}"
        }
        // An empty start time hides the whole time row. The else branch must set the row visible
        // again, because a recycled holder may still be GONE from an earlier row.
        if(booking.from_time.equals("")){
            holder.llTime.visibility = View.GONE
        }else{
            holder.llTime.visibility = View.VISIBLE
            holder.tvTime.text = "${booking.from_time}  to  ${booking.to_time}"
        }
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    interface RecyclerViewItemClickListener {
        fun clickOnItem(data: Int)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener{
        var tvDate: TextView
        var tvTime: TextView
        var tvBookedBy: TextView
        var llTime: LinearLayout
        override fun onClick(v: View) {

        }

        init {
            tvDate = v.findViewById(R.id.tv_date)
            tvTime = v.findViewById(R.id.tv_time)
            tvBookedBy = v.findViewById(R.id.tv_booked_by)
            llTime = v.findViewById(R.id.ll_time)
            v.setOnClickListener(this)
        }
    }
}
