/*
 * Shows a list of polls in a RecyclerView, one row per poll, with its subject, question, creator
 * email, update date, an expiry label worked out against today's date, and each answer option with
 * its vote count as a disabled radio button. Data comes from pollList, which is set by the
 * constructor or replaced by setFilter. getItemCount and onBindViewHolder both read that list, so
 * it must not change without a notify call. onCreateViewHolder inflates row_poll_list_admin and
 * MyViewHolder looks up its child views once per inflated row.
 */
package com.solnemex.employeeapp.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.poll

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * The initial list is stored as passed, not copied, so changes the caller makes to it show up on
 * the next bind. The property is a var so setFilter can swap it for its own copy.
 */
class ViewPollAdminAdapter
    (private var pollList:ArrayList<poll>,
     val ctx: Context,
     val selected:String) :
        RecyclerView.Adapter<ViewPollAdminAdapter.MyViewHolder>()
{
    private var filteredList: ArrayList<poll>? = null
    // This copies polls into a new list and makes it the backing list. Later changes to
    // the caller's list do not reach the adapter until setFilter runs again.
    fun setFilter(polls: ArrayList<poll>) {
        filteredList = ArrayList()
        filteredList!!.addAll(polls)
        // After this, filteredList and pollList refer to the same list. notifyDataSetChanged makes
        // the RecyclerView ask for getItemCount again and rebind every visible row.
        pollList = filteredList as ArrayList<poll>
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so the row's layout params are resolved against it.
        val itemView = LayoutInflater.from(ctx).inflate(R.layout.row_poll_list_admin, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return pollList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Position comes from RecyclerView and must be below getItemCount, which reads the same
        // list.
        val poll = pollList[position]
        // A holder that is not recyclable is not returned to the pool for another position. Text,
        // colours and visibility set below therefore never carry over from an earlier row.
        holder.setIsRecyclable(false)
        holder.tvPollTitle.text=poll.subject
        holder.tvPollTitleDescription.text=poll.question
        holder.tvForumOwnerName.text=poll.createdByEmail
        holder.tvForumTime.text=poll.updateDate
        var sdf: SimpleDateFormat
        var formattedDate: String? = null
        // Both today's date and end_date go through the same yyyy-MM-dd pattern. Formatting today
        // and parsing it back drops the time of day, so both Dates sit at local midnight and can
        // be compared directly.
        sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        val currantDateFormat = SimpleDateFormat("yyyy-MM-dd")
        formattedDate = currantDateFormat.format(c.time)
        
        // Compare the poll's end date with today's date
        try {
            val endDate = sdf.parse(poll.end_date)
            val today=sdf.parse(formattedDate)
            // Kotlin == calls Date.equals, which is true only for the same millisecond. Because
            // both dates are midnight, this means the same calendar day. For example, an end_date
            // equal to today's date string gets "Will Expire on :". The three checks are
            // exclusive, so exactly one label is set when parsing succeeds.
            if (today == endDate){
                holder.txt_endDate.setText("Will Expire on :"+poll.end_date)
                holder.txt_endDate.setTextColor(ctx.resources.getColor(R.color.text_color2))
            }
            
            if (today.before(endDate)){
                holder.txt_endDate.setText("Will Expire on : "+poll.end_date)
                holder.txt_endDate.setTextColor(ctx.resources.getColor(R.color.text_color2))
            }
            // An end_date one day earlier than today lands here and shows "Expired On : " followed
            // by the date. All three branches use the same colour, so only the label text tells
            // the states apart.
            if (today.after(endDate)){
                holder.txt_endDate.setText("Expired On : "+poll.end_date)
                holder.txt_endDate.setTextColor(ctx.resources.getColor(R.color.text_color2))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        
        // numberOfOptions is compared with the strings "2" to "5". Each block fills that many
        // radio buttons with "option (count Votes)", for example option1 "Yes" with
        // totalOwnerOption1 "3" shows "Yes (3 Votes)". The buttons are disabled so they show
        // results but cannot be selected.
        if(poll.numberOfOptions.equals("2")){
            holder.radioButton1.setText(poll.option1+" ("+poll.totalOwnerOption1+" Votes)")
            holder.radioButton1.visibility = View.VISIBLE
            holder.radioButton2.setText(poll.option2+" ("+poll.totalOwnerOption2+" Votes)")
            holder.radioButton2.visibility = View.VISIBLE
            holder.radioButton1.setEnabled(false)
            holder.radioButton2.setEnabled(false)
            holder.radioButton1.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton2.setTextColor(ctx.resources.getColor(R.color.black))
        
        }
        if(poll.numberOfOptions.equals("3")){
            holder.radioButton1.setText(poll.option1+" ("+poll.totalOwnerOption1+" Votes)")
            holder.radioButton1.visibility = View.VISIBLE
            holder.radioButton2.setText(poll.option2+" ("+poll.totalOwnerOption2+" Votes)")
            holder.radioButton2.visibility = View.VISIBLE
            holder.radioButton3.setText(poll.option3+" ("+poll.totalOwnerOption3+" Votes)")
            holder.radioButton3.visibility = View.VISIBLE
            holder.radioButton1.setEnabled(false)
            holder.radioButton2.setEnabled(false)
            holder.radioButton3.setEnabled(false)
            holder.radioButton1.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton2.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton3.setTextColor(ctx.resources.getColor(R.color.black))
            
        }
        if(poll.numberOfOptions.equals("4")){
            holder.radioButton1.setText(poll.option1+" ("+poll.totalOwnerOption1+" Votes)")
            holder.radioButton1.visibility = View.VISIBLE
            holder.radioButton2.setText(poll.option2+" ("+poll.totalOwnerOption2+" Votes)")
            holder.radioButton2.visibility = View.VISIBLE
            holder.radioButton3.setText(poll.option3+" ("+poll.totalOwnerOption3+" Votes)")
            holder.radioButton3.visibility = View.VISIBLE
            holder.radioButton4.setText(poll.option4+" ("+poll.totalOwnerOption4+" Votes)")
            holder.radioButton4.visibility = View.VISIBLE
            holder.radioButton1.setEnabled(false)
            holder.radioButton2.setEnabled(false)
            holder.radioButton3.setEnabled(false)
            holder.radioButton4.setEnabled(false)
            holder.radioButton1.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton2.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton3.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton4.setTextColor(ctx.resources.getColor(R.color.black))
            
        }
        // A value other than "2" to "5" matches none of these blocks, so the radio buttons keep
        // their layout-defined text and visibility.
        if(poll.numberOfOptions.equals("5")){
            holder.radioButton1.setText(poll.option1+" ("+poll.totalOwnerOption1+" Votes)")
            holder.radioButton1.visibility = View.VISIBLE
            holder.radioButton2.setText(poll.option2+" ("+poll.totalOwnerOption2+" Votes)")
            holder.radioButton2.visibility = View.VISIBLE
            holder.radioButton3.setText(poll.option3+" ("+poll.totalOwnerOption3+" Votes)")
            holder.radioButton3.visibility = View.VISIBLE
            holder.radioButton4.setText(poll.option4+" ("+poll.totalOwnerOption4+" Votes)")
            holder.radioButton4.visibility = View.VISIBLE
            holder.radioButton5.setText(poll.option5+" ("+poll.totalOwnerOption5+" Votes)")
            holder.radioButton5.visibility = View.VISIBLE
            holder.radioButton1.setEnabled(false)
            holder.radioButton2.setEnabled(false)
            holder.radioButton3.setEnabled(false)
            holder.radioButton4.setEnabled(false)
            holder.radioButton5.setEnabled(false)
            holder.radioButton1.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton2.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton3.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton4.setTextColor(ctx.resources.getColor(R.color.black))
            holder.radioButton5.setTextColor(ctx.resources.getColor(R.color.black))
        }
    }


    // inner gives the holder access to the adapter's members. The lookups run once per inflated
    // row, so onBindViewHolder only sets values on the stored references.
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    
        var radioButton1 = view.findViewById<RadioButton>(R.id.radioButton1)
        var radioButton2 = view.findViewById<RadioButton>(R.id.radioButton2)
        var radioButton3 = view.findViewById<RadioButton>(R.id.radioButton3)
        var radioButton4 = view.findViewById<RadioButton>(R.id.radioButton4)
        var radioButton5 = view.findViewById<RadioButton>(R.id.radioButton5)
        val tvPollTitle = view.findViewById(R.id.tvPollTitle) as TextView
        val tvPollTitleDescription = view.findViewById(R.id.tvPollTitleDescription) as TextView
        val tvForumOwnerName = view.findViewById(R.id.tvForumOwnerName) as TextView
        val tvForumTime = view.findViewById(R.id.tvForumTime) as TextView
        /**
         * The property name differs from the layout id endDate. Searches for the id will not find
         * uses of this property.
         */
        val txt_endDate = view.findViewById(R.id.endDate) as TextView
        val rgp=view.findViewById(R.id.rdPollChoices) as RadioGroup
        val btnVote=view.findViewById(R.id.btnVote) as Button
    }
}
