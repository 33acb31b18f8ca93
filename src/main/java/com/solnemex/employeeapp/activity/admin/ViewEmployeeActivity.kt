/*
 * Shows an admin's list of employees. When the screen starts it checks for a connection, then
 * posts the stored client id to the employee-list endpoint, fills the shared empList from the JSON
 * reply and shows it through ViewEmployeeAdapter in a RecyclerView. A search item in the toolbar
 * filters that list on each keystroke and hands the adapter a new list, so empList keeps the full
 * set, which is restored when the search collapses. Each outcome switches between the no-record
 * text and the list, showing one and hiding the other. A floating button opens the registration
 * screen.
 */
package com.solnemex.employeeapp.activity.admin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.solnemex.employeeapp.R
import com.solnemex.employeeapp.adapter.ViewEmployeeAdapter
import com.solnemex.employeeapp.model.Employee
import com.solnemex.employeeapp.utils.CShowProgress
import com.solnemex.employeeapp.utils.Config
import com.solnemex.employeeapp.utils.InternetCheck
import com.solnemex.employeeapp.utils.MyDividerItemDecoration
import com.solnemex.employeeapp.utils.VolleySingleton

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class ViewEmployeeActivity : AppCompatActivity(), SearchView.OnQueryTextListener{

    private var ViewEmpRecyclerView: RecyclerView? = null

    private var empTextNoRecord: TextView? = null

    var adapter: ViewEmployeeAdapter? = null

    internal lateinit var cShowProgress: CShowProgress

    /**
     * Holds the full result of the last fetch and is given to the adapter when it is built. The
     * fetch clears and refills this same object, then notifies the adapter. Filtering builds new
     * lists from it and never changes it.
     */
    var empList: ArrayList<Employee> = ArrayList()
   var fabButton:FloatingActionButton?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_employee)

        cShowProgress = CShowProgress.getInstance()
        ViewEmpRecyclerView = findViewById(R.id.ViewEmpRecyclerView)
        empTextNoRecord = findViewById(R.id.emp_text_no_record)
        fabButton=findViewById(R.id.fabEmployee)
        setToolbar()

        // The callback gets a nullable Boolean, and !! throws if it is null. With a connection the
        // list is shown and the fetch starts. Without one, the message replaces the list and no
        // request is sent.
        InternetCheck { internet ->
            if (internet!!) {
                empTextNoRecord!!.visibility = View.GONE
                ViewEmpRecyclerView!!.visibility = View.VISIBLE

                getEmployeeList()

            } else {

                empTextNoRecord!!.visibility = View.VISIBLE
                ViewEmpRecyclerView!!.visibility = View.GONE
                empTextNoRecord!!.text = resources.getString(R.string.str_internet_msg)
            }
        }
        // Volley delivers its reply on the main thread only after onCreate returns, so the adapter
        // is always in place before getEmployeeList notifies it.
        adapter = ViewEmployeeAdapter(empList, this)
        val mLayoutManager = LinearLayoutManager(this)
        ViewEmpRecyclerView!!.layoutManager = mLayoutManager
        ViewEmpRecyclerView!!.itemAnimator = DefaultItemAnimator()
        ViewEmpRecyclerView!!.addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 20))

        ViewEmpRecyclerView!!.adapter = adapter
        // getEmployeeList is called only from onCreate, so returning from registration does not
        // refetch the list.
        fabButton!!.setOnClickListener {
            val intent = Intent(this, RegisterEmployeeActivity::class.java)
            startActivity(intent)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)


        val searchItem = menu.findItem(R.id.action_search)

        // The cast throws if the menu declares a different action view class.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setOnQueryTextListener(this)

        // Collapsing the search hands the adapter the full empList, which undoes any filter. Both
        // callbacks return true so the item can expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                adapter!!.setFilter(empList)
                return true // Return true to collapse action view
            }

            override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                return true // Return true to expand action view
            }
        })
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Returning false leaves submit to SearchView's default handling, since filtering already runs
     * on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
         }

    /**
     * Each change filters from the full empList, so deleting characters widens the results again.
     * For example, typing "sal" keeps an employee whose department is "Sales". The !! throws if
     * newText is null.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        val filteredModelList = filter(empList, newText!!)
        adapter!!.setFilter(filteredModelList)
        return true
    }

    /**
     * Does a case-insensitive substring match on name, email, mobile and department. An empty
     * query keeps every employee whose four fields are non-null, because every string contains the
     * empty string.
     */
    private fun filter(models: ArrayList<Employee>, query: String): ArrayList<Employee> {
        val lowerCaseQuery = query.toLowerCase()

        val filteredModelList = ArrayList<Employee>()
        for (model in models) {
            // An employee with any of the four fields null throws at its !!. That employee is
            // logged and left out, and the loop continues.
            try {

                val name = model.empName!!.toLowerCase()
                val email = model.empEmail!!.toLowerCase()
                val phone = model.empMobile!!.toLowerCase()
                val dept = model.deptName!!.toLowerCase()



                // Keep employees whose name, email, mobile or department contains the query
                if (name.contains(lowerCaseQuery) || email.contains(lowerCaseQuery) || phone.contains(lowerCaseQuery)  || dept.contains(lowerCaseQuery)){
                    filteredModelList.add(model)
                }

            } catch (e: Exception) {
                Log.e("Emplyoyy", e.toString())
            }

        }
        return filteredModelList
    }

    /**
     * setSupportActionBar must come before supportActionBar!!, which is null until a toolbar is
     * installed. The search item from onCreateOptionsMenu appears on this toolbar. The navigation
     * arrow just finishes the activity.
     */
    fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val textTitle = findViewById<TextView>(R.id.toolText)
        textTitle.text = getString(R.string.str_emp)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
          supportActionBar!!.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun getEmployeeList() {
        // The progress dialog is hidden once the error flag is read, in the JSON-exception
        // handler, and in the Volley error listener.
        cShowProgress.showProgress(this, "Loading...")
        val sharedPreferences = getSharedPreferences("employee", Context.MODE_PRIVATE)
        // Falls back to the literal "clientid" when nothing is stored under that key in the
        // "employee" preferences.
        val clientId = sharedPreferences.getString("clientid", "clientid")

        val stringRequest = object : StringRequest(Request.Method.POST, Config.URL_getEmployee_list, object : Response.Listener<String> {
            override fun onResponse(response: String) {
                try {
                    Log.e("response", response)
                    val jsonObject = JSONObject(response)
                    // The reply must be a JSON object with a boolean "error". When it is false the
                    // rows are under "tasks". Otherwise "message" holds the text that is toasted.
                    val error = jsonObject.getBoolean("error")
                    cShowProgress.hideProgress()
                    if (!error) {
                        val jsonArray = jsonObject.getJSONArray("tasks")
                        // Clearing first stops a repeated fetch from duplicating rows.
                        empList.clear()

                        if (jsonArray.length() > 0) {
                            empTextNoRecord!!.visibility = View.GONE
                            ViewEmpRecyclerView!!.visibility = View.VISIBLE

                            // Every row must carry each key read below. A missing key throws
                            // JSONException, the catch hides the progress and toasts the message,
                            // and rows already added stay in empList.
                            for (i in 0 until jsonArray.length()) {
                                val obj = jsonArray.getJSONObject(i)

                                obj.getString("sr_no")
                                val emp_name = obj.getString("emp_name")
                                val emp_mobile = obj.getString("emp_mobile")
                                val emp_email = obj.getString("emp_email")
                                val emp_id = obj.getString("emp_id")
                                val emp_photo = obj.getString("emp_photo")
                                val login_type = obj.getString("login_type")
                                val dept_name = obj.getString("dept_name")
                                // Arguments go in this order: id, name, mobile, email, photo,
                                // login type, department.
                                val employee = Employee(emp_id, emp_name, emp_mobile, emp_email, emp_photo, login_type, dept_name)
                                empList.add(employee)
                                adapter!!.notifyDataSetChanged()

                            }
                        } else {
                            // An empty "tasks" array replaces the list with the no-record message.
                            empTextNoRecord!!.visibility = View.VISIBLE
                            ViewEmpRecyclerView!!.visibility = View.GONE
                            empTextNoRecord!!.text = resources.getString(R.string.str_no_record)
                        }
                        Log.e("check", "==" + empList.size)

                    } else {
                        Toast.makeText(applicationContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()

                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    cShowProgress.hideProgress()
                    Toast.makeText(applicationContext, e.message, Toast.LENGTH_LONG).show()
                }

            }

        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                cShowProgress.hideProgress()
                Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
            }
        }) {

            // Volley form-encodes this map as the POST body. clientId!! throws if the stored value
            // is null.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                params["client_id"] = clientId!!
                Log.e("getEmployeeList=", params.toString())
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["authorization"] = "YOUR_API_KEY"
                return headers
            }
        }


        // If VolleySingleton.instance is null, the ?. skips the call and no request is sent.
        VolleySingleton.instance?.addToRequestQueue(stringRequest)

    }
}
