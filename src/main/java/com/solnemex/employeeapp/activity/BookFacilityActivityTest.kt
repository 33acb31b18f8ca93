/*
 * Books a facility in three steps: it loads the client's facilities into a spinner, collects
 * either a date range or a single date with a time slot, asks the server whether that choice is
 * free, and only then allows booking. getFacility fills facilityList, and the spinner selection
 * copies facility_id and available_status, which decide which input layout is shown. The three
 * date fields share one Calendar and the caller field, so each picked date lands in the field that
 * opened the dialog. The time spinners keep startTotalTime and endTotalTime current, and
 * checkAvailability sends them. Every input change clears avaiFlag, so the book button works only
 * after a new check.
 */
package com.solnemex.employeeapp.activity

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.EmpFacility
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.VolleySingleton

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_book_facility.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements View.OnClickListener so that the three date fields and the two buttons all go through
 * the single onClick dispatcher.
 */
class BookFacilityActivityTest : AppCompatActivity(), View.OnClickListener {

    /**
     * Backs the facility spinner. Both getFacility and BookRooms append to it, and nothing in this
     * class clears it.
     */
    val facilityList = ArrayList<EmpFacility>() // put data in bean clcass
    val facilityListName = ArrayList<EmpFacility>()
    /**
     * Shared by all three date dialogs. Each dialog opens on the last date picked in any of them,
     * or on today before any pick.
     */
    var cal=Calendar.getInstance()
    /**
     * Copied from the selected facility. checkAvailability dereferences it with !!, so a facility
     * must be selected before a check runs.
     */
    var facility_id : String? =null
    /**
     * Any value other than "0" or "1" leaves the layouts as they were and makes the availability
     * button do nothing.
     */
    var available_status : String? =null //1 : for hours 0 : for days
    /**
     * Holds "fromDate", "toDate" or "date", set in onClick just before a dialog opens, and read by
     * updateDateInView to choose the target field.
     */
    var caller: String? = null
    var fromDate : String? =null
    var toDate : String? =null
    /**
     * Set to true only when the availability reply says "Not booked.". A facility, time or date
     * change, a network error, a JSON error or an "Already booked" reply sets it back to false, so
     * booking always follows a fresh successful check.
     */
    private var avaiFlag: Boolean=false

    /**
     * These four fields hold the spinner text as two-digit strings. The minute listeners parse the
     * hour fields with toInt, so they must hold digits.
     */
    var startHours: String = "00"
    var startMinute: String = "00"
    var endHours: String = "00"
    var endMinute: String = "00"

    /**
     * Sent as from_time and to_time. They are empty in day mode. In hour mode "00:00" means no
     * time has been chosen, and the availability check rejects that value.
     */
    var startTotalTime = ""
    var endTotalTime = ""
    /**
     * Today's date as "yyyy-MM-dd". onClick compares it as a string with tv_date to decide whether
     * the start time must still be ahead of the clock.
     */
    var currentDate = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_book_facility)

        // HH:mm gives a 24-hour clock, so the header shows, for example, "Current Time  14:05".
        val dateFormat = SimpleDateFormat("HH:mm", Locale.UK)
        val currentDate = Date()
        var currentTime= dateFormat.format(currentDate)

         text_currentDate.text="Current Time  "+currentTime
        text_currentDate.setTextColor(resources.getColor(R.color.text_color))

        // Uses the same pattern as updateDateInView, so plain string equality with tv_date matches
        // when today is picked.
        val df = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()

        //formate current date
        var date = df.format(c.getTime())
        // this. is needed because the local val currentDate, a Date, shadows the String field
        // inside onCreate.
        this.currentDate=date

        setToolbar()
        // The request is asynchronous, so the spinner has no adapter and no selection until the
        // reply arrives.
        getFacility()

        // Runs each time a facility is chosen, including the spinner's first selection after
        // getFacility sets the adapter. Earlier dates and the availability result no longer apply
        // to the new facility, so they are cleared.
        sp_facilityname.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                avaiFlag=false
                txt_available.visibility=View.GONE
                //clear text
                tv_from_date.setText("")
                tv_to_date.setText("")
                tv_date.setText("")

                // The position indexes facilityList because that list backs the spinner adapter.
                var facility= facilityList[position]


                // For example, status "0" shows the from/to date pair and hides the single date
                // and the time slot, and both times become "" so the request sends empty times.
                available_status=facility.availability_status
                facility_id=facility.facility_id
                if (available_status.equals("0")){
                    ll_date.visibility=View.VISIBLE
                    ll_date1.visibility=View.GONE
                    ll_hr_time_slot.visibility=View.GONE
                    startTotalTime = ""
                    endTotalTime = ""
                }else if (available_status.equals("1")){
                    ll_hr_time_slot.visibility=View.VISIBLE
                    ll_date.visibility=View.GONE
                    ll_date1.visibility=View.VISIBLE
                    // Moves all four time spinners back to their first entry and restores the
                    // "00:00" sentinel, so a new time must be chosen before the check passes.
                    spinnerStartMinute.setSelection(0)
                    spinnerStartHour.setSelection(0)
                    spinnerEndHour.setSelection(0)
                    spinnerEndMinute.setSelection(0)
                    startHours = "00"
                    endHours = "00"
                    startTotalTime = "00:00"
                    endTotalTime = "00:00"
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        })

        //spinner hours
        val adapterHours = ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.hours))
        adapterHours.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerStartHour.setAdapter(adapterHours)
        spinnerEndHour.setAdapter(adapterHours)

        //spinner minutes
        val adapterMinute = ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.minute1))
        adapterMinute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerStartMinute.setAdapter(adapterMinute)
        spinnerEndMinute.setAdapter(adapterMinute)


        spinnerStartHour.setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                avaiFlag=false
                txt_available.visibility=View.GONE
                // Position 0 is skipped, so the first entry never replaces startHours. The result
                // of startTimeCompare is ignored here; the call only rebuilds startTotalTime.
                if(position > 0) {
                    startHours = spinnerStartHour.getSelectedItem().toString()
                    Log.e("statHours","=" +startHours)

                    startTimeCompare(startHours, startMinute)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        })

        spinnerStartMinute.setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                avaiFlag=false
                txt_available.visibility=View.GONE
                // The minute is always stored, but the time is only rebuilt once an hour above
                // zero exists. For example, with startHours "00", toInt gives 0 and the compare is
                // skipped.
                startMinute = spinnerStartMinute.getSelectedItem().toString()

                if (startHours.toInt() > 0) {
                    startTimeCompare(startHours, startMinute)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        })

        spinnerEndHour.setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                avaiFlag=false
                txt_available.visibility=View.GONE
                if(position > 0) {

                    endHours = spinnerEndHour.getSelectedItem().toString()

                    // endTimeCompare rebuilds both totals and shows a toast when the end is not
                    // after the start. For example, start 10:30 and end 10:00 produces "End time
                    // should be greater than start time".
                    endTimeCompare(startHours, startMinute, endHours, endMinute)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        })

        spinnerEndMinute.setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                avaiFlag=false
                txt_available.visibility=View.GONE
                endMinute = spinnerEndMinute.getSelectedItem().toString()

                // This follows the start-minute rule: nothing is compared until a nonzero end hour
                // has been picked.
                if (endHours.toInt() > 0) {
                    endTimeCompare(startHours, startMinute, endHours, endMinute)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        })

        tv_from_date.setOnClickListener(this)
        tv_to_date.setOnClickListener(this)
        tv_date.setOnClickListener(this)
        btn_avalability.setOnClickListener(this)
        btn_book.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_from_date -> {
                caller = "fromDate"
                // The dialog opens on the date held in cal. A minimum of now minus one second
                // blocks past days while keeping today selectable.
                var datePickerDialog= DatePickerDialog(this, dateSetListener, cal.get(YEAR), cal.get(MONTH), cal.get(DAY_OF_MONTH));
                datePickerDialog.show();

                var currentDate = System.currentTimeMillis() - 1000
                datePickerDialog.datePicker.setMinDate(currentDate);
            }

            R.id.tv_to_date -> {
                caller = "toDate"
                var datePickerDialog= DatePickerDialog(this, dateSetListener, cal.get(YEAR), cal.get(MONTH), cal.get(DAY_OF_MONTH));
                datePickerDialog.show();

                var currentDate = System.currentTimeMillis() - 1000
                datePickerDialog.datePicker.setMinDate(currentDate);
            }

            R.id.tv_date -> {
                caller = "date"
                var datePickerDialog= DatePickerDialog(this, dateSetListener, cal.get(YEAR), cal.get(MONTH), cal.get(DAY_OF_MONTH));
                datePickerDialog.show();

                var currentDate=System.currentTimeMillis()-1000
                datePickerDialog.datePicker.setMinDate(currentDate);
            }

            // avaiFlag is true only after the last availability reply was "Not booked." and no
            // input has changed since.
            R.id.btn_book -> {
                if (avaiFlag){
                    BookRooms()
                }else{
                    Toast.makeText(this, "check for availability", Toast.LENGTH_SHORT).show()
                }
            }



            R.id.btn_avalability ->{

                // These reads match the text set by updateDateInView, or the empty string the
                // facility listener writes.
                var tdate = tv_to_date!!.getText().toString().trim()
                var fdate = tv_from_date!!.getText().toString().trim()
                var date = tv_date!!.getText().toString().trim()

                // Picked dates are written in this same pattern, so parse succeeds on any value
                // that came from the dialogs.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

                // Day mode sends no times, so both totals are cleared before the request is built.
                if (available_status.equals("0")) {
                    startTotalTime = ""
                    endTotalTime = ""

                    if (fdate.length==0){
                        Toast.makeText(this, "Please select start date", Toast.LENGTH_SHORT).show()
                    }
                    else if (tdate.length==0){
                        Toast.makeText(this, "Please select end date", Toast.LENGTH_SHORT).show()
                    }
                    else if (simpleDateFormat.parse(fdate).after(simpleDateFormat.parse(tdate))) {
                        Log.i("date","From date should be less than To date.")
                        Toast.makeText(this, "From date should be less than To date.", Toast.LENGTH_SHORT).show()
                    }
                    else{
                        // This toast appears before the server has replied; the real result
                        // arrives later in txt_available.
                        Toast.makeText(this, "available", Toast.LENGTH_SHORT).show()
                        checkAvailability(fdate,tdate)
                    }
                }else if (available_status.equals("1")) {
                    // Hour mode checks in order: a date, a start time, an end time, then the clock
                    // rules. Only the first failing rule gets a toast.
                    if (date.length==0){
                        Toast.makeText(this, "Please select date", Toast.LENGTH_SHORT).show()
                    }
                    else if (startTotalTime.equals("00:00")) {
                        Toast.makeText(this, "Start time is required", Toast.LENGTH_SHORT).show()
                        Log.i("date","Start time is required")
                    } else if (endTotalTime.equals("00:00")) {
                        Toast.makeText(this, "end time is required", Toast.LENGTH_SHORT).show()
                        Log.i("date","end time is required")
                    }
                    else if (date.equals(currentDate)){
                        if (!startTimeCompare(startHours, startMinute)){
                            Toast.makeText(this, "Start time should be greater than current time", Toast.LENGTH_SHORT).show()
                            Log.i("date","Start time should be greater than current time")
                        }
                        else if (!endTimeCompare(startHours, startMinute, endHours, endMinute)){
                            Toast.makeText(this, "End time should be greater than start time", Toast.LENGTH_SHORT).show()
                            Log.i("date","End time should be greater than start time")
                        }
                        else {
                            // A single-day slot sends the same date as both from_date and to_date.
                            checkAvailability(date,date)
                        }
                    }
                    else if (!endTimeCompare(startHours, startMinute, endHours, endMinute)){
                        Toast.makeText(this, "End time should be greater than start time", Toast.LENGTH_SHORT).show()
                        Log.i("date","End time should be greater than start time")
                    }
                    else {
                        checkAvailability(date,date)
                    }

                }
            }

            else -> {
            }
        }
    }

    /**
     * Formats the date in cal and writes it into the field named by caller, then echoes it in a
     * toast. Unknown caller values write nothing.
     */
    private fun updateDateInView() {
        val myFormat = "yyyy-MM-dd" // mention the format you need
        val sdf = SimpleDateFormat(myFormat)
        if (caller.equals("fromDate")) {
            tv_from_date.setText(sdf.format(cal.time))
             Toast.makeText(this, tv_from_date.text.toString(), Toast.LENGTH_SHORT).show()
        } else if (caller.equals("toDate")) {
            tv_to_date.setText(sdf.format(cal.time))
            Toast.makeText(this, tv_to_date.text.toString(), Toast.LENGTH_SHORT).show()
        }else if (caller.equals("date")) {
            tv_date.setText(sdf.format(cal.time))
            Toast.makeText(this, tv_date.text.toString(), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Built when the activity is constructed and shared by all three dialogs. monthOfYear is
     * zero-based, like Calendar.MONTH, so it is stored without adjustment. Changing a date clears
     * avaiFlag, so booking needs a new check.
     */
    val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, monthOfYear)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        avaiFlag=false
        updateDateInView()
    }


    /**
     * Rebuilds both totals as "HH:mm" and returns true only when the end is after the start. For
     * example, 09:30 and 11:00 compare negative and return true; equal times return false with the
     * "not be same" toast.
     */
    private fun endTimeCompare(startHours: String, startMinute: String, endHours: String, endMinute: String): Boolean {

        startTotalTime= startHours+":"+startMinute
        endTotalTime= endHours+":"+endMinute

        val pattern = "HH:mm"
        val format = SimpleDateFormat(pattern)
        var date1: Date? = null
        var date2: Date? = null

        // A failed parse leaves the Date null, and the !! below then throws a
        // NullPointerException.
        try {
            date1 = format.parse(startTotalTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        try {
            date2 = format.parse(endTotalTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Both values come from the same HH:mm pattern, so they fall on the same base day and
        // compareTo orders them by time of day alone.
        if (date1!!.compareTo(date2)==0){
            Toast.makeText(this, "Start time and end time not be same", Toast.LENGTH_SHORT).show()
            return false
        }
        else if (date1!!.compareTo(date2)>0) {
            Toast.makeText(this, "End time should be greater than start time", Toast.LENGTH_SHORT).show()
            return false
        }else
        {
            return true
        }
    }

    /**
     * Formats the clock to HH:mm and parses it back, so seconds are dropped and both times share
     * one base day. It returns true when the start is at or after the current minute. For example,
     * at 14:20 a start of 14:20 returns true and 14:15 returns false.
     */
    private fun startTimeCompare(startHours: String, startMinute: String): Boolean {

        val dateFormat = SimpleDateFormat("HH:mm", Locale.UK)
        var currentDate = Date()
        var currentTime= dateFormat.format(currentDate)

        startTotalTime= startHours+":"+startMinute

        val pattern = "HH:mm"
        val format = SimpleDateFormat(pattern, Locale.UK)
        var date1: Date? = null
        var date2: Date? = null

        try {
            date1 = format.parse(startTotalTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        try {
            date2 = format.parse(currentTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        if (date2!!.compareTo(date1)>0){
           return false
        }else {
           return true
        }

    }

    /**
     * Puts the screen title on the toolbar and makes its navigation arrow finish the activity.
     */
    fun setToolbar() {
        setSupportActionBar(toolbar)
        toolText!!.setText(getString(R.string.str_book))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        toolbar!!.setNavigationOnClickListener { finish() }
    }

    /**
     * Loads the facilities for the stored client into facilityList and binds the spinner. Entries
     * are appended, so each call adds to the list. An empty "tasks" array leaves the spinner
     * without an adapter. "error" must be a JSON boolean.
     */
    private fun getFacility() {
        // When no value is stored, getString returns the literal default "clientid", which is then
        // sent as the client id.
        val preferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = preferences.getString("clientid", "clientid")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getFacilityList, object : Response.Listener<String>
        {
            override fun onResponse(response: String) {
                try
                {
                    Log.e("response"," getFacility== "+response)
                    val json = JSONObject(response)
                    val error = json.get("error") as Boolean
                    if (!error) {
                        var taskArray = json.getJSONArray("tasks")
                        if (taskArray.length() > 0) {
                            // The range 0..length-1 visits each array element once.
                            for (i in 0..(taskArray.length() - 1)) {
                                val taskJson = taskArray.getJSONObject(i)

                                val facility_id=taskJson.getString("facility_id")
                                val facility_name=taskJson.getString("facility_name")
                                val employee_id=taskJson.getString("employee_id")
                                val client_id=taskJson.getString("client_id")
                                val insert_date=taskJson.getString("insert_date")
                                val auth = taskJson.getString("authority")


                                val availability_status=taskJson.getString("availability_status")
                                val booking_access_status=taskJson.getString("booking_access_status")
                                val facility_active_status=taskJson.getString("facility_active_status")

                                val facilityModel = EmpFacility(facility_id,facility_name,availability_status,employee_id,client_id,insert_date,
                                        facility_active_status,booking_access_status, auth)

                                facilityList.add(facilityModel)
                            }

                            // The adapter is rebuilt over the whole list, and ArrayAdapter labels
                            // each row with EmpFacility.toString.
                            var spinnerListAdapter = ArrayAdapter<EmpFacility>(this@BookFacilityActivityTest, R.layout.sp_meeting_room, facilityList)
                            sp_facilityname.adapter = spinnerListAdapter

                        }
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }},
                Response.ErrorListener { error ->

                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                }) {
            // Volley sends getParams as a form-encoded body, which matches the Content-Type set
            // here.
            override fun getHeaders(): Map<String, String> {
                var params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")

                params.put("authorization", "YOUR_AUTHORIZATION_KEY")

                return params
            }

            override fun getParams(): MutableMap<String, String> {
                var params= HashMap<String, String>()
                params.put("client_id",clientId!!)
                Log.e("params=", "clientId: "+ params)

                return params
            }
        }

        // Adding request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest);
    }

    private fun checkAvailability(fromD: String, toD: String) {

        // The progress dialog closes in both the success and error paths. On success it closes
        // before parsing, so a JSON error still closes it.
        CShowProgress.getInstance().showProgress(this, "Loading..")
        val preferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        // Both ids fall back to their literal defaults when nothing is stored in preferences.
        val clientId = preferences.getString("clientid", "clientid")
        val userId = preferences.getString("empid", "empid")


        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_checkFacilityAvailability, object : Response.Listener<String>
        {
            override fun onResponse(response: String) {
                try
                {
                    CShowProgress.getInstance().hideProgress()

                    Log.e("response"," availability= "+response)
                    val json = JSONObject(response)
                    // When "error" is true, both avaiFlag and txt_available keep their previous
                    // state.
                    val error = json.get("error") as Boolean
                    if (!error)
                    {
                        val message = json.getString("message")
                        // The messages must match exactly; any other message leaves avaiFlag and
                        // the text unchanged.
                        if (message.equals("Already booked")){
                            avaiFlag=false
                            txt_available.visibility=View.VISIBLE
                            txt_available.text="Meeting room booking is not available for the selected date & time. \n Already booked by someone else."

                        }else if (message.equals("Not booked.")){
                            avaiFlag=true
                            txt_available.visibility=View.VISIBLE
                            txt_available.text="Selected Meeting room is available for booking"

                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    avaiFlag=false
                }

            }},
                Response.ErrorListener { error ->

                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    avaiFlag=false
                    CShowProgress.getInstance().hideProgress()
                }) {
            override fun getHeaders(): Map<String, String> {
                var params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")

                params.put("authorization", "YOUR_AUTHORIZATION_KEY")

                return params
            }

            // Volley calls this when it sends the request, so the times are read at that moment.
            // In day mode they are empty strings. facility_id!! and available_status!! throw if no
            // facility has been selected.
            override fun getParams(): MutableMap<String, String>? {
                var params= HashMap<String, String>()
                params.put("from_date",fromD)
                params.put("to_date",toD)
                params.put("from_time",startTotalTime)
                params.put("to_time",endTotalTime)
                params.put("owner_id",userId!!)
                params.put("facility_id",facility_id!!)
                params.put("availability_status",available_status!!)
                params.put("client_id",clientId!!)

                Log.e("params=", params.toString())
                return params
            }
        }

        // Adding request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest);
    }

    /**
     * Posts client_id to the facility list URL and handles the reply like getFacility. It appends
     * the returned facilities to facilityList and rebinds the spinner.
     */
    private fun BookRooms() {
        // Follows the same progress pattern as checkAvailability, under a different label.
        CShowProgress.getInstance().showProgress(this, "Booking..")
        val preferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId = preferences.getString("clientid", "clientid")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getFacilityList, object : Response.Listener<String>
        {
            override fun onResponse(response: String) {
                try
                {
                    CShowProgress.getInstance().hideProgress()
                    Log.e("response"," getFacility== "+response)
                    val json = JSONObject(response)
                    val error = json.get("error") as Boolean
                    if (!error) {
                        var taskArray = json.getJSONArray("tasks")
                        if (taskArray.length() > 0) {
                            for (i in 0..(taskArray.length() - 1)) {
                                val taskJson = taskArray.getJSONObject(i)

                                val facility_id=taskJson.getString("facility_id")
                                val facility_name=taskJson.getString("facility_name")
                                val employee_id=taskJson.getString("employee_id")
                                val client_id=taskJson.getString("client_id")
                                val insert_date=taskJson.getString("insert_date")


                                val availability_status=taskJson.getString("availability_status")
                                val booking_access_status=taskJson.getString("booking_access_status")
                                val facility_active_status=taskJson.getString("facility_active_status")

                                // Unlike getFacility, this passes an empty string as the last
                                // constructor argument.
                                val facilityModel = EmpFacility(facility_id,facility_name,availability_status,employee_id,client_id,insert_date,
                                        facility_active_status,booking_access_status,"")

                                facilityList.add(facilityModel)
                            }

                            // The new adapter lists the earlier entries followed by the newly
                            // appended ones, and spinner positions still index facilityList.
                            var spinnerListAdapter = ArrayAdapter<EmpFacility>(this@BookFacilityActivityTest, R.layout.sp_meeting_room, facilityList)
                            sp_facilityname.adapter = spinnerListAdapter

                        }
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }},
                Response.ErrorListener { error ->
                    CShowProgress.getInstance().hideProgress()
                    // Any Volley failure closes the progress dialog and shows the error message in
                    // a long toast.
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                }) {
            override fun getHeaders(): Map<String, String> {
                var params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")

                params.put("authorization", "YOUR_AUTHORIZATION_KEY")

                return params
            }

            // Only the client id is sent; no dates, times or facility are included in this
            // request.
            override fun getParams(): MutableMap<String, String> {
                var params= HashMap<String, String>()
                params.put("client_id",clientId!!)
                Log.e("params=", "bookings: "+ params)

                return params
            }
        }

        // Adding request to request queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest);
    }
}
