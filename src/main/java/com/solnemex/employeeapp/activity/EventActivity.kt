/*
 * Shows a month calendar and a list of events for the chosen day, both filled from two POST
 * requests to the server. Changing the month stores the month and year, then fetches every event
 * for the client, expands each event's from/to range into single days and colours the days that
 * fall in that month. Tapping a day stores the date in strDt and fetches that day's events into
 * the ListView through the inner adapter. Both requests run only after InternetCheck reports a
 * connection, and both read the client id saved in the "employee" preferences.
 */
package com.solnemex.employeeapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.model.Event
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.VolleySingleton

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class EventActivity : AppCompatActivity()  {

    /**
     * Built in onCreate and used by every later drawing call; the `!!` uses assume onCreate ran
     * first.
     */
    private var caldroidFragment: CaldroidFragment? = null

    /**
     * Holds one Event per single day of every event's range, rebuilt by each successful
     * loadAllEventData that returns at least one task.
     */
    internal var allItems= arrayListOf<Event>()
    /**
     * Backs the day list; the adapter wraps this same list, so clearing the adapter also empties
     * it.
     */
    internal var eventItems= arrayListOf<Event>()
    internal var listArrayAdapter: ListArrayAdapter? =null
    /**
     * Set by onChangeMonth before loadAllEventData runs; its response reads this with `!!`, so it
     * must not be null by then.
     */
    var currentMonth: Int?=null
    var currentYear: Int?=null
    /**
     * The last tapped day as "yyyy-MM-dd"; sent as event_date and also shown in every list row as
     * its date.
     */
    var strDt: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        setToolbar()

        // Setup caldroid fragment
        caldroidFragment = CaldroidFragment()

        // If activity is recreated (such as from screen rotate), restore
        // the previous calendar dialog_view that was there
        caldroidFragment = CaldroidFragment()

        // A saved state brings back the month the user was viewing; otherwise the calendar opens
        // on the current month.
        if (savedInstanceState != null) {
            caldroidFragment!!.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE")
        }
        // Setup arguments
        else {
            // Setting custom arguments
            val args = Bundle()
            val cal = Calendar.getInstance()
            // Calendar months start at 0, so 1 is added; for example, Calendar.MONTH 2 is passed
            // as 3.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1)
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR))
            args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true)
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true)
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true)
            caldroidFragment!!.arguments = args
        }

        // replace() puts the fragment into the calendar1 container, so only one calendar is shown
        // there.
        val t = supportFragmentManager.beginTransaction()
        t.replace(R.id.calendar1, caldroidFragment!!)
        t.commit()

        // Setup listener
        val listener = object : CaldroidListener() {

            // Runs on a day tap: formats the day, stores it in strDt, and loads that day's events
            // if online.
            override fun onSelectDate(date: Date, view: View) {
                val cal = Calendar.getInstance()
                cal.time = date
                val month = cal.get(Calendar.MONTH)
                Log.e("selectedDate", "day/month/year: " + cal.get(Calendar.DATE) + "/" + month + "/" + cal.get(Calendar.YEAR))

                val sdf = SimpleDateFormat("yyyy-MM-dd")
                strDt = sdf.format(date)
                InternetCheck(object : InternetCheck.Consumer {
                    override fun accept(internet: Boolean?) {
                        // The flag is unwrapped with `!!`, so the callback needs a non-null value.
                        if (internet!!) {    //true or false
                            loadSelectedDateData(strDt!!)
                        } else {
                            Toast.makeText(applicationContext, resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                        }
                    }

                })
            }

            // Caldroid calls this when the shown month changes; month and year are stored first
            // because loadAllEventData's response reads them.
            override fun onChangeMonth(month: Int, year: Int) {
                currentMonth = month
                currentYear = year
                Log.e("currentYear", "=$year")
                Log.e("currentMonth", "=$month")
                InternetCheck(object : InternetCheck.Consumer {
                    override fun accept(internet: Boolean?) {
                        if (internet!!) {    //true or false
                            loadAllEventData()
                        } else {
                            Toast.makeText(applicationContext, resources.getString(R.string.str_internet_msg), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
                // The list is emptied so that no day from the previous month stays on screen after
                // a month change.
                if (listArrayAdapter!=null) {
                    listArrayAdapter!!.clear()
                    listArrayAdapter!!.notifyDataSetChanged()
                }
            }

        }

        // Set after the commit, before any month change or day tap is handled.
        caldroidFragment!!.caldroidListener = listener

        val greenD = resources.getDrawable(R.drawable.date_current)
        val today = Calendar.getInstance(Locale.getDefault())

        // Marks today's cell; loadLocalData may later set it again if an event falls on today.
        caldroidFragment!!.setBackgroundDrawableForDate(greenD, today.time);
    }

    /**
     * Posts the client id and the chosen day, then fills eventItems from the "tasks" array and
     * sets a new adapter on the list. An empty array hides the list and shows the text_data view
     * instead. A response whose "error" is true changes nothing.
     */
    fun loadSelectedDateData(selectedDate: String) {
        var sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        // If no id was saved, the literal default "clientid" is sent.
        val clientId= sharedPreferences.getString("clientid", "clientid")
        // The progress dialog is hidden by whichever listener Volley calls, success or error.
        CShowProgress.getInstance()?.showProgress(this,"Loading..")

        val responseListener = Response.Listener<String> { response ->
            CShowProgress.getInstance()?.hideProgress()
            if (response != null) {

                // Parsing and view changes are posted to the UI thread because they touch the
                // ListView and TextView.
                runOnUiThread {
                    try {
                        val obj = JSONObject(response)
                        if (!obj.getBoolean("error")) {
                            val dataArray = obj.getJSONArray("tasks")
                            // eventItems is cleared only when there is new data, so an empty
                            // result keeps the old items behind the hidden list.
                            if (dataArray.length() > 0) {
                                eventItems.clear()
                                findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.text_data).visibility = View.GONE
                                for (i in 0 until dataArray.length()) {
                                    val objectData = dataArray.getJSONObject(i)
                                    val month = objectData.getString("event_to_date")

                                    // Splits the to-date on a space to drop the time, then on "-"
                                    // into three parts; the parts at index 2, 1 and 0 are parsed
                                    // as year, month and day.
                                    val monthSplit=month.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    val monthSplit1=monthSplit[0]!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                                    val srNo = objectData.getString("sr_no")
                                    val eventtodate = objectData.getString("event_to_date")
                                    val eventFromdate = objectData.getString("event_from_date")
                                    val eventDesc = objectData.getString("event_description")
                                    val eventTitle = objectData.getString("event_title")
                                    val eventTime = objectData.getString("event_time")
                                    val insertTimeStamp = objectData.getString("insert_time_stamp")

                                    val year=Integer.parseInt(monthSplit1[2])
                                    val mon=Integer.parseInt(monthSplit1[1])
                                    val day=Integer.parseInt(monthSplit1[0])

                                    val clientId=objectData.getString("client_id");
                                    Log.e("eventItems",""+eventItems.size)
                                    val item = Event(srNo, eventtodate, eventFromdate, eventDesc, eventTitle, eventTime, insertTimeStamp, year, mon, day,"")
                                    eventItems.add(item)
                                }
                                // A new adapter is made on each load instead of calling
                                // notifyDataSetChanged on the old one.
                                listArrayAdapter = ListArrayAdapter(this@EventActivity, R.layout.row_view_event_item, eventItems)
                                findViewById<ListView>(R.id.listView).adapter = listArrayAdapter

                            } else {
                                findViewById<ListView>(R.id.listView).visibility = View.GONE
                                findViewById<TextView>(R.id.text_data).visibility = View.VISIBLE
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Shows Volley's error message and hides the progress dialog; the list is left as it was.
        val errorListener = Response.ErrorListener { error ->
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            CShowProgress.getInstance()?.hideProgress()
        }

        // The anonymous subclass supplies the POST form body and headers, which Volley reads when
        // it sends the request.
        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getEventDetailsByDate, responseListener, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = clientId!!
                params["event_date"] = selectedDate
                Log.e("params=", "clientId: $params")
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_AUTHORIZATION_KEY" //Add your authorization key here
                return headers
            }
        }
        // Allows one retry with a backoff multiplier of 1.
        stringRequest.retryPolicy = DefaultRetryPolicy(
                0, //Timeout 0 means no timeout.
                1,
                1f)

        // The safe call means nothing is sent if the singleton returns null, and the progress
        // dialog then stays up.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Posts only the client id and gets every event. Each event becomes one Event per day from its
     * from-date to its to-date, all added to allItems. loadLocalData then marks the stored month's
     * days. An empty "tasks" array or an "error" of true leaves the calendar marks as they were.
     */
    fun loadAllEventData() {

        var sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        val clientId= sharedPreferences.getString("clientid", "clientid")
        CShowProgress.getInstance()?.showProgress(this,"Loading..")

        val responseListener = Response.Listener<String> { response ->
            CShowProgress.getInstance()?.hideProgress()
            if (response != null) {
                Log.e("response","allEventData = "+response)
                runOnUiThread {
                    try {
                        val obj = JSONObject(response)
                        if (!obj.getBoolean("error")) {
                            val dataArray = obj.getJSONArray("tasks")
                            if (dataArray.length() > 0) {
                                // Cleared only when the response has tasks, so each month change
                                // rebuilds the whole list.
                                allItems.clear()
                                for (i in 0 until dataArray.length()) {
                                    val objectData = dataArray.getJSONObject(i)


                                    val startDate=objectData.getString("event_from_date")
                                    val endDate=objectData.getString("event_to_date")

                                    // Expands the range into single days. For example, a from-date
                                    // of the 1st and a to-date of the 3rd gives three Events.
                                    val dates= this@EventActivity.getDates(startDate, endDate)

                                    for (date in dates) {
                                        // Each day is formatted with a time part of 00:00:00
                                        // because getDates parses only the date; loadLocalData
                                        // later drops that time part.
                                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        val sdate = sdf.format(date)

                                        val monthSplit=sdate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        val monthSplit1=monthSplit[0]!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                                        val srNo = objectData.getString("sr_no")
                                        val eventTime = objectData.getString("event_time")
                                        val eventFromDate = objectData.getString("event_from_date")
                                        val eventDesc = objectData.getString("event_description")
                                        val eventTitle = objectData.getString("event_title")
                                        val insertTimeStamp = objectData.getString("insert_time_stamp")

                                        val clientId = objectData.getString("client_id")

                                        val year=Integer.parseInt(monthSplit1[2])
                                        val mon=Integer.parseInt(monthSplit1[1])
                                        val day=Integer.parseInt(monthSplit1[0])


                                        val item = Event(sdate, srNo, eventTime, eventFromDate, eventDesc, eventTitle, insertTimeStamp, year, mon, day)
                                        allItems.add(item)
                                    }
                                    Log.e("eventItems", "loadEventsData" + allItems.size)
                                }

                                Log.e("eventItems1", "loadEventsData1" + allItems.size)
                                // Uses the month and year saved by onChangeMonth, so only that
                                // month's days get a background.
                                loadLocalData(currentMonth!!,currentYear!!, allItems)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        val errorListener = Response.ErrorListener { error ->
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            CShowProgress.getInstance()?.hideProgress()
        }

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getEventDetails, responseListener, errorListener) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["client_id"] = clientId!!
                Log.e("params=", "clientId: $params")
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_AUTHORIZATION_KEY" //Add your authorization key here
                return headers
            }
        }
        stringRequest.retryPolicy = DefaultRetryPolicy(
                0, //Timeout 0 means no timeout.
                1,
                1f)

        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

    /**
     * Gives each event day in the month and year a background. The event's own date string is
     * parsed back into the reused Calendar. Today's date gets date_current and any other event day
     * gets date_holiday. refreshView runs once at the end so all changes show together.
     */
    fun loadLocalData(month: Int, year: Int, allItems: ArrayList<Event>) {
        val event = getEventsForMonth(allItems, year, month)
        Log.d("EventsFragments", "==" + event.size)
        val today = Calendar.getInstance(Locale.getDefault())
        for (i in event.indices) {

            val dateString = event[i].date
            // The date text is "yyyy-MM-dd HH:mm:ss"; index 0 after splitting on a space is the
            // day part.
            val dateTimes=dateString!!.split(" ")

            Log.e("dateTime","====="+dateTimes[0])

            val monthSplit=dateTimes[0].split("-")

            // Calendar months start at 0, so 1 is subtracted; a month part of 03 becomes Calendar
            // month 2. Only year, month and day change, so the time of day stays that of the
            // Calendar.
            today.set(Integer.parseInt(monthSplit[0]),Integer.parseInt(monthSplit[1])-1,Integer.parseInt(monthSplit[2]))

            // Same pattern as the event date part, so today's events match
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            val c = Calendar.getInstance()
            val todayAsString = format.format(c.time)
            Log.e("todayAsString","=="+todayAsString)
            Log.e("dateTimes[0]","=="+dateTimes[0])
            // Compares plain strings, so both sides must use the same zero-padded pattern to
            // match.
            if(dateTimes[0]!=todayAsString){
                val greenD = resources.getDrawable(R.drawable.date_holiday)
                caldroidFragment!!.setBackgroundDrawableForDate(greenD, today.time)
            } else {
                    val greenD = resources.getDrawable(R.drawable.date_current)

                    caldroidFragment!!.setBackgroundDrawableForDate(greenD, today.time);
            }

        }
        caldroidFragment!!.refreshView();
    }

    /**
     * Returns, in their original order, the events whose month and year fields both equal the
     * arguments; an empty input gives an empty list.
     */
    private fun getEventsForMonth(models: List<Event>, year: Int, month: Int): List<Event>  {
        val eventForMonth = ArrayList<Event>()
        for (i in models.indices) {
            val m = models[i].month
            val y = models[i].year
            Log.e("eventForMonth","m="+m)
            Log.e("eventForMonth","month="+month)
            Log.e("eventForMonth","y="+y)
            Log.e("eventForMonth","year="+year)
            if (m == month && y == year) {
                eventForMonth.add(models[i])
            }
        }
        return eventForMonth
    }


    /**
     * Returns every day from the first date to the second, both ends included, one day apart. If
     * the second date is before the first, the loop never runs and the list is empty. A string
     * that fails to parse leaves its date null, and the `!!` below then throws.
     */
    fun getDates(dateString1: String, dateString2: String): List<Date> {
        val dates = ArrayList<Date>()
        val df1 = SimpleDateFormat("yyyy-MM-dd")

        var date1: Date? = null
        var date2: Date? = null

        try {
            date1 = df1.parse(dateString1)
            date2 = df1.parse(dateString2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val cal1 = Calendar.getInstance()
        cal1.time = date1!!

        val cal2 = Calendar.getInstance()
        cal2.time = date2!!

        // `!after` keeps the end date itself in the list.
        while (!cal1.after(cal2)) {
            dates.add(cal1.time)
            cal1.add(Calendar.DATE, 1)
        }
        return dates
    }

    /**
     * Sets up the toolbar with an up button that opens DrawerActivity.
     */
    fun setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))

        val title = findViewById<TextView>(R.id.toolText)

        title.text = getString(R.string.str_attendance)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)


        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            val intent = Intent(this,DrawerActivity::class.java)
            // CLEAR_TASK with NEW_TASK clears the task; here it is paired with CLEAR_TOP, and
            // finish() closes this screen either way.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()


        }
    }

    /**
     * Draws one event per row: title, HTML description, and the selected date with the event time.
     */
    inner class ListArrayAdapter(internal var mContext: Context, internal var layoutResourceId: Int, data: ArrayList<Event>) : ArrayAdapter<Event>(mContext, layoutResourceId, data) {

        /**
         * Holds the same list given to the ArrayAdapter, so rows follow any clear() or add made
         * through the adapter.
         */
        internal var data: ArrayList<Event>? = null
        init {
            this.data = data
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            val inflater = LayoutInflater.from(this@EventActivity)
            // A recycled row is reused as is; a new one is inflated only when none is passed in.
            if (row == null) {
                row = inflater.inflate(R.layout.row_event_data, null)
            }
            val item = data!![position]
            val title = row!!.findViewById<View>(R.id.txt_item) as TextView
            val text = row.findViewById<View>(R.id.txt_data) as TextView
            val date = row.findViewById<View>(R.id.txt_date) as TextView

            title.text = item!!.title
            title.setTextColor(resources.getColor(R.color.blue))
            // The description is shown as HTML, so tags in the server text become formatting.
            text.text = Html.fromHtml(item.description)
            // The date shown is strDt, the tapped day, not the event's own from- or to-date.
            date.text = "DateTime: " + strDt + "  at " + item.event_time
            date.setTextColor(resources.getColor(R.color.color_2))


            return row
        }
    }

}
