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

class DataAdapter(private val mDataset: ArrayList<BookingStatusModel>, internal var recyclerViewItemClickListener: FragmentActivity):
    RecyclerView.Adapter<DataAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_custom_dialog, parent, false)

        return ViewHolder(v)
    }

    /**
     * Matching dates show once, e.g. A and A gives "A". Otherwise, A and B gives "A  to  B", with
     * two spaces around "to".
     */
    override fun onBindViewHolder(fruitViewHolder: ViewHolder, i: Int) {
        val fruit = mDataset[i]
        fruitViewHolder.tvBookedBy.text = "Booked By : ${fruit.invitedBy}"
        if(fruit.from_date.equals(fruit.to_date)) {
            fruitViewHolder.tvDate.text = fruit.from_date
        }else{
            fruitViewHolder.tvDate.text = "${fruit.from_date}  to  ${fruit.to_date}"
        }
        // An empty from_time hides the whole time row. VISIBLE is set again in the other branch
        // because a recycled holder may still be GONE from an earlier row.
        if(fruit.from_time.equals("")){
            fruitViewHolder.llTime.visibility = View.GONE
        }else{
            fruitViewHolder.llTime.visibility = View.VISIBLE
            fruitViewHolder.tvTime.text = "${fruit.from_time}  to  ${fruit.to_time}"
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
            // The whole row is the click target for this holder.
            v.setOnClickListener(this)
        }
    }
}
