/*
 * Shows facility records in a RecyclerView and forwards cancel-button taps to a listener set by
 * the caller. Each holder finds its views once and registers itself as the cancel button's click
 * handler. Binding maps the two status codes to labels and copies the name and authority person,
 * and a tap reports the holder's adapter position and the tapped view.
 */
package com.solnemex.employeeapp.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.EmpFacility

class FacilityMasterAdapter(val histList: ArrayList<EmpFacility>, val context: Context?) : RecyclerView.Adapter<FacilityMasterAdapter.ViewHolder>(){
    /**
     * setOnItemClickListener must run before any cancel tap, because reading this lateinit field
     * while it is unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var mClickListener: ClickListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FacilityMasterAdapter.ViewHolder{
        val v = LayoutInflater.from(context).inflate(R.layout.row_facility_master,parent,false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(aClickListener: ClickListener) {
        mClickListener = aClickListener
    }
    override fun getItemCount(): Int {
        return histList.size
    }

    override fun onBindViewHolder(holder: FacilityMasterAdapter.ViewHolder, position: Int) {
        val empFacility = histList[position]
        // For each status field, only the exact code "1" selects the first label, and every other
        // value selects the second. So "0" and "2" both show "For Day" here.
        if(empFacility.availability_status.equals("1")) {
            holder.txtFacilityAvailable.text = "For Hour"
        } else {
            holder.txtFacilityAvailable.text = "For Day"
        }
        if(empFacility.booking_access_status.equals("1")) {
            holder.txtBookingAccess.text = "With Permission"
        } else {
            holder.txtBookingAccess.text = "Auto Booking"
        }
        holder.txtFacilityName.text = empFacility.facility_name
        holder.txtAuthorityPerson.text = empFacility.authorityPerson
    }


    interface ClickListener {
        fun onClick(pos: Int, aView: View)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener{
        val btn_cancel: Button
        val txtFacilityAvailable : TextView
        val txtBookingAccess : TextView
        val txtFacilityName : TextView
        val txtAuthorityPerson : TextView
        init{
            btn_cancel = view.findViewById(R.id.btn_cancel)
            btn_cancel.setOnClickListener(this)
            txtFacilityAvailable = view.findViewById(R.id.txtFacilityAvailable)
            txtBookingAccess = view.findViewById(R.id.txtBookingAccess)
            txtFacilityName = view.findViewById(R.id.txtFacilityName)
            txtAuthorityPerson = view.findViewById(R.id.txtAuthorityPerson)

        }

        override fun onClick(v: View) {
            // adapterPosition is read at tap time, so it gives the row's current place in the
            // adapter rather than the position it had when it was bound.
            mClickListener.onClick(adapterPosition,v)
        }


    }
}
