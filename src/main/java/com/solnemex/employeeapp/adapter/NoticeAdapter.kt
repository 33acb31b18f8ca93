/*
 * Shows Notice items in row_notice rows and reports row taps by adapter position through an
 * optional listener. noticeList is the source for both the item count and binding. setFilter
 * replaces noticeList with a copy and redraws every row. Each bind picks a recipient label from
 * the caller string and the notice type, reading the logged-in name from the "employee" shared
 * preferences.
 */
package com.solnemex.employeeapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.Notice

class NoticeAdapter(
    var noticeList: ArrayList<Notice>,
    val context: Context,
    private val caller: String
) : RecyclerView.Adapter<NoticeAdapter.MyViewHolder>() {
    var listener: ((Int) -> Unit)? = null
    /**
     * Holds the last list built by setFilter; after the swap it is the same object as noticeList.
     */
    private var filteredList : ArrayList<Notice>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.row_notice, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return noticeList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(noticeList[position])
    }


    /**
     * Copies the given items into a fresh list before swapping, so later changes to notices
     * do not alter the rows shown. An empty list shows no rows.
     */
    fun setFilter(notices: ArrayList<Notice>) {
        filteredList =  ArrayList()
        filteredList!!.addAll(notices)
        noticeList = filteredList!!
        notifyDataSetChanged()

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click listener is attached once per holder and reads adapterPosition at click time.
         * It therefore reports the row the holder currently shows, not the row it was first bound
         * to. If no listener is set, a tap does nothing.
         */
        init {
            itemView.setOnClickListener {
                listener?.invoke(adapterPosition)
            }
        }


        @SuppressLint("SetTextI18n")
        fun bindItems(data: Notice) {
            val tvNoticeTime: TextView = itemView.findViewById(R.id.tvNoticeTime)
            val tvNoticeText: TextView = itemView.findViewById(R.id.tvNoticeText)
            val tvNoticeTo: TextView = itemView.findViewById(R.id.tvNoticeTo)

            tvNoticeTime.text = data.noticeDate
            tvNoticeText.text = data.noticeSubject
            val sharedPreferences = context.getSharedPreferences("employee", Context.MODE_PRIVATE)
            val loginName = sharedPreferences.getString("name", "empname")

            // An Admin caller sees "<empName> (<employeeId>)" for an Individual notice. Other
            // callers see the stored login name, or "empname" if none is stored. Notices of any
            // other type show the type text itself.
            if (data.noticeType == "Individual") {
                if (caller == "Admin") {
                    tvNoticeTo.text = data.empName + " (" + data.employeeId + ")"
                } else {
                    tvNoticeTo.text = loginName
                }
            } else {
                tvNoticeTo.text = data.noticeType
            }
        }
    }

    fun setOnItemClickListener(listener: (Int) -> Unit){
        this.listener = listener
    }


}
