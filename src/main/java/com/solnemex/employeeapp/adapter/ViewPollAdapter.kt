/*
 * Shows a list of polls in a RecyclerView: each card gets a subject, question, creator email,
 * update time, an end-date line and a radio group of two to five options built at bind time.
 * setFilter swaps in a copied list and redraws all rows. onBindViewHolder compares the poll's end
 * date with today to show or hide the vote area, then adds one RadioButton per option and checks
 * the one the owner already picked. A tap on the vote button or the radio group goes through the
 * holder to the single ClickListener, so setOnItemClickListener must run before the first tap.
 */
package com.solnemex.employeeapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.poll

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * pollList backs getItemCount and onBindViewHolder and is replaced wholesale by setFilter; ctx is
 * used both to inflate rows and to create the radio buttons.
 */
class ViewPollAdapter(
    private var pollList: ArrayList<poll>,
    val ctx: Context,
    val selected: String
) :
    RecyclerView.Adapter<ViewPollAdapter.MyViewHolder>() {
    /**
     * Null until setFilter runs; after that it is the very same list object as pollList, not a
     * second copy.
     */
    private var filteredList: ArrayList<poll>? = null


    /**
     * Copies the given polls into a new list, so later changes to the caller's list do not reach
     * the adapter until setFilter is called again; notifyDataSetChanged then rebinds every visible
     * row.
     */
    fun setFilter(polls: ArrayList<poll>) {
        filteredList = ArrayList()
        filteredList!!.addAll(polls)
        pollList = filteredList as ArrayList<poll>
        notifyDataSetChanged()
    }


    /**
     * Held by this adapter alone, so it goes with the screen that set it.
     */
    var mClickListener: ClickListener? = null

    /**
     * Receives the adapter position, the view that was tapped (the vote button or the radio group)
     * and that row's group, so the caller can read checkedRadioButtonId, which is the option
     * number 1 to 5.
     */
    interface ClickListener {
        fun onClick(pos: Int, aView: View, rgp: RadioGroup)
    }

    /**
     * Needed before any tap, because MyViewHolder.onClick dereferences mClickListener with !! and
     * would throw if it were still null.
     */
    fun setOnItemClickListener(aClickListener: ClickListener) {
        mClickListener = aClickListener

    }

    /**
     * Each holder is its own click handler, so one listener instance serves the vote button and
     * the radio group of a single row.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener  {

        /**
         * These point at the buttons added by the latest bind; for a three-option poll only the
         * first three are set, and the rest stay null or keep what an earlier bind left.
         */
        var radioButton1: RadioButton? = null
        var radioButton2: RadioButton? = null
        var radioButton3: RadioButton? = null
        var radioButton4: RadioButton? = null
        var radioButton5: RadioButton? = null

        /**
         * Each view is looked up once when the holder is built; a cast throws at creation if the
         * row layout lacks that id or has a different view type there.
         */
        val tvPollTitle = view.findViewById(R.id.tvPollTitle) as TextView
        val tvPollTitleDescription = view.findViewById(R.id.tvPollTitleDescription) as TextView
        val tvForumOwnerName = view.findViewById(R.id.tvForumOwnerName) as TextView
        val tvForumTime = view.findViewById(R.id.tvForumTime) as TextView
        val tv_poll_id = view.findViewById(R.id.tv_poll_id) as TextView
        val txt_endDate = view.findViewById(R.id.txt_endDate) as TextView
        val tv_msg = view.findViewById(R.id.tv_msg) as TextView
        val rgp = view.findViewById(R.id.rdPollChoices) as RadioGroup
        val btnVote = view.findViewById<TextView>(R.id.btnVote)

        /**
         * lv_vote is the block whose visibility decides whether the user can vote: the expiry
         * check sets it first, then any owner-picked option can hide it again.
         */
        val lv_vote = view.findViewById(R.id.lv_vote) as LinearLayout



        /**
         * Both targets route to the same onClick, so the listener tells them apart only by the
         * view it receives.
         */
        init {
            btnVote.setOnClickListener(this)
            rgp.setOnClickListener(this)
        }


        override fun onClick(v: View?)
        {

            if (v != null) {
                // adapterPosition is RecyclerView.NO_POSITION (-1) if the row has been removed and
                // the layout has not caught up yet.
                mClickListener!!.onClick(adapterPosition, v, rgp)

            }
            Log.e("dsnk", ";ldmv;")
        }





    }

    /**
     * The row is inflated against parent so its layout params resolve, but not attached, because
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(ctx)
                .inflate(
                    R.layout.poll_list_employee,
                    parent,
                    false
                )
        )
    }

    /**
     * Counts whatever list setFilter last installed, or the constructor list before that.
     */
    override fun getItemCount(): Int {
        return pollList.size
    }

    /**
     * The ResourceType lint check is silenced because the radio buttons get plain integers 1 to 5
     * as view ids, not generated resource ids.
     */
    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val pollItem = pollList[position]
        // Radio buttons are appended to rgp on each bind and never removed, so keeping this holder
        // out of reuse stops options from another poll piling up in the same group.
        holder.setIsRecyclable(false)
        holder.tvPollTitle.text = pollItem.subject
        holder.tvPollTitleDescription.text = pollItem.question
        holder.tvForumOwnerName.text = pollItem.createdByEmail
        holder.tvForumTime.text = pollItem.updateDate

        // The end date is parsed with the same yyyy-MM-dd pattern that formats today's date below.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        val sdf1 = SimpleDateFormat("yyyy-MM-dd")
        // Formatting today and parsing it back drops the time of day, so both dates fall at
        // midnight and compare as whole days.
        val currentDate = sdf1.format(c.time)
        try {
            // A null or badly formatted end_date throws here and skips all three checks, so the
            // date text and vote area keep whatever they held before.
            val edt = sdf.parse(pollItem.end_date)
            val cdt = sdf.parse(currentDate)

            // Date equality compares milliseconds, so this holds only when end_date is exactly
            // today; the vote area stays visible through the last day.
            if (cdt == edt){
                holder.txt_endDate.text = "Will Expire on :"+pollItem.end_date
                holder.lv_vote.visibility = View.VISIBLE

            }
            if (cdt.before(edt)) {
                holder.txt_endDate.text = "Will Expire on : "+pollItem.end_date
                holder.lv_vote.visibility = View.VISIBLE
            }
            // Once today is past end_date the vote area is hidden; no owner option below can make
            // it visible again, because those branches only ever hide it.
            if (cdt.after(edt)) {
                holder.txt_endDate.text = "Expired On : "+pollItem.end_date
                holder.lv_vote.visibility = View.GONE


            }
        } catch (e: Exception) {
            // The failure is only printed; binding goes on and the options are still built.
            e.printStackTrace()
        }


        // An option the owner already picked is shown checked and voting is hidden
        if (pollItem.numberOfOptions.equals("2", true))
        {
            Log.e("2_NumberOfOptions()",pollItem.numberOfOptions)
            // Buttons are created fresh on each bind and stored in the holder fields, replacing
            // whatever those fields pointed at before.
            holder.radioButton1 = RadioButton(ctx)
            holder.radioButton1!!.text = pollItem.option1
            // The id carries the option number, so a checked button's id maps straight to option1,
            // option2 and so on.
            holder.radioButton1!!.id = 1
            holder.radioButton1!!.setBackgroundResource(R.drawable.button_background)
            // An owner flag of "1" checks this button; for a case-insensitive compare of "1", any
            // other value, including a missing one, leaves it unchecked.
            if (pollItem.ownerOption1.equals("1", true)) {
                holder.radioButton1!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton1!!.isChecked = false
            }
            val option1Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            // Margins are in pixels: 10 above and 10 below, so adjacent options sit 20 pixels
            // apart.
            option1Params.setMargins(0, 10, 0, 10)
            // addView appends, so on-screen order follows the order of these blocks, option 1 on
            // top.
            holder.rgp.addView(
                holder.radioButton1,
                option1Params
            )

            holder.radioButton2 = RadioButton(ctx)
            holder.radioButton2!!.text = pollItem.option2
            holder.radioButton2!!.id = 2
            holder.radioButton2!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption2.equals("1", true)) {
                holder.radioButton2!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton2!!.isChecked = false
            }
            val option2Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option2Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton2,
                option2Params
            )


        }
        // The count branches are mutually exclusive, since numberOfOptions can equal only one of
        // "2" to "5"; this one repeats the two-option steps and adds a third button.
        if (pollItem.numberOfOptions.equals("3", true))
        {
            Log.e("3_NumberOfOptions()",pollItem.numberOfOptions)
            holder.radioButton1 = RadioButton(ctx)
            holder.radioButton1!!.text = pollItem.option1
            holder.radioButton1!!.id = 1
            holder.radioButton1!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption1.equals("1", true)) {
                holder.radioButton1!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton1!!.isChecked = false
            }
            val option1Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option1Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton1,
                option1Params
            )

            holder.radioButton2 = RadioButton(ctx)
            holder.radioButton2!!.text = pollItem.option2
            holder.radioButton2!!.id = 2
            holder.radioButton2!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption2.equals("1", true)) {
                holder.radioButton2!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton2!!.isChecked = false
            }
            val option2Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option2Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton2,
                option2Params
            )
            // Third option, built the same way with id 3 and checked from ownerOption3.
            holder.radioButton3 = RadioButton(ctx)
            holder.radioButton3!!.text = pollItem.option3
            holder.radioButton3!!.id = 3
            holder.radioButton3!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption3.equals("1", true)) {
                holder.radioButton3!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton3!!.isChecked = false
            }
            val option3Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option3Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton3,
                option3Params
            )
        }


        // Four options: the same first three buttons, then a fourth.
        if (pollItem.numberOfOptions.equals("4", true))
        {
            Log.e("4_NumberOfOptions()",pollItem.numberOfOptions)
            holder.radioButton1 = RadioButton(ctx)
            holder.radioButton1!!.text = pollItem.option1
            holder.radioButton1!!.id = 1
            holder.radioButton1!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption1.equals("1", true)) {
                holder.radioButton1!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton1!!.isChecked = false
            }
            val option1Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option1Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton1,
                option1Params
            )

            holder.radioButton2 = RadioButton(ctx)
            holder.radioButton2!!.text = pollItem.option2
            holder.radioButton2!!.id = 2
            holder.radioButton2!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption2.equals("1", true)) {
                holder.radioButton2!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton2!!.isChecked = false
            }
            val option2Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option2Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton2,
                option2Params
            )
            holder.radioButton3 = RadioButton(ctx)
            holder.radioButton3!!.text = pollItem.option3
            holder.radioButton3!!.id = 3
            holder.radioButton3!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption3.equals("1", true)) {
                holder.radioButton3!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton3!!.isChecked = false
            }
            val option3Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option3Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton3,
                option3Params
            )
            // Fourth option, id 4, checked from ownerOption4; it exists only in the four- and
            // five-option branches.
            holder.radioButton4 = RadioButton(ctx)
            holder.radioButton4!!.text = pollItem.option4
            holder.radioButton4!!.id = 4
            holder.radioButton4!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption4.equals("1", true)) {
                holder.radioButton4!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton4!!.isChecked = false
            }
            val option4Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option4Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton4,
                option4Params
            )

        }

        // Five options, the largest count handled; a value such as "1", "6" or empty matches no
        // branch and leaves the group with no buttons.
        if (pollItem.numberOfOptions.equals("5", true))
        {
            Log.e("5_NumberOfOptions()",pollItem.numberOfOptions)
            holder.radioButton1 = RadioButton(ctx)
            holder.radioButton1!!.text = pollItem.option1
            holder.radioButton1!!.id = 1
            holder.radioButton1!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption1.equals("1", true)) {
                holder.radioButton1!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton1!!.isChecked = false
            }
            val option1Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option1Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton1,
                option1Params
            )

            holder.radioButton2 = RadioButton(ctx)
            holder.radioButton2!!.text = pollItem.option2
            holder.radioButton2!!.id = 2
            holder.radioButton2!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption2.equals("1", true)) {
                holder.radioButton2!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton2!!.isChecked = false
            }
            val option2Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option2Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton2,
                option2Params
            )
            holder.radioButton3 = RadioButton(ctx)
            holder.radioButton3!!.text = pollItem.option3
            holder.radioButton3!!.id = 3
            holder.radioButton3!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption3.equals("1", true)) {
                holder.radioButton3!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton3!!.isChecked = false
            }
            val option3Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option3Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton3,
                option3Params
            )
            holder.radioButton4 = RadioButton(ctx)
            holder.radioButton4!!.text = pollItem.option4
            holder.radioButton4!!.id = 4
            holder.radioButton4!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption4.equals("1", true)) {
                holder.radioButton4!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton4!!.isChecked = false
            }
            val option4Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option4Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton4,
                option4Params
            )
            // Fifth option, id 5, checked from ownerOption5; with more than one owner flag set to
            // "1", the radio group keeps only the last one checked.
            holder.radioButton5 = RadioButton(ctx)
            holder.radioButton5!!.text = pollItem.option5
            holder.radioButton5!!.id = 5
            holder.radioButton5!!.setBackgroundResource(R.drawable.button_background)
            if (pollItem.ownerOption5.equals("1", true)) {
                holder.radioButton5!!.isChecked = true
                holder.lv_vote.visibility = View.GONE
            } else {
                holder.radioButton5!!.isChecked = false
            }
            val option5Params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            option5Params.setMargins(0, 10, 0, 10)
            holder.rgp.addView(
                holder.radioButton5,
                option5Params
            )

        }
    }

}
