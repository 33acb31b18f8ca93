/*
 * Shows a list of facility bookings as rows of row_view_book_history in a RecyclerView, deciding
 * for each row which sections are shown and what the status line says, based on string flags in
 * BookingStatusModel. onBindViewHolder first resets the visibility defaults, then fills the plain
 * fields and the rating block, and then branches on verification_status and delete_status.
 * startTimeCompare settles, for bookings dated today, whether the start time has already passed.
 * setFilter swaps the backing list and redraws. Taps on the cancel button, the verify button or
 * the whole row go to mClickListener with the row position, so setOnItemClickListener must run
 * before the first tap.
 */
package com.solnemex.employeeapp.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.BookingStatusModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdminFacilityBookingAdapter(var histList: ArrayList<BookingStatusModel>, val context: Context?) :
    RecyclerView.Adapter<AdminFacilityBookingAdapter.ViewHolder>() {
    /**
     * Declared lateinit, so a tap before setOnItemClickListener has run throws
     * UninitializedPropertyAccessException in ViewHolder.onClick.
     */
    lateinit var mClickListener: ClickListener
    private var filteredList: ArrayList<BookingStatusModel>? = null

    /**
     * addAll copies the elements into a fresh ArrayList, so adding or removing items in the passed
     * list later does not change the displayed rows until setFilter is called again.
     */
    fun setFilter(bookings: ArrayList<BookingStatusModel>) {
        filteredList = ArrayList()
        filteredList!!.addAll(bookings)
        histList = filteredList as ArrayList<BookingStatusModel>
        notifyDataSetChanged()
    }
    fun setOnItemClickListener(aClickListener: AdminFacilityBookingAdapter.ClickListener) {
        mClickListener = aClickListener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_view_book_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return histList.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val booking = histList[position]
        holder.tv_room_name.text = booking.facility_name
        // Every visibility the later branches depend on is reset here first, because a recycled
        // holder still carries the state of the last row it showed, and the branches below only
        // switch some sections on or off.
        holder.btn_verify.visibility = View.VISIBLE
        holder.ll_cancel.visibility = View.VISIBLE
        holder.tv_expired.visibility = View.GONE
        holder.linearRating.visibility = View.GONE
        holder.ll_ratingComment.visibility = View.GONE
        holder.tv_ID.text = booking.booking_id
        // The string "0" marks "no cancel comment" and is shown as blank.
        if (!booking.cancel_facility_comment.equals("0"))
            holder.cancel_comment.text = booking.cancel_facility_comment
        else
            holder.cancel_comment.text = ""
        // A same-day booking shows one date; otherwise both dates are joined with "  to  ".
        if (booking.from_date.equals(booking.to_date)) {
            holder.tv_date.text = booking.from_date
        } else {
            holder.tv_date.text = booking.from_date + "  to  " + booking.to_date
        }
        if (booking.service_required.equals("")) {
            holder.ll_services.visibility = View.GONE
        } else {
            holder.ll_services.visibility = View.VISIBLE
            holder.tv_service.text = booking.service_required
        }
        if (booking.invitee_name.equals("No Invitee")) {
            holder.ll_invitee.visibility = View.GONE
        } else {
            holder.ll_invitee.visibility = View.VISIBLE
            holder.tv_invitee.text = booking.invitee_name
        }
        if (booking.from_time.equals("")) {
            holder.ll_time.visibility = View.GONE
        } else {
            holder.ll_time.visibility = View.VISIBLE
            holder.tv_time.text = booking.from_time + "  to  " + booking.to_time
        }

        // yyyy-MM-dd has zero-padded fields ordered from largest to smallest, so the plain string
        // compareTo on the date comparison below orders dates correctly, provided from_date uses
        // the same pattern.
        val newDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val currentDateTimeString = newDateFormat.format(Date())

        val strDate = booking.from_date

        holder.ratingBarCount.setIsIndicator(true)
        // avg_rating must be a numeric string; null fails on !!, and non-numeric text throws
        // NumberFormatException. The rating section shown here can still be hidden by the
        // verification branches below.
        if (booking.avg_rating!!.toDouble() > 0) {
            holder.ll_ratingComment.visibility = View.VISIBLE
            holder.ratingBarCount.rating = booking.avg_rating!!.toFloat()
            holder.ratingBarCount.setIsIndicator(true)
            if (!booking.comment.equals("0"))
                holder.rating_comment.text = booking.comment.toString()
            else
                holder.rating_comment.text = ""
        } else {
            holder.ll_ratingComment.visibility = View.GONE
            holder.ratingBarCount.rating = 0f
            holder.rating_comment.text = ""
        }

        /*Not verified*/
        if (booking.verification_status.equals("0")) {
            holder.linearRating.visibility = View.GONE
            holder.ll_ratingComment.visibility = View.GONE
            /*Booking Done*/
            if (booking.delete_status.equals("0")) {
                holder.tv_status.text="Booked by " + booking.emp_name
                holder.ll_cancelReason.visibility = View.GONE
                // A start date earlier than today hides the cancel controls and shows the expired
                // label.
                if (strDate!!.compareTo(currentDateTimeString) < 0) {
                    holder.ll_cancel.visibility = View.GONE
                    holder.tv_expired.visibility = View.VISIBLE
                }
                // For a booking dated today, a start time that has already passed also counts as
                // expired, e.g. from_time "09:00" at a current time of 14:30 makes
                // startTimeCompare return false.
                if (booking.availability_status.equals("1")) {
                    if (strDate == currentDateTimeString) {
                        if (startTimeCompare(booking.from_time!!)) {
                        } else {
                            holder.ll_cancel.visibility = View.GONE
                            holder.tv_expired.visibility = View.VISIBLE
                        }
                    }
                }
            }/*Cancelled*/
            else if (booking.delete_status.equals("1")) {
                holder.ll_cancel.visibility = View.GONE
                holder.ll_cancelReason.visibility = View.VISIBLE
                // An admin cancellation names the affected employee; any other cancellation names
                // the canceller's type and name instead.
                if (booking.canceled_by_type.equals("Admin")) {
                    Log.i("selctedrow", " if " + booking.canceled_by_type)
                    holder.tv_status.text ="Cancelled by " + booking.canceled_by_type + " for employee "+booking.emp_name
                } else {
                    Log.i("selctedrow", " else " + booking.canceled_by_type+" "+booking.canceled_by_name)
                    holder.tv_status.text ="Cancelled by " + booking.canceled_by_type+" "+booking.canceled_by_name
                }
            }
        }/*Verified*/
        else if (booking.verification_status.equals("1")) {
            // Verified bookings never offer cancel, and the expiry checks are not applied to them.
            holder.ll_cancel.visibility = View.GONE
            /*Booking Done*/
            if (booking.delete_status.equals("0")) {
                holder.linearRating.visibility = View.VISIBLE
                holder.ll_ratingComment.visibility = View.VISIBLE
                holder.ll_cancelReason.visibility = View.GONE
                holder.tv_status.text="Booked by " + booking.emp_name

            } /*Cancelled*/
            else if (booking.delete_status.equals("1")) {
                holder.linearRating.visibility = View.GONE
                holder.ll_ratingComment.visibility = View.GONE
                holder.ll_cancelReason.visibility = View.VISIBLE
                holder.tv_status.text ="Cancelled by " + booking.canceled_by_type+" "+booking.canceled_by_name
            }
        }


    }
    /**
     * The current time is formatted to HH:mm and parsed back, so both Dates share the same base
     * day and only hour and minute are compared. It returns true while now is at or before the
     * start, e.g. start "10:15" at 10:15 gives true, and at 10:16 gives false.
     */
    private fun startTimeCompare(startHours: String):Boolean{
        val currentDateTimeString: String
        val date = Date()
        val newDateFormat = SimpleDateFormat("HH:mm", Locale.UK)
        currentDateTimeString = newDateFormat.format(date)
        var startTime: Date? = null
        var now: Date? = null
        Log.e("currentDateTimeString", "=" + currentDateTimeString)
        // A startHours not in "HH:mm" form (an empty start time) gives no start to pass, so the
        // booking counts as not yet started, as a whole-day booking does.
        try {
            startTime = newDateFormat.parse(startHours)
            now = newDateFormat.parse(currentDateTimeString)
        } catch (e: ParseException) {
            e.printStackTrace()
            return true
        }
        return now!!.compareTo(startTime!!) <= 0
    }

    /**
     * The clicked view is passed along so the caller can tell the cancel button, the verify button
     * and the row apart by view id.
     */
    interface ClickListener {
        fun onClick(pos: Int, aView: View)
    }

    /**
     * Each view is looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val tv_room_name = view.findViewById(R.id.tv_facility_name) as TextView
        val tv_date = view.findViewById(R.id.tv_date) as TextView
        val tv_time = view.findViewById(R.id.tv_time) as TextView
        val tv_ID = view.findViewById(R.id.tv_ID) as TextView
        val tv_expired = view.findViewById(R.id.txt_expired) as TextView
        val ll_time = view.findViewById(R.id.ll_time) as LinearLayout
        val ll_services = view.findViewById(R.id.ll_service) as LinearLayout
        val ll_invitee = view.findViewById(R.id.ll_invitee) as LinearLayout
        val tv_status = view.findViewById(R.id.tv_status) as TextView
        val tv_service = view.findViewById(R.id.tv_service) as TextView
        val tv_invitee = view.findViewById(R.id.tv_invitee) as TextView
        val ll_cancel = view.findViewById(R.id.ll_cancel_pay) as LinearLayout
        val btn_cancel = view.findViewById(R.id.btn_cancel) as Button
        val btn_verify = view.findViewById(R.id.btn_verify) as Button
        val linearRating = view.findViewById(R.id.linearRating) as LinearLayout
        val cancel_comment = view.findViewById(R.id.cancel_comment) as TextView
        val ll_cancelReason = view.findViewById(R.id.ll_cancelReason) as LinearLayout
        val ratingBarCount = view.findViewById(R.id.ratingBarCount) as RatingBar
        val ll_ratingComment = view.findViewById(R.id.ll_ratingComment) as LinearLayout
        val rating_comment = view.findViewById(R.id.rating_comment) as TextView

        init {
            btn_cancel.setOnClickListener(this)
            btn_verify.setOnClickListener(this)
            itemView.setOnClickListener(this)

        }

        override fun onClick(v: View) {
            // adapterPosition may be RecyclerView.NO_POSITION (-1) if the row is tapped while its
            // item is being removed.
            mClickListener.onClick(adapterPosition, v)
        }
    }

}
