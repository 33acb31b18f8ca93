/*
 * Binds each Visitor in visitorList to a row_visitor row: name, mobile, in and out times, a status
 * line, and a photo that Glide loads. The row count and contents come straight from that list, so
 * a change shows only after the caller notifies the adapter. A photo tap starts ViewFullImage with
 * the photo URL and the visitor id as extras.
 */
package com.solnemex.employeeapp.adapter

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.activity.ViewFullImage
import com.solnemex.employeeapp.fragment.HistoricalVisitorFragment
import com.solnemex.employeeapp.model.Visitor

/**
 * Rows of the visitor History tab. It keeps the fragment's list itself, so the fragment refills
 * that list and calls notifyDataSetChanged(). Tapping a photo opens it full screen.
 */
class VisitorAdapter(var visitorList: MutableList<Visitor>, val activity: FragmentActivity, fragment: HistoricalVisitorFragment) : RecyclerView.Adapter<VisitorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false, so the row gets the RecyclerView's layout params while
        // RecyclerView attaches it itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_visitor, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return visitorList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val visitor = visitorList[position]
        holder.tvName.text = visitor.VisitorName
        holder.tvMobile.text = visitor.VisitorMobile
        holder.tvInTime.text = "In : " + visitor.InTime
        // The in and out times are shown as the server sent them, after fixed "In : " and "Out : "
        // labels.
        holder.tvOutTime.text = "Out : " + visitor.OutTime
        // e.g. "Accepted by Ravi" when the server names who acted, else the status alone.
        holder.tvStatus.text = if (visitor.acceptedByName.isEmpty()) visitor.VStatus else visitor.VStatus + " by " + visitor.acceptedByName
        // profile_logo shows in the image view while Glide loads the photo for this row.
        Glide.with(activity).load(visitor.VisitorPhoto).apply(RequestOptions().placeholder(R.drawable.profile_logo)).into(holder.imgPhoto)
        // The listener captures this position's visitor. A recycled holder gets a new listener on
        // rebinding, so a tap opens the photo of the visitor the row now shows.
        holder.imgPhoto.setOnClickListener {
            val intent = Intent(activity, ViewFullImage::class.java)
            intent.putExtra("imageUrl", visitor.VisitorPhoto)
            intent.putExtra("visitor_id", visitor.VisitorID)
            activity.startActivity(intent)
        }
    }

    /**
     * Looks up the six row views once per holder, so each bind only sets their contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPhoto = itemView.findViewById<View>(R.id.img_visitor_photo) as ImageView
        val tvName = itemView.findViewById<View>(R.id.tv_visitor_name) as TextView
        val tvMobile = itemView.findViewById<View>(R.id.tv_visitor_mobile) as TextView
        val tvInTime = itemView.findViewById<View>(R.id.tv_in_time) as TextView
        val tvOutTime = itemView.findViewById<View>(R.id.tv_out_time) as TextView
        val tvStatus = itemView.findViewById<View>(R.id.tv_visitor_status) as TextView
    }
}
