/*
 * Binds a list of booking records to rows that show the booking's facility, dates, times, status
 * and rating, and lets the user rate a booking. onBindViewHolder decides each row's visible
 * sections and status text from the record's string flags and from date checks against today.
 * Tapping a row's rating area calls showDialog, which keeps the chosen stars in count and passes
 * them with the typed comment to addRatingCommnetFacilityBooking. That method posts the rating
 * through Volley. Cancel taps are passed to the listener set by setOnItemClickListener, along with
 * the row's position.
 */
package com.solnemex.employeeapp.adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.BookingStatusModel
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.VolleySingleton

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Rows read histList by position at bind time. context must be non-null once a row takes a status
 * branch or a dialog opens, because those paths use context!!.
 */
class BookingHistoryAdapter(val histList: ArrayList<BookingStatusModel>,
                            val context: Context?) : RecyclerView.Adapter<BookingHistoryAdapter.ViewHolder>() {

    /**
     * Called with the tapped row's adapter position when its cancel button is pressed. While it is
     * null, cancel taps do nothing.
     */
    var listener: ((Int) -> Unit)? = null
    /**
     * The rating picked in the open dialog; showDialog sets it back to 0, so an untouched bar
     * submits 0.
     */
    internal var count = 0f
    internal lateinit var dialog: Dialog


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingHistoryAdapter.ViewHolder {
        val rowView = LayoutInflater.from(context).inflate(R.layout.row_view_book_history, parent, false)
        return ViewHolder(rowView)
    }

    override fun getItemCount(): Int {
        return histList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so the rating area and the expired label are reset first. The
        // branches below then decide them for this record.
        val model = histList[position]
        holder.linearRating.visibility = View.VISIBLE
        holder.tv_expired.visibility = View.GONE
        holder.tv_room_name.text = model.facility_name
        holder.tv_ID.text = model.booking_id
        // The string "0" means no cancellation comment, and the field is shown blank.
        if (model.cancel_facility_comment != "0") {
            holder.cancel_comment.text = model.cancel_facility_comment
        } else {
            holder.cancel_comment.text = ""
        }
        // avg_rating is parsed as a number, so a non-numeric string throws. With "3.5" the section
        // shows 3.5 stars, and with "0" it is hidden and the bar is cleared.
        if (model.avg_rating!!.toDouble() > 0) {
            holder.ll_ratingComment.visibility = View.VISIBLE
            holder.ratingBarCount.rating = model.avg_rating!!.toFloat()
            holder.ratingBarCount.setIsIndicator(false)
            if (model.comment != "0") {
                holder.rating_comment.text = model.comment.toString()
            } else {
                holder.rating_comment.text = ""
            }
        } else {
            holder.ll_ratingComment.visibility = View.GONE
            holder.ratingBarCount.rating = 0f
            holder.rating_comment.text = ""
        }

        if (model.service_required == "") {
            holder.ll_service.visibility = View.GONE
        } else {
            holder.ll_service.visibility = View.VISIBLE
            holder.tv_service.text = model.service_required
        }
        // The literal "No Invitee" means there is no invitee, so that section is hidden.
        if (model.invitee_name == "No Invitee") {
            holder.ll_invitee.visibility = View.GONE
        } else {
            holder.ll_invitee.visibility = View.VISIBLE
            holder.tv_invitee.text = model.invitee_name
        }
        // Today is formatted and then parsed again with the same yyyy-MM-dd pattern. Comparisons
        // below therefore work on whole days, not on the time of day. Parsing throws
        // ParseException if a record's date has another form.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        val formattedDate = sdf.format(c.getTime())
        // A one-day booking shows a single date, and a longer one shows a range.
        if (model.from_date == model.to_date) {
            holder.tv_date.text = model.from_date
        } else {
            holder.tv_date.text = model.from_date + "  to  " + model.to_date
        }
        if (model.from_time == "") {
            holder.ll_time.visibility = View.GONE
        } else {
            holder.ll_time.visibility = View.VISIBLE
            holder.tv_time.text = model.from_time + "  to  " + model.to_time
        }

        // "0" marks an active booking and "1" a cancelled one.
        if (model.delete_status == "0") {
            holder.ll_cancelReason.visibility = View.GONE
            // Cancel is offered only when the booking starts strictly after today. A booking
            // starting today or earlier hides it.
            if (sdf.parse(model.from_date).after(sdf.parse(formattedDate))) {
                holder.btn_cancel.visibility = View.VISIBLE
            } else {
                holder.btn_cancel.visibility = View.GONE
            }

            if (model.verification_status == "1") {
                // A confirmed booking can be rated once it ended before today or when it starts
                // today. Otherwise both rating sections are hidden.
                if (sdf.parse(model.to_date).before(sdf.parse(formattedDate))
                        || sdf.parse(model.from_date).equals(sdf.parse(formattedDate))) {
                    holder.linearRating.visibility = View.VISIBLE
                    holder.ll_ratingComment.visibility = View.VISIBLE
                } else {
                    holder.linearRating.visibility = View.GONE
                    holder.ll_ratingComment.visibility = View.GONE
                }
                holder.tv_status.text = "Booking confirmed by Admin"
                holder.tv_status.setTextColor(ContextCompat.getColor(context!!, R.color.green))
            } else if (model.verification_status == "0") {
                holder.linearRating.visibility = View.GONE
                holder.ll_ratingComment.visibility = View.GONE
                holder.tv_status.text = "Booking confirmation is pending by Admin"
                holder.tv_status.setTextColor(ContextCompat.getColor(context!!, R.color.yello))
                // A pending booking whose start day has already passed loses its cancel button and
                // is marked expired.
                if (sdf.parse(model.from_date).compareTo(sdf.parse(formattedDate)) < 0) {
                    holder.btn_cancel.visibility = View.GONE
                    holder.tv_expired.visibility = View.VISIBLE
                }
                // The start date is compared to today as plain strings here. For a pending,
                // available booking that starts today, passing from_time also expires it, and a
                // null from_time throws.
                if (model.availability_status == "1" && model.from_date == formattedDate) {
                    if (!startTimeCompare(model.from_time!!)) {
                        holder.btn_cancel.visibility = View.GONE
                        holder.tv_expired.visibility = View.VISIBLE
                    }
                }
            }
        } else if (model.delete_status == "1") {
            holder.btn_cancel.visibility = View.GONE
            holder.linearRating.visibility = View.GONE
            holder.ll_ratingComment.visibility = View.GONE
            holder.ll_cancelReason.visibility = View.VISIBLE
            holder.tv_status.setTextColor(ContextCompat.getColor(context!!, R.color.pink))
            // The status text depends on who cancelled and whether an admin had confirmed first.
            // The cancellation reason section is shown in every cancelled case.
            if (model.canceled_by_type == "Employee") {
                if (model.verification_status == "1") {
                    holder.tv_status.text = "Booking cancelled by self after admin confirmation "
                } else {
                    holder.tv_status.text = "Booking cancelled by self"
                }

            } else if (model.canceled_by_type == "Admin") {
                holder.tv_status.text = "Booking cancelled by Admin " + model.canceled_by_name

            }
        }
        // This runs for every row after the branches, so the row's bar ends up display-only
        // whatever was set above.
        holder.ratingBarCount.setIsIndicator(true)


        // The listener is set again on each bind. A recycled view therefore opens the dialog for
        // the record it now shows.
        holder.linearRating.setOnClickListener {
            showDialog(model.booking_id.toString(), model.facility_id.toString())

        }

    }


    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Declared inner so the click handler can reach the adapter's listener.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_room_name: TextView = view.findViewById(R.id.tv_facility_name)
        val tv_date: TextView = view.findViewById(R.id.tv_date)
        val tv_time: TextView = view.findViewById<TextView>(R.id.tv_time)
        val tv_ID: TextView = view.findViewById<TextView>(R.id.tv_ID)
        val ll_time: LinearLayout = view.findViewById(R.id.ll_time)
        val tv_status: TextView = view.findViewById(R.id.tv_status)
        val tv_invitee: TextView = view.findViewById(R.id.tv_invitee)
        val tv_service: TextView = view.findViewById(R.id.tv_service)
        val btn_cancel: LinearLayout = view.findViewById(R.id.ll_cancel_pay)
        val ll_service: LinearLayout = view.findViewById(R.id.ll_service)
        val ll_invitee: LinearLayout = view.findViewById(R.id.ll_invitee)
        val tv_expired: TextView = view.findViewById(R.id.txt_expired)
        val linearRating = view.findViewById<LinearLayout>(R.id.linearRating)
        val cancel_comment = view.findViewById<TextView>(R.id.cancel_comment)
        val ratingBarCount = view.findViewById<RatingBar>(R.id.ratingBarCount)
        val ll_cancelReason = view.findViewById<LinearLayout>(R.id.ll_cancelReason)
        val ll_ratingComment = view.findViewById<LinearLayout>(R.id.ll_ratingComment)
        val rating_comment = view.findViewById<TextView>(R.id.rating_comment)

        init {
            itemView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                // adapterPosition is read at click time, so it follows moves in the list. It can
                // be RecyclerView.NO_POSITION (-1) while a row is being removed.
                listener?.invoke(adapterPosition)
            }
        }


    }

    /**
     * count is shared with the bar's change listener and read when submit is tapped. The dialog
     * stays open until the server reports success.
     */
    fun showDialog(bID: String, fID: String) {
        count = 0f
        val dialogView: View = LayoutInflater.from(context!!).inflate(R.layout.row_sumbit_rating, null)
        val customDialog = AlertDialog.Builder(context)
        customDialog.setView(dialogView)
        val bar: RatingBar = dialogView.findViewById(R.id.ratingBar)
        bar.setOnRatingBarChangeListener { ratingBar, rating, _ ->
            count = ratingBar.getRating()
        }
        val submit: Button = dialogView.findViewById(R.id.textSubmit)
        val alertDialog = customDialog.create()
        alertDialog.show()
        submit.setOnClickListener {
            val editComments: EditText = dialogView.findViewById(R.id.editComments)
            val comment = editComments.text.toString()
            Log.e("enterCount", "=$count")
            Log.e("comment", "=$comment")
            // The dialog is handed over so the response callback can close it only on success.
            // After a failure the user can submit again.
            addRatingCommnetFacilityBooking(comment, count, bID, fID, alertDialog)

        }
    }

    /**
     * A progress indicator is shown, and both callbacks hide it. On a reply, the JSON "error" flag
     * decides whether the dialog closes, and the server's message is toasted either way. A reply
     * that is not JSON is only logged. A network error just hides the progress.
     */
    fun addRatingCommnetFacilityBooking(comment: String, enter_count: Float, bID: String, fID: String, ratingDialog: AlertDialog) {
        val pd = CShowProgress.getInstance()
        pd.showProgress(context!!, "Loading..")
        val stringRequest = object : StringRequest(Request.Method.POST,
                Config.URL_addRatingCommnetFacilityBooking,
                Response.Listener { response ->
                    Log.d("Response", "add_rating$response")
                    pd.hideProgress()
                    try {
                        val jsonObject = JSONObject(response)
                        val error = jsonObject.getBoolean("error")
                        if (!error) {
                            ratingDialog.dismiss()
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()

                        } else {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener {
            pd.hideProgress()
        }) {
            override fun getHeaders(): Map<String, String> {
                val headerMap: MutableMap<String, String> = HashMap()
                headerMap["Content-Type"] = "application/x-www-form-urlencoded"
                headerMap["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return headerMap
            }

            // Volley calls this when it builds the body, so the stored values are read at send
            // time. A missing client id or email in the "employee" preferences is replaced by the
            // literal default string.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val sharedPreferences = context!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
                val client_id = sharedPreferences.getString("clientid", "clientid")
                val email = sharedPreferences.getString("email", "email")
                params["client_id"] = client_id!!
                params["comment"] = comment
                // The float is sent in Kotlin's string form, so four stars become "4.0" and an
                // untouched bar becomes "0.0".
                params["rating"] = enter_count.toString()
                params["email"] = email!!
                params["booking_id"] = bID
                params["facility_id"] = fID
                Log.e("addRatingCommnet", "=$params")
                return params
            }
        }
        // Each submission goes to the app's one shared request queue.
        val requestQueue = VolleySingleton.getInstance()
        // The arguments are the initial timeout in milliseconds, the retry count and the backoff
        // multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
        requestQueue?.addToRequestQueue(stringRequest)
    }

    // True while the current time (HH:mm) has not passed the given start time
    private fun startTimeCompare(startHours: String): Boolean {

        val date = Date()
        // Both the clock and the start time go through this one HH:mm format. Each parses to the
        // same calendar day, so only hours and minutes decide the comparison.
        val dateFormat = SimpleDateFormat("HH:mm", Locale.UK)
        val strDate = dateFormat.format(date)
        var startTime: Date? = null
        var now: Date? = null
        try {
            startTime = dateFormat.parse(startHours)
            now = dateFormat.parse(strDate)
        } catch (e: ParseException) {
            e.printStackTrace()
            // No start time in HH:mm form (an empty one) gives no start to pass.
            return true
        }
        // Equal times still count as not passed. With start "14:30", a clock of 14:30 gives true
        // and 14:31 gives false.
        if (now!!.compareTo(startTime!!) <= 0)
            return true
        return false
    }
}
