/*
 * Binds booking records into rows of a booking history list, showing facility, dates, times,
 * services, invitee, rating and a status line worked out from delete_status, verification_status
 * and canceled_by_type. setFilter swaps in a new list and redraws. A tap on a row goes through
 * ViewHolder.onClick to the listener given to setOnItemClickListener. onBindViewHolder first hides
 * optional sections and then shows each one only when the record has data for it, because holders
 * are recycled. Pending bookings whose start date is before today, or whose start time today has
 * passed when availability_status is "1", get the expired label with help from startTimeCompare.
 */
package com.solnemex.employeeapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.BookingStatusModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * histList is the list that getItemCount and onBindViewHolder read, and setFilter replaces it.
 */
class AutorityHistoryBookingAdapter (var histList: ArrayList<BookingStatusModel>, val context: Context?) : RecyclerView.Adapter<AutorityHistoryBookingAdapter.ViewHolder>() {


    /**
     * Holds the copy made by the last setFilter call, which histList then points to.
     */
    private var filteredList: ArrayList<BookingStatusModel>? = null

    /**
     * This must be set through setOnItemClickListener before any row is tapped, or reading the
     * lateinit property in ViewHolder.onClick throws UninitializedPropertyAccessException.
     */
    lateinit var mClickListener: ClickListener

    /**
     * Copies the given items into a new list, so later adding or removing on the caller's list
     * does not change the rows until setFilter runs again. An empty list leaves zero rows.
     */
    fun setFilter(bookings:ArrayList<BookingStatusModel>) {
        filteredList = ArrayList()
        filteredList?.addAll(bookings)
        histList = filteredList!!
        notifyDataSetChanged()
    }
    fun setOnItemClickListener(aClickListener: ClickListener) {
        mClickListener = aClickListener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.row_admin_authority_history, parent, false)
        return ViewHolder(view)
    }
    interface ClickListener{
        fun onClick(pos: Int, aView: View)
    }
    /**
     * Looks up each row's views once per inflated row and reuses them on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val tv_room_name: TextView = view.findViewById(R.id.tv_facility_name)
        val tv_date: TextView = view.findViewById(R.id.tv_date)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_expired: TextView = view.findViewById(R.id.txt_expired)
        val ll_time: LinearLayout = view.findViewById(R.id.ll_time)
        val tv_ID: TextView = view.findViewById(R.id.tv_ID)
        val ll_services: LinearLayout = view.findViewById(R.id.ll_service)
        val ll_invitee: LinearLayout = view.findViewById(R.id.ll_invitee)
        val tv_status: TextView = view.findViewById(R.id.tv_status)
        val tv_booked_by: TextView = view.findViewById(R.id.tv_booked_by)
        val tv_service: TextView = view.findViewById(R.id.tv_service)
        val tv_invitee: TextView = view.findViewById(R.id.tv_invitee)
        val linearRating : LinearLayout = view.findViewById(R.id.linearRating)
        val cancel_comment : TextView =  view.findViewById(R.id.cancel_comment)
        val ll_cancelReason : LinearLayout= view.findViewById(R.id.ll_cancelReason)
        val ratingBarCount : RatingBar =  view.findViewById(R.id.ratingBarCount)
        val ll_ratingComment: LinearLayout = view.findViewById(R.id.ll_ratingComment)
        val rating_comment: TextView = view.findViewById(R.id.rating_comment)
        init {
            view.setOnClickListener(this)
        }
        override fun onClick(v: View)
        {
            // The position is read at tap time, so it follows moves made after the bind.
            mClickListener.onClick(
                adapterPosition,
                v
            )
        }
    }
    override fun getItemCount(): Int {
        return histList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = histList[position]
        holder.tv_room_name.text = model.facility_name
        // These three start hidden on every bind, so a recycled row does not keep them visible
        // from an earlier record.
        holder.tv_expired.visibility=View.GONE
        holder.linearRating.visibility=View.GONE
        holder.ll_ratingComment.visibility=View.GONE
        holder.tv_ID.text = model.booking_id
        holder.tv_booked_by.text="Booked By "+model.emp_name
        // "0" is treated as no cancel comment, and the text is then cleared.
        if (model.cancel_facility_comment!= "0"){
            holder.cancel_comment.text=model.cancel_facility_comment
        }else{
            holder.cancel_comment.text=""
        }
        // Equal dates show once, and different dates are joined with "  to  ".
        if (model.from_date == model.to_date)
        {
            holder.tv_date.text =model.from_date
        }
        else
        {
            holder.tv_date.text = model.from_date+"  to  " + model.to_date
        }
        if (model.service_required.equals(""))
        {
            holder.ll_services.visibility =View.GONE
        }
        else
        {
            holder.ll_services.visibility =View.VISIBLE
            holder.tv_service.text =model.service_required
        }

        // The exact text "No Invitee" marks a booking without invitees.
        if (model.invitee_name =="No Invitee")
        {
            holder.ll_invitee.visibility =View.GONE
        }
        else
        {
            holder.ll_invitee.visibility =  View.VISIBLE
            holder.tv_invitee.text=model.invitee_name

        }

        if (model.from_time.equals(""))
        {
            holder.ll_time.visibility= View.GONE
        }
        else
        {
            holder.ll_time.visibility=View.VISIBLE
            holder.tv_time.text =model.from_time+"  to  " + model.to_time
        }
        val todayDate1 = Date()
        val format1 = SimpleDateFormat("yyyy-MM-dd")
        val today_date = format1.format(todayDate1)
        Log.i("today_date",today_date)
        holder.ratingBarCount.setIsIndicator(true)
        // avg_rating is read as a number. Above zero the stars and comment show, and otherwise
        // both are cleared so an earlier record's values are not left in a recycled row.
        if (model.avg_rating!!.toDouble() > 0){
            holder.ll_ratingComment.visibility=View.VISIBLE
            holder.ratingBarCount.rating=model.avg_rating!!.toFloat()
            holder.ratingBarCount.setIsIndicator(true)
            if (model.comment!= "0") {
                holder.rating_comment.text = "${model.comment}"
            }else{
                holder.rating_comment.text = ""
            }
        }else{
            holder.ll_ratingComment.visibility=View.GONE
            holder.ratingBarCount.rating=0f
            holder.rating_comment.text = ""
        }

        // currentDate is a yyyy-MM-dd string, so it can be compared directly with from_date and
        // also parsed back into a Date at midnight.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val calender = Calendar.getInstance()
        val currentDate = dateFormat.format(calender.time)
        Log.e("currentDate=", currentDate)
        // Only "0" (active) and "1" (cancelled) set the status. Any other value leaves the status
        // text and colour from whatever was bound to this holder before.
        if (model.delete_status.equals("0"))
        {
            holder.ll_cancelReason.visibility=View.GONE

            // A confirmed booking shows the rating sections even when avg_rating was 0 and the
            // section was hidden above.
            if (model.verification_status.equals("1"))
            {
                holder.linearRating.visibility=View.VISIBLE
                holder.ll_ratingComment.visibility=View.VISIBLE
                holder.tv_status.text = "Booking confirmed by Admin"
                holder.tv_status.setTextColor(ContextCompat.getColor(context!!, R.color.green))
            }
            else if (model.verification_status.equals("0"))
            {
                holder.linearRating.visibility=View.GONE
                holder.ll_ratingComment.visibility=View.GONE
                holder.tv_status.text = "Booking confirmation is pending"
                holder.tv_status.setTextColor(ContextCompat.getColor(context!!, R.color.yello))
                // Both strings parse to midnight of their day, so the check is by whole days. A
                // from_date one day before today marks the booking expired.
                val fromDate:Date = dateFormat.parse(model.from_date)
                val today:Date = dateFormat.parse(currentDate)
                if (fromDate < today){
                    holder.tv_expired.visibility=View.VISIBLE
                }
                // For a booking that starts today with availability_status "1", the row counts as
                // expired once the current time is later than from_time.
                if (model.availability_status == "1" && model.from_date ==currentDate )
                {

                    if (!startTimeCompare(model.from_time!!)){
                        holder.tv_expired.visibility=View.VISIBLE

                    }
                }

            }
        }
        else if(model.delete_status.equals("1"))
        {
            holder.linearRating.visibility=View.GONE
            holder.ll_ratingComment.visibility=View.GONE
            holder.ll_cancelReason.visibility=View.VISIBLE
            holder.tv_status.setTextColor(ContextCompat.getColor(context!!, R.color.pink))
            // The wording depends on who cancelled. An employee cancellation also says whether the
            // admin had already confirmed it.
            if (model.canceled_by_type.equals("Employee")){
                if (model.verification_status.equals("1")){
                    holder.tv_status.text = "Booking cancelled by "+model.emp_name+" after admin confirmation "

                }else{
                    holder.tv_status.text = "Booking cancelled by "+model.emp_name

                }

            }else if (model.canceled_by_type.equals("Admin")){
                holder.tv_status.text =  "Booking cancelled by Admin " + model.canceled_by_name

            }
        }


    }
    // True while the current time (HH:mm) has not passed the given start time
    private fun startTimeCompare(startHours: String): Boolean {

        // The current time is formatted to HH:mm and parsed back, so both Dates fall on the same
        // base day and only hours and minutes are compared.
        val date = Date()
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.UK)
        val currentTime = simpleDateFormat.format(date)
        var startTime: Date? = null
        var now: Date? = null
        try {
            startTime = simpleDateFormat.parse(startHours)
            now = simpleDateFormat.parse(currentTime)

        } catch (e: ParseException) {
            e.printStackTrace()
            // No start time in HH:mm form (an empty one) gives no start to pass.
            return true
        }

        // Equal minutes count as not passed. With start "09:30", now "09:30" gives true and now
        // "10:15" gives false.
        return now!!.compareTo(startTime!!) <= 0

    }
}
