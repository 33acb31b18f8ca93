/*
 * Shows each Services entry in a RecyclerView as a row with its service name and a delete icon.
 * Taps on the icon are passed with the row's adapter position to a ClickListener, which must be
 * set through setOnItemClickListener before any tap.
 */
package com.solnemex.employeeapp.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.Services

class AdminServiceAdapter(val histList : ArrayList<Services>, val context: Context?) : RecyclerView.Adapter<AdminServiceAdapter.ViewHolder>() {

    /**
     * This stays unset until setOnItemClickListener runs, so a tap before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mClickListener: ClickListener

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val tv_service = view.findViewById<TextView>(R.id.tv_service)
        val btnDelete = view.findViewById<ImageView>(R.id.btnDelete)

        init
        {
            // Only the delete icon is wired, so taps elsewhere on the row are not reported.
            btnDelete.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while layout is pending, so
            // listeners should check it before indexing histList.
            mClickListener.onClick(adapterPosition, v!!)
        }
    }

    interface ClickListener {
        fun onClick(pos: Int, aView: View)
    }

    fun setOnItemClickListener(aClickListener: ClickListener) {
        mClickListener = aClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdminServiceAdapter.ViewHolder {

        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.row_admin_services, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return histList.size
    }

    override fun onBindViewHolder(holder: AdminServiceAdapter.ViewHolder, position: Int) {
        val orders = histList[position]
        holder.tv_service.text = orders.service_name
    }
}
