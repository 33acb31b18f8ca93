/*
 * Lets an employee pick a facility, set either a date range or one date with a start and end time,
 * ask the server whether that slot is free, and then book it with chosen attendees and services.
 * The page loads facilities each time it becomes visible, while services and employees load once,
 * after the view is created. The availability button checks the input and calls checkAvailability,
 * which stores the checked dates and sets avaiFlag from the server's message. The book button only
 * goes on while avaiFlag is true: it checks the stored dates again and, on a free reply,
 * addFacilityJson posts the booking and opens BookingActivity. Any change to the facility or to a
 * time spinner clears avaiFlag, so the user must check again before booking.
 */
package com.solnemex.employeeapp.fragment

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.solnemex.employeeapp.MultiSpinner.KeyPairBoolData
import com.solnemex.employeeapp.MultiSpinner.SpinnerListener
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.activity.BookingActivity
import com.solnemex.employeeapp.adapter.DataAdapter
import com.solnemex.employeeapp.model.BookingStatusModel
import com.solnemex.employeeapp.model.CustomListViewDialog
import com.solnemex.employeeapp.model.EmpFacility
import com.solnemex.employeeapp.model.Employee
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.CustomToast
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MultipleSelectionSpinner
import com.solnemex.employeeapp.utils.VolleySingleton
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_book_facility.view.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Also serves as the DataAdapter click listener for the rows in the clash dialog, and as the click
 * listener for the date fields and both buttons.
 */
class BookingFacilityFragment: Fragment(), View.OnClickListener, DataAdapter.RecyclerViewItemClickListener {

    /**
     * Tells updateDateInView which field the shared date picker writes into. onClick sets it to
     * "fromDate", "toDate" or "date" just before it opens the dialog.
     */
    var caller: String? = null
    /**
     * Built only when an availability reply reports a clash and carries rows. It lists those
     * existing bookings, and clickOnItem closes it.
     */
    internal var customDialog: CustomListViewDialog? = null
    var dataAdapter: DataAdapter? = null
    /**
     * Gate for the book button. Only a "Not booked." reply makes it true. Facility or time spinner
     * changes, request errors, JSON failures and any booking reply set it back to false.
     */
    private var avaiFlag = false
    /**
     * Copied from the selected facility. "0" shows the date-range layout (ll_date) and "1" shows
     * the single date with time slots (ll_date1, ll_hr_time_slot). With any other value the
     * availability button does nothing.
     */
    var available_status: String? = null
    var facility_name: String? = null
    var facility_id: String? = null
    var toast = CustomToast()
    /**
     * Names of the services whose status is "1", in reply order. They feed the mSpinner
     * multi-select.
     */
    val serviceList = ArrayList<String>()
    /**
     * Active facilities only, in the order the spinner shows them, so a spinner position is also
     * an index into this list.
     */
    val facilityList = ArrayList<EmpFacility>()
    /**
     * Keeps the last date picked, so each new picker opens on that date rather than on today.
     */
    var cal = Calendar.getInstance()
    /**
     * Hour and minute strings as shown in the spinners. "00" stands for nothing picked yet, and
     * the minute listeners test this with toInt() > 0.
     */
    var startHours = "00"
    var startMinute = "00"
    var endHours = "00"
    var endMinute = "00"
    /**
     * "HH:mm" strings rebuilt by startTimeCompare and endTimeCompare. They are emptied in
     * date-range mode and set to "00:00" on a switch to slot mode, and validation reads "00:00" as
     * not chosen.
     */
    var startTotalTime = ""
    var endTotalTime = ""
    /**
     * Today as yyyy-MM-dd. It is compared as a plain string with the single-date field to decide
     * whether the start time must be later than now.
     */
    var currentDate = ""
    /**
     * Dates saved by the last availability check. Booking sends these saved dates rather than what
     * the date fields show now, and picking a new date does not clear avaiFlag.
     */
    internal var finalFromDate = ""
    internal var finalToDate = ""
    /**
     * One entry per employee in empList, in the same order, with ids starting at 1. The attendee
     * spinner holds this same list object.
     */
    val employeeItems = ArrayList<KeyPairBoolData>()
    /**
     * Service entries with ids starting at 1. They are built from serviceList on each services
     * reply.
     */
    val serviceItems = ArrayList<KeyPairBoolData>()
    /**
     * All employees from the server except the logged-in one.
     */
    var empList = ArrayList<Employee>()

    /**
     * Attendees, rebuilt on every selection callback. addFacilityJson turns them into the "jArray"
     * payload.
     */
    var selectedEmpList = ArrayList<Employee>()
    /**
     * Existing bookings from the last clash reply. They back dataAdapter.
     */
    val histList = ArrayList<BookingStatusModel>()

    /**
     * One object reused for every booking post. put replaces a key's earlier value, and every post
     * sets the same keys, so no value from an earlier post survives.
     */
    val jsonObject = JSONObject()

    /**
     * The row index is ignored; any tap on a row just closes the dialog.
     */
    override fun clickOnItem(data: Int) {
        customDialog?.dismiss()
    }
    companion object {
        /**
         * Takes no arguments, so the fragment needs nothing passed in before it is shown.
         */
        fun newInstance(): BookingFacilityFragment {
            return BookingFacilityFragment()
        }
    }
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book_facility, container, false)
    }

    /**
     * Loads services and employees, then wires every spinner and click listener. The facility list
     * is loaded separately, in setUserVisibleHint.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("view", "onViewCreated")
        // 24-hour clock, so a time after noon shows as, for example, 14:05.
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.UK)
        val currentDateandTime = simpleDateFormat.format(Date())
        view.findViewById<TextView>(R.id.text_currentDate)?.setText("Current Time  " + currentDateandTime)
        view.findViewById<TextView>(R.id.text_currentDate)?.setTextColor(resources.getColor(R.color.text_color))
        val c = Calendar.getInstance().time
        // Must match the yyyy-MM-dd pattern updateDateInView writes. Otherwise the string test
        // against tv_date in onClick would never match.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        currentDate = sdf.format(c)
        Log.e("params=", currentDate)

        // The network loads run only when the callback gets true. The !! makes a null result throw
        // rather than count as offline.
        InternetCheck { internet ->
            if (internet!!) {
                getServices()
                getEmployeeList()
            }else {
                Toast.makeText(activity, this.resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
            }
        }

        // The spinner gets employeeItems itself, before getEmployeeList fills it.
        view.searchMultiSpinnerUnlimited?.setItems(employeeItems, -1, object : SpinnerListener {
            // Gets the whole list with its flags, not just the change, so selectedEmpList is
            // cleared and rebuilt each time. Position i is matched to empList[i], which holds
            // because getEmployeeList builds employeeItems from empList in the same order.
            override fun onItemsSelected(list: List<KeyPairBoolData>) {
                selectedEmpList.clear()
                for (i in 0 until list.size) {
                    val employee = empList[i]
                    val empId = employee.empId
                    val empName = list.get(i).name
                    val empMobile = employee.empMobile
                    val empEmail =employee.empEmail
                    val empPhoto = employee.empPhoto
                    val loginType = employee.loginType
                    val deptName = employee.deptName

                    // The name comes from the spinner item and every other field from empList.
                    val emp = Employee(empId, empName, empMobile, empEmail, empPhoto, loginType, deptName)

                    if (list[i].isSelected) {
                        Log.e("Selected", i.toString() + " : " + list[i].name + " : " + list[i].isSelected+" : "+employee.empEmail)

                        selectedEmpList.add(emp)
                    }else {
                        selectedEmpList.remove(emp)
                    }
                }
            }
        })

        val languages = Arrays.asList(*resources.getStringArray(R.array.service_array))
        // Choosing a facility resets the form, so no earlier check or date carries over to another
        // facility.
        view.sp_facilityname?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val item = parent.getItemAtPosition(position).toString()
                // Clearing the flag forces a new availability check before booking is allowed.
                avaiFlag = false
                this@BookingFacilityFragment.view!!.findViewById<TextView>(R.id.txt_available).visibility = View.GONE
                this@BookingFacilityFragment.view!!.findViewById<EditText>(R.id.tv_from_date).setText("")
                this@BookingFacilityFragment.view!!.findViewById<EditText>(R.id.tv_to_date).setText("")
                this@BookingFacilityFragment.view!!.findViewById<EditText>(R.id.tv_date).setText("")

                // Positions index facilityList directly. This holds because the spinner's adapter
                // is built from that same list.
                available_status = facilityList.get(position).availability_status
                facility_id = facilityList.get(position).facility_id
                // Date-range facility. It has no time fields, so the totals are emptied and the
                // booking posts empty from_time and to_time.
                if (available_status == "0") {
                    this@BookingFacilityFragment.view!!.findViewById<LinearLayout>(R.id.ll_date).visibility = View.VISIBLE
                    this@BookingFacilityFragment.view!!.findViewById<LinearLayout>(R.id.ll_date1).visibility = View.GONE
                    this@BookingFacilityFragment.view!!.findViewById<LinearLayout>(R.id.ll_hr_time_slot).visibility = View.GONE
                    startTotalTime = ""
                    endTotalTime = ""
                } else if (available_status == "1") {
                    this@BookingFacilityFragment.view!!.findViewById<LinearLayout>(R.id.ll_hr_time_slot).visibility = View.VISIBLE
                    this@BookingFacilityFragment.view!!.findViewById<LinearLayout>(R.id.ll_date).visibility = View.GONE
                    this@BookingFacilityFragment.view!!.findViewById<LinearLayout>(R.id.ll_date1).visibility = View.VISIBLE
                    this@BookingFacilityFragment.view!!.spinnerStartMinute?.setSelection(0)
                    this@BookingFacilityFragment.view!!.spinnerStartHour?.setSelection(0)
                    this@BookingFacilityFragment.view!!.spinnerEndHour?.setSelection(0)
                    this@BookingFacilityFragment.view!!.spinnerEndMinute?.setSelection(0)
                    startHours = "00"
                    endHours = "00"
                    startTotalTime = "00:00"
                    endTotalTime = "00:00"
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // One adapter serves both hour spinners. Position 0 of the hours array is treated as not
        // picked by their listeners.
        val arrayAdapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, resources.getStringArray(
            R.array.hours))
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.spinnerStartHour?.setAdapter(arrayAdapter)
        view.spinnerEndHour?.setAdapter(arrayAdapter)

        // One adapter serves both minute spinners. Their listeners store the picked value at every
        // position, including 0.
        val arrayAdapter1 = ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, resources.getStringArray(
            R.array.minute1))
        arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.spinnerStartMinute?.setAdapter(arrayAdapter1)
        view.spinnerEndMinute?.setAdapter(arrayAdapter1)

        // Each time spinner hides the last availability result and asks for a new check, since
        // that result no longer matches the chosen time.
        view.spinnerStartHour?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Position 0 keeps the previous startHours. The Boolean from startTimeCompare is
            // dropped here; the call is made to refresh startTotalTime.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                this@BookingFacilityFragment.view!!.findViewById<TextView>(R.id.txt_available).visibility = View.GONE
                avaiFlag = false
                if (position > 0) {
                    startHours = this@BookingFacilityFragment.view!!.findViewById<Spinner>(R.id.spinnerStartHour).selectedItem.toString()
                    Log.e("statHours", "="+startHours)
                    startTimeCompare(startHours, startMinute)
                 }

            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // The minute is always stored. startTotalTime is rebuilt only once an hour is set, so
        // picking minutes first leaves it at its earlier value until an hour is picked.
        view.spinnerStartMinute?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                this@BookingFacilityFragment.view!!.findViewById<TextView>(R.id.txt_available).visibility = View.GONE
                avaiFlag = false
                startMinute = this@BookingFacilityFragment.view!!.findViewById<Spinner>(R.id.spinnerStartMinute).selectedItem.toString()
                if (startHours.toInt() > 0) {
                    startTimeCompare(startHours, startMinute)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // endTimeCompare runs as soon as an end hour is picked. It shows its own toast when the
        // end is not after the start, so the user is warned before pressing the button.
        view.spinnerEndHour?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                this@BookingFacilityFragment.view!!.findViewById<TextView>(R.id.txt_available).visibility = View.GONE
                avaiFlag = false
                if (position > 0) {
                    endHours = this@BookingFacilityFragment.view!!.findViewById<Spinner>(R.id.spinnerEndHour).selectedItem.toString()
                    endTimeCompare(startHours, startMinute, endHours, endMinute)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Same as the end-hour listener, but it rebuilds the totals only while endHours is above
        // 0.
        view.spinnerEndMinute?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                this@BookingFacilityFragment.view!!.findViewById<TextView>(R.id.txt_available).visibility = View.GONE
                avaiFlag = false
                endMinute = this@BookingFacilityFragment.view!!.findViewById<Spinner>(R.id.spinnerEndMinute).selectedItem.toString()
                if (endHours.toInt() > 0) {
                    endTimeCompare(startHours, startMinute, endHours, endMinute)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // All five views go to onClick, which tells them apart by id.
        view.tv_from_date.setOnClickListener(this)
        view.tv_to_date.setOnClickListener(this)
        view.tv_date.setOnClickListener(this)
        view.btn_avalability?.setOnClickListener(this)
        view.btn_book.setOnClickListener(this)
    }

    /**
     * Dispatches by view id: the three date fields open a picker, the availability button checks
     * the input and asks the server, and the book button needs a passed check.
     */
    override fun onClick(v: View?) {
        // caller is set before the dialog opens, because dateSetListener fires later and
        // updateDateInView reads it then.
        if (v?.id == R.id.tv_from_date) {
            caller = "fromDate"
            DatePickerDialog(activity!!, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(
                Calendar.DAY_OF_MONTH)).apply {
                show()
                // Set after show(). Now minus one second keeps today selectable while earlier days
                // are blocked.
                datePicker.minDate = System.currentTimeMillis() - 1000
            }
        } else if (v?.id == R.id.tv_to_date) {
            caller = "toDate"
            DatePickerDialog(activity!!, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(
                Calendar.DAY_OF_MONTH)).apply {
                show()
                datePicker.minDate = System.currentTimeMillis() - 1000
            }
        } else if (v?.id == R.id.tv_date) {
            caller = "date"
            DatePickerDialog(activity!!, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(
                Calendar.DAY_OF_MONTH)).apply {
                show()
                datePicker.minDate = System.currentTimeMillis() - 1000
            }
        } else if (v?.id == R.id.btn_avalability) {
            // Read as trimmed text. An untouched field is empty, and the when blocks catch that
            // before anything is parsed.
            val tv_to_date = view!!.findViewById<EditText>(R.id.tv_to_date).text.toString().trim()
            val tv_from_date = view!!.findViewById<EditText>(R.id.tv_from_date).text.toString().trim()
            val tv_date = view!!.findViewById<EditText>(R.id.tv_date).text.toString().trim()

            // Same pattern as updateDateInView writes, so the parse matches the field text.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            if (available_status == "0") {
                // Date-range bookings carry no times, so both totals are emptied before the
                // booking payload reads them.
                startTotalTime = ""
                endTotalTime = ""

                // The branches are tried in order. The first failed check shows its toast and
                // stops, and only input that passes every check reaches the network.
                when {
                    tv_from_date.isEmpty() -> {
                        toast.showToast(activity!!, "Please select start date")
                    }
                    tv_to_date.isEmpty() -> {
                        toast.showToast(activity!!, "Please select end date")
                    }
                    // after() is true only when the start is strictly later, so a start and end on
                    // the same day is accepted.
                    dateFormat.parse(tv_from_date).after(dateFormat.parse(tv_to_date)) -> {
                        Log.i("date", "From date should be less than To date.")
                        toast.showToast(activity!!, "From date should be less than To date.")
                    }
                    else -> {
                        // The range is checked as given, from-date to to-date.
                        InternetCheck { internet ->
                            if (internet!!) {
                                checkAvailability(tv_from_date, tv_to_date)
                            }else {
                                Toast.makeText(this.activity, this.resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            } else if (available_status == "1") {
                // Single-date mode. The time checks below read the fields the spinner listeners
                // keep up to date.
                when {
                    tv_date.isEmpty() -> {
                        toast.showToast(activity!!, "Please select date")
                    }
                    // "00:00" is the value the facility listener set, so it means no start was
                    // picked after the switch.
                    startTotalTime == "00:00" -> {
                        Log.i("date", "Start time is required")
                        toast.showToast(activity!!, "Start time is required")
                    }
                    endTotalTime == "00:00" -> {
                        toast.showToast(activity!!, "end time is required")
                        Log.i("date", "end time is required")
                    }
                    (tv_date==currentDate) && (startTimeCompare(startHours, startMinute)==false) -> {
                        Log.i("date", "Start time should be greater than current time")
                        toast.showToast(activity!!, "Start time should be greater than current time")
                    }
                    (tv_date==currentDate) && (endTimeCompare(startHours, startMinute, endHours, endMinute)==false) -> {
                        Log.i("date", "End time should be greater than start time")
                        toast.showToast(activity!!, "End time should be greater than start time")
                    }
                    endTimeCompare(startHours, startMinute, endHours, endMinute)==false -> {
                        Log.i("date", "End time should be greater than start time")
                        toast.showToast(activity!!, "End time should be greater than start time")
                    }
                    else -> {
                        InternetCheck { internet ->
                            if (internet!!) {
                                // The one date is sent as both ends of the range.
                                checkAvailability(tv_date, tv_date)
                            }else {
                                Toast.makeText(this.activity, this.resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                            }
                        }

                    }
                }
            }
        } else if (v?.id == R.id.btn_book) {
            // avaiFlag is true only after a "Not booked." reply with no spinner change since. The
            // dates sent are the ones saved by that check.
            if (avaiFlag) {
                InternetCheck { internet ->
                    if (internet!!) {
                        // The slot is checked again right before posting, since another booking
                        // may have been made after the first check.
                        checkAvailabilityForBook(finalFromDate, finalToDate)
                    }else {
                        Toast.makeText(this.activity, this.resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(activity, "check for availability", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Runs each time the page's visibility changes, so the facility list and spinner are reloaded
     * on every return to this page.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.i("view", "setUserVisibleHint")
        if (isVisibleToUser) {
            InternetCheck { internet ->
                if (internet!!) {
                    getFacility()
                }else {
                    // Offline: the form and the book button are hidden, and the no-record text
                    // shows the internet message instead.
                    view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                    view!!.findViewById<ScrollView>(R.id.scrollview).visibility = View.GONE
                    view!!.findViewById<Button>(R.id.btn_book).visibility = View.GONE

                    view!!.findViewById<TextView>(R.id.text_no_record).text = this.resources.getString(R.string.str_internet_msg)
                }
            }
        }
    }

    /**
     * Rebuilds both totals, then compares them as times of day parsed onto the same base date.
     * 09:30 to 09:30 gives false with a toast, 10:00 to 09:45 gives false with a toast, and 09:00
     * to 17:00 gives true.
     */
    private fun endTimeCompare(
        startHours: String,
        startMinute: String,
        endHours: String,
        endMinute: String
    ): Boolean {
        // The totals are written before the comparison, so even a rejected pair becomes the stored
        // times that validation and the payload read.
        startTotalTime = "$startHours:$startMinute"
        endTotalTime = "$endHours:$endMinute"

        val currentTime = Date()
        val simpleDateFormat = SimpleDateFormat("HH:mm")
        val currentDateandTime = simpleDateFormat.format(currentTime)


        var startDate: Date? = null
        var endTime: Date? = null
        val currentTimeStamp: Date
        try {
            startDate = simpleDateFormat.parse(startTotalTime)
            endTime = simpleDateFormat.parse(endTotalTime)
            currentTimeStamp  = simpleDateFormat.parse(currentDateandTime)
        } catch (e: ParseException) {
            e.printStackTrace()

        }

        // Both values parse with the same pattern, so compareTo orders them by hour and minute
        // alone.
        return if (startDate!!.compareTo(endTime!!) == 0) {
            toast.showToast(activity!!, "Start time and end time not be same")
            false
        } else if (startDate.compareTo(endTime) > 0) {
            toast.showToast(activity!!, "End time should be greater than start time")
            false
        } else {
            true
        }
    }

    /**
     * Rebuilds startTotalTime and reports whether the start is not earlier than the current time.
     * Both are parsed from "HH:mm" onto one base date, so only hour and minute count, and seconds
     * are dropped.
     */
    private fun startTimeCompare(startHours: String, startMinute: String): Boolean {

        var startTime: Date? = null
        var currentTime: Date? = null
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.UK)

        val currentDateandTime = simpleDateFormat.format(Date())

        startTotalTime = "$startHours:$startMinute"
        try {
            startTime = simpleDateFormat.parse(startTotalTime)
            currentTime = simpleDateFormat.parse(currentDateandTime)

        } catch (e: ParseException) {
            e.printStackTrace()

        }

        // compareTo <= 0 means the current time is at or before the start. A start equal to the
        // current minute therefore passes.
        return (currentTime!!.compareTo(startTime!!) <= 0)
    }
    /**
     * DatePickerDialog gives a zero-based month, and Calendar.MONTH is zero-based as well, so it
     * is stored unchanged.
     */
    val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateDateInView()
        }
    /**
     * Writes cal as yyyy-MM-dd into the field named by caller. Any other caller value writes
     * nothing.
     */
    private fun updateDateInView() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat)
        if (caller == "fromDate") {
           view?.findViewById<EditText>(R.id.tv_from_date)?.setText(sdf.format(cal.time))
        } else if (caller == "toDate") {
            view?.findViewById<EditText>(R.id.tv_to_date)?.setText(sdf.format(cal.time))
        } else if (caller == "date") {
            view?.findViewById<EditText>(R.id.tv_date)?.setText(sdf.format(cal.time))
         }

        if (cal.time.equals(currentDate)) {


        }
    }

    /**
     * Loads the client's services and offers those with status "1" in mSpinner. The names chosen
     * there are sent as service_required when booking.
     */
    private fun getServices() {
        // The "employee" preferences hold clientid. When it is absent, the literal default string
        // is sent instead.
        val sharedPreferences: SharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val client_id = sharedPreferences.getString("clientid", "clientid")
        val request = GetServicesRequest(
                this,
                client_id!!,
                Request.Method.POST,
        Config.URL_getServicesForFaclity,
                Response.Listener { response ->
                    // A reply may land after the page or screen has gone.
                    if (!isAdded || view == null) return@Listener
                    CShowProgress.getInstance().hideProgress()
                    try {
                        // Cleared first, so each reply replaces the service names rather than
                        // adding to them.
                        serviceList.clear()
                        Log.e("response", response)
                        val jsonObject = JSONObject(response)
                        // The reply must carry a boolean error flag, and only a false flag leads
                        // to reading the services.
                        val error = jsonObject["error"] as Boolean
                        if (!error) {
                            val jArray = jsonObject.getJSONArray("tasks")
                            if (jArray.length() > 0) {
                                for (i in 0..jArray.length() - 1) {
                                    val serviceObject = jArray.getJSONObject(i)
                                    val service_name = serviceObject.getString("service_name")
                                    val status = serviceObject.getString("status")
                                    // Services with any other status are left out of both
                                    // serviceList and serviceItems.
                                    if (status.equals("1")) {
                                        serviceList.add(service_name)
                                    }

                                }
                            }

                            // Built from serviceList after filtering, so ids follow the kept
                            // order: the first kept service gets 1.
                            for (i in 0..serviceList.size - 1) {
                                val spinnerItem = KeyPairBoolData()
                                spinnerItem.id = (i + 1).toLong()
                                spinnerItem.name = serviceList.get(i)
                                spinnerItem.isSelected = false
                                serviceItems.add(spinnerItem)


                            }

                            // The spinner gets plain names. addFacilityJson later reads the chosen
                            // ones back with getSelectedItemsAsString.
                            view!!.findViewById<MultipleSelectionSpinner>(R.id.mSpinner).setItems(serviceList)


                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    if (!isAdded || view == null) return@ErrorListener
                    // The error text from Volley may be null, and toString() then shows "null".
                    Toast.makeText(activity!!.applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
                })

        // The 10 s timeout is passed to the HTTP stack, so a stalled server ends in the error
        // listener instead of a wait without a limit.
        request.setRetryPolicy(DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }
    /**
     * Loads the client's facilities, keeps the active ones and fills the facility spinner. With an
     * empty list it swaps the form for a no-record message.
     */
    private fun getFacility() {
        // Hidden again in both the success and error listeners.
        CShowProgress.getInstance().showProgress(activity!!, "Checking...")
        val sharedPreferences: SharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val client_id = sharedPreferences.getString("clientid", "clientid")
        val request = GetFacilityRequest(this,
            client_id!!,
            Request.Method.POST,
            Config.URL_getFacilityList,
            Response.Listener { response ->
                if (!isAdded || view == null) return@Listener
                try {
                    CShowProgress.getInstance().hideProgress()
                    Log.e("response", " getFacility== " + response)
                    val jsonObject = JSONObject(response)
                    val error = jsonObject["error"] as Boolean
                    if (!error) {

                        val jArray = jsonObject.getJSONArray("tasks")
                        // Cleared before refilling, because this runs on every page visit and
                        // positions must keep matching the spinner.
                        facilityList.clear()
                        val taskCount = jArray.length()
                        // With zero tasks the form is hidden. A non-empty reply in which every
                        // facility is inactive still shows the form, with an empty spinner.
                        if (taskCount > 0) {
                            view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.GONE
                            view!!.findViewById<ScrollView>(R.id.scrollview).visibility = View.VISIBLE
                            view!!.findViewById<Button>(R.id.btn_book).visibility = View.VISIBLE

                            for (i in 0..taskCount - 1) {
                                val facilityObject = jArray.getJSONObject(i)
                                val facility_id = facilityObject.getString("facility_id")
                                val facility_name = facilityObject.getString("facility_name")
                                val employee_id = facilityObject.getString("employee_id")
                                val client_id = facilityObject.getString("client_id")
                                val insert_date = facilityObject.getString("insert_date")
                                val authority = facilityObject.getString("authority")

                                val availability_status = facilityObject.getString("availability_status")
                                val booking_access_status = facilityObject.getString("booking_access_status")
                                val facility_active_status = facilityObject.getString("facility_active_status")

                                // Only facilities whose facility_active_status is "1" are kept.
                                // Every spinner position then maps to a kept entry.
                                if (facility_active_status.equals("1")) {
                                    val empFacility = EmpFacility(
                                        facility_id,
                                        facility_name,
                                        availability_status,
                                        employee_id,
                                        client_id,
                                        insert_date,
                                        facility_active_status,
                                        booking_access_status,
                                        authority
                                    )
                                    facilityList.add(empFacility)
                                }


                            }


                            // ArrayAdapter shows each EmpFacility through its toString().
                            val arrayAdapter = ArrayAdapter(context!!, R.layout.sp_meeting_room, facilityList)
                            view?.sp_facilityname?.setAdapter(arrayAdapter)

                        } else {
                            view!!.findViewById<ScrollView>(R.id.scrollview).visibility = View.GONE
                            view!!.findViewById<Button>(R.id.btn_book).visibility = View.GONE

                            view!!.findViewById<TextView>(R.id.text_no_record).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.text_no_record).text=this.resources.getString(R.string.str_no_record)

                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                if (!isAdded || view == null) return@ErrorListener
                Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
                CShowProgress.getInstance().hideProgress()

            })

        request.setRetryPolicy(DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Saves the dates, asks the server about them and shows the result under the form. On a clash
     * it also opens a dialog listing the existing bookings.
     */
    private fun checkAvailability(fromD: String, toD: String) {
        // Scrolled to the bottom so the result text below the form comes into view.
        view!!.findViewById<ScrollView>(R.id.scrollview).fullScroll(View.FOCUS_DOWN)

        // Saved before the request, so the book button later sends exactly the dates that were
        // checked.
        finalFromDate = fromD
        finalToDate = toD
        CShowProgress.getInstance().showProgress(activity!!, "Checking...")
        val sharedPreferences: SharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val client_id = sharedPreferences.getString("clientid", "clientid")
        // "empid" is used both as the key and as the default, so a missing id sends that literal
        // text.
        val employee_id = sharedPreferences.getString("empid", "empid")

        val request = CheckAvailabilityRequest(this,
            fromD,
            toD,
            employee_id!!,
            client_id!!,
            Request.Method.POST,
            Config.URL_checkFacilityAvailability,
            Response.Listener { response ->
                if (!isAdded || view == null) return@Listener
                try {
                    CShowProgress.getInstance().hideProgress()
                    Log.e("response", " availability= " + response)
                    val jsonObject = JSONObject(response)
                    val error = jsonObject["error"] as Boolean
                    if (!error) {
                        val message = jsonObject.getString("message")
                        // Messages are matched exactly. Any other text changes neither the flag
                        // nor the result text, so avaiFlag keeps its earlier value.
                        if (message.equals("Already booked")) {
                            avaiFlag = false
                            view!!.findViewById<TextView>(R.id.txt_available).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txt_available).text =
                                "Facility is not available for the selected date & time. \n Already booked by someone else."
                            // Cleared on each clash reply, so the dialog lists only the bookings
                            // from this reply.
                            histList.clear()
                            val jArray = jsonObject.getJSONArray("tasks")
                            if (jArray.length() > 0) {

                                for (i in 0..jArray.length() - 1) {
                                    val bookingObject = jArray.getJSONObject(i)
                                    // Overwritten on every row, so the dialog title is the
                                    // facility name of the last row.
                                    facility_name = bookingObject.getString("facility_name")
                                    val from_date = bookingObject.getString("from_date")
                                    val to_date = bookingObject.getString("to_date")
                                    val from_time = bookingObject.getString("from_time")
                                    val to_time = bookingObject.getString("to_time")
                                    val service_required = bookingObject.getString("service_required")
                                    val booked_by = bookingObject.getString("booked_by")

                                    histList.add(BookingStatusModel(
                                        facility_name,
                                         from_date,
                                         to_date,
                                         from_time,
                                         to_time,
                                        service_required,
                                        booked_by
                                    ))


                                    // Rebuilt on every row, but always over the same histList, so
                                    // the last adapter holds every row.
                                    dataAdapter = DataAdapter(histList, activity!!)

                                }

                                // The dialog opens only when the clash reply carries at least one
                                // row.
                                customDialog = CustomListViewDialog(activity!!, facility_name!!, dataAdapter!!)
                                customDialog!!.show()
                                customDialog!!.setCanceledOnTouchOutside(true)

                            }
                        } else if (message.equals("Not booked.")) {
                            // The free message ends with a period, and it must match exactly.
                            avaiFlag = true
                            view!!.findViewById<TextView>(R.id.txt_available).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txt_available).text = "Selected Facility is available for booking"
                        }
                    }
                } catch (e: JSONException) {
                    // A reply that cannot be read counts as not available.
                    e.printStackTrace()
                    avaiFlag = false
                }
            },

            Response.ErrorListener { error ->
                if (!isAdded || view == null) return@ErrorListener
                // The progress shown at the start of this method is closed on failure too.
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
                avaiFlag = false
            })

        // 10 s per attempt, the same as the other read requests.
        request.setRetryPolicy(DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Checks the same URL again right before booking. On "Not booked." it goes straight to
     * addFacilityJson; on a clash it shows a message but no dialog.
     */
    private fun checkAvailabilityForBook(fromD: String, toD: String) {
        view!!.findViewById<ScrollView>(R.id.scrollview).fullScroll(View.FOCUS_DOWN)

        // Called with finalFromDate and finalToDate, so these lines store the same values again.
        finalFromDate = fromD
        finalToDate = toD
        // The listener hides this progress, and addFacilityJson then shows its own.
        CShowProgress.getInstance().showProgress(activity!!, "Checking...")

        val sharedPreferences: SharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val client_id = sharedPreferences.getString("clientid", "clientid")
        val employee_id = sharedPreferences.getString("empid", "empid")

        val request = CheckAvailabilityForBookRequest(this,
            fromD,
            toD,
            employee_id!!,
            client_id!!,
            Request.Method.POST,
            Config.URL_checkFacilityAvailability,
            Response.Listener { response ->
                if (!isAdded || view == null) return@Listener
                try {
                    CShowProgress.getInstance().hideProgress()
                    Log.e("response", " availability= " + response)
                    val jsonObject = JSONObject(response)
                    val error = jsonObject["error"] as Boolean
                    if (!error) {
                        val message = jsonObject.getString("message")
                        if (message.equals("Already booked")) {
                            avaiFlag = false
                            view!!.findViewById<TextView>(R.id.txt_available).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txt_available).text =
                                "Meeting room  is not available for the selected date & time. \n Already booked by someone else."
                        } else if (message.equals("Not booked.")) {
                            avaiFlag = true
                            // The booking is posted only from here, after the server has just
                            // reported the slot free.
                            addFacilityJson()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    avaiFlag = false
                }
            },

            Response.ErrorListener { error ->
                if (!isAdded || view == null) return@ErrorListener
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
                avaiFlag = false
            })

        request.setRetryPolicy(DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Builds the booking payload from the saved dates, the times, the facility, the attendees and
     * the services, and posts it as JSON. On success it opens BookingActivity.
     */
    private fun addFacilityJson() {
        CShowProgress.getInstance().showProgress(activity!!, "Checking...")
        var json_array: JSONArray
        json_array = JSONArray()

        // Each attendee becomes one string: the id, a space, then the email.
        for (i in 0 until selectedEmpList.size) {
            json_array.put(selectedEmpList.get(i).empId+" "+selectedEmpList.get(i).empEmail)
        }

        val mSpinner = view!!.findViewById<MultipleSelectionSpinner>(R.id.mSpinner)
        val selectedItemName = mSpinner.getSelectedItemsAsString()
        val selectedIndices = mSpinner.getSelectedIndices()

        val sharedPreferences: SharedPreferences = activity!!.getSharedPreferences("employee", Context.MODE_PRIVATE)
        val client_id = sharedPreferences.getString("clientid", "clientid")
        val employee_id = sharedPreferences.getString("empid", "empid")
        // Math.random() lies in [0, 1), so the rounded result runs from 0 to 9999. For example,
        // 0.5 gives 4999.5, which rounds to 5000.
        val notification_id = Math.round(Math.random() * (9999)).toInt()


        // attendee_status is "1" when any attendee was picked and "0" otherwise.
        if (json_array.length() > 0) {
            jsonObject.put("attendee_status", "1")
        } else{
            jsonObject.put("attendee_status", "0")
        }
        // The !! here and on available_status need a facility to have been selected. The facility
        // spinner listener sets both.
        jsonObject.put("facility_id", facility_id!!)
        jsonObject.put("from_date", finalFromDate)
        jsonObject.put("to_date", finalToDate)
        // Empty strings in date-range mode, and the HH:mm totals from the spinners in slot mode.
        jsonObject.put("from_time", startTotalTime)
        jsonObject.put("to_time", endTotalTime)
        jsonObject.put("employee_id", employee_id!!)
        jsonObject.put("client_id", client_id!!)
        jsonObject.put("availability_status", available_status!!)
        jsonObject.put("facility_comment", view!!.findViewById<EditText>(R.id.edt_comment).text.toString())
        jsonObject.put("notification_id", notification_id.toString())
        // The chosen service names, as one string made by the multi-select spinner.
        jsonObject.put("service_required",  selectedItemName)
        jsonObject.put("total_amount_to_pay", "0")
        jsonObject.put("jArray", json_array)

        // The reply arrives already parsed as a JSONObject, so it is read directly without
        // building a new object from a string.
        val objectRequest = object : JsonObjectRequest(
            Request.Method.POST,
            Config.URL_bookFacilityJson, jsonObject,
            Response.Listener { response ->
                if (!isAdded || view == null) return@Listener
                CShowProgress.getInstance().hideProgress()

                try {
                    Log.e("response", " bookFacilityJson== " + response)
                    val error = response["error"] as Boolean
                    if (!error) {
                        val message = response.getString("message")
                        // At this step, "Already booked" means the same facility is already booked
                        // by this user, and the text shown says so.
                        if (message.equals("Already booked")) {
                            avaiFlag = false
                            view!!.findViewById<TextView>(R.id.txt_available).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txt_available).text = "Same facility is already booked by you."
                        } else {
                            // Any other message counts as success. The server's own message is
                            // shown, then BookingActivity opens with viewpager_position 1.
                            avaiFlag = false
                            Toast.makeText(activity!!, response.getString("message"), Toast.LENGTH_SHORT).show()

                            val intent = Intent(activity!!, BookingActivity::class.java)
                            intent.putExtra("viewpager_position", 1)
                            startActivity(intent)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                if (!isAdded || view == null) return@ErrorListener
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
            }

        ) {
            // Supplies the extra headers Volley sends with this request.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_AUTHORIZATION_KEY"
                return headers
            }
        }

        Log.e("jsonObject", "==" + jsonObject)


        // Booking posts are given a timeout of 0, while the read requests get 10 s.
        objectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        VolleySingleton.getInstance()?.addToRequestQueue(objectRequest)

    }

    /**
     * Posts a booking through BookRoomsRequest with the ids, a random notification id and the
     * chosen services. It handles the reply like addFacilityJson but shows a fixed success text.
     */
    private fun BookRooms() {
        val mSpinner = view!!.findViewById<MultipleSelectionSpinner>(R.id.mSpinner)
        // get selected items
        val selectedItemName = mSpinner.getSelectedItemsAsString()
        val selectedIndices = mSpinner.getSelectedIndices()
        CShowProgress.getInstance().showProgress(activity!!, "Checking...")

        val sharedPreferences: SharedPreferences = activity!!.getSharedPreferences(
            "employee",
            Context.MODE_PRIVATE
        )
        val client_id = sharedPreferences.getString("clientid", "clientid")
        val employee_id = sharedPreferences.getString("empid", "empid")
        // Same range as in addFacilityJson: 0 to 9999.
        val notification_id = Math.round(Math.random() * (9999)).toInt()

        val request = BookRoomsRequest(
            this,
            employee_id!!,
            client_id!!,
            notification_id,
            selectedItemName,
            Request.Method.POST,
            Config.URL_bookFacility,
            Response.Listener { response ->
                if (!isAdded || view == null) return@Listener
                // Hidden before parsing, so the spinner closes even when the reply cannot be read.
                CShowProgress.getInstance().hideProgress()
                try {
                    Log.e("response", " bookFacilityJson== " + response)
                    val jsonObject = JSONObject(response)
                    val error = jsonObject["error"] as Boolean
                    if (!error) {
                        val message = jsonObject.getString("message")
                        if (message.equals("Already booked")) {
                            avaiFlag = false
                            view!!.findViewById<TextView>(R.id.txt_available).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txt_available).text = "Same facility is already booked by you."
                        } else {
                            avaiFlag = false
                            Toast.makeText(activity!!, "Facility booked successfully.", Toast.LENGTH_SHORT).show()

                            val intent = Intent(activity!!, BookingActivity::class.java)
                            intent.putExtra("viewpager_position", 1)
                            startActivity(intent)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                if (!isAdded || view == null) return@ErrorListener
                CShowProgress.getInstance().hideProgress()
                Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
            })

        request.setRetryPolicy(
            DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Loads the client's employees, leaves out the logged-in one, and fills empList and
     * employeeItems in matching order for the attendee spinner.
     */
    private fun getEmployeeList() {
        val sharedPreferences: SharedPreferences = activity!!.getSharedPreferences(
            "employee",
            Context.MODE_PRIVATE
        )
        val client_id = sharedPreferences.getString("clientid", "clientid")
        // Compared with every emp_id in the reply to leave the logged-in user out.
        val emp_id_login = sharedPreferences.getString("empid", "empid")
        val request: GetEmployeeListRequest

        request = GetEmployeeListRequest(
            this,
            client_id!!,
            emp_id_login!!,
            Request.Method.POST,
            Config.URL_getEmployee_list,
            Response.Listener { response ->
                if (!isAdded || view == null) return@Listener
                try {
                    Log.e("response", response)
                    val jsonObject = JSONObject(response)
                    // getBoolean accepts a JSON boolean or the strings "true" and "false".
                    val error = jsonObject.getBoolean("error")
                    if (!error) {
                        val jArray = jsonObject.getJSONArray("tasks")
                        // Both lists are cleared in place rather than replaced, so the list object
                        // the attendee spinner holds gets the new entries.
                        empList.clear()
                        employeeItems.clear()
                        if (jArray.length() > 0) {
                            for (i in 0..jArray.length() - 1) {
                                val employeeObject = jArray.getJSONObject(i)
                                val sr_no = employeeObject.getString("sr_no")
                                val emp_name = employeeObject.getString("emp_name")
                                val emp_mobile = employeeObject.getString("emp_mobile")
                                val emp_email = employeeObject.getString("emp_email")
                                val emp_id = employeeObject.getString("emp_id")
                                val emp_photo = employeeObject.getString("emp_photo")
                                val login_type = employeeObject.getString("login_type")
                                val dept_name = employeeObject.getString("dept_name")

                                // The logged-in employee is not offered as an attendee
                                if (emp_id != emp_id_login) {
                                    val employee = Employee(
                                        emp_id,
                                        emp_name,
                                        emp_mobile,
                                        emp_email,
                                        emp_photo,
                                        login_type,
                                        dept_name
                                    )
                                    empList.add(employee)
                                }
                            }


                        }


                        // Item i is named from empList[i] with id i + 1, which is the order
                        // onItemsSelected relies on.
                        for (i in 0..empList.size-1) {
                            val spinnerItem = KeyPairBoolData()
                            spinnerItem.id = (i + 1).toLong()
                            spinnerItem.name = empList.get(i).empName
                            spinnerItem.isSelected = false
                            employeeItems.add(spinnerItem)
                        }
                        Log.e("check", "==" + empList.size)
                        Log.e("listArray0", "==" + employeeItems.size)
                    } else {
                        // On a server error flag the server's own message is shown, and both lists
                        // stay empty after being cleared.
                        Toast.makeText(activity!!, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                if (!isAdded || view == null) return@ErrorListener
                Toast.makeText(activity!!, error.message, Toast.LENGTH_LONG).show()
            })

        // 10 s per attempt, like the other read requests.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        VolleySingleton.getInstance()?.addToRequestQueue(request)
    }
}
