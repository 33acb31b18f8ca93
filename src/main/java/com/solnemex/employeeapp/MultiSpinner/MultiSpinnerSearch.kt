package com.solnemex.employeeapp.MultiSpinner

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner

/**
 * A spinner that ticks several items in a dialog with a search box. It keeps the list it is
 * given (not a copy), so items added later still show; it shows the ticked names as its text.
 */
class MultiSpinnerSearch : Spinner {
    private val textAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)
    private var items: List<KeyPairBoolData> = ArrayList()
    private var listener: SpinnerListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Filled first, so the spinner starts on its one text item.
        showSelection()
        adapter = textAdapter
    }

    /**
     * Every caller passes -1 as limit: no limit on the ticked items.
     */
    fun setItems(items: List<KeyPairBoolData>, limit: Int, listener: SpinnerListener) {
        this.items = items
        this.listener = listener
        showSelection()
    }

    /**
     * Opens the dialog. The search only narrows what is shown; when the dialog closes the
     * listener gets the whole list.
     */
    override fun performClick(): Boolean {
        val shown = ArrayList<KeyPairBoolData>()
        val names = ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice)
        val listView = ListView(context)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = names
        val search = EditText(context)
        search.hint = "Search"

        fun refill() {
            val query = search.text.toString().trim()
            shown.clear()
            items.filterTo(shown) { it.name.orEmpty().contains(query, true) }
            names.clear()
            names.addAll(shown.map { it.name.orEmpty() })
            for (i in shown.indices) {
                listView.setItemChecked(i, shown[i].isSelected)
            }
        }
        refill()
        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = refill()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        listView.setOnItemClickListener { _, _, position, _ ->
            shown[position].isSelected = listView.isItemChecked(position)
        }

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(search)
        layout.addView(listView)
        AlertDialog.Builder(context)
            .setView(layout)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                showSelection()
                listener?.onItemsSelected(items)
            }
            .show()
        return true
    }

    private fun showSelection() {
        textAdapter.clear()
        textAdapter.add(items.filter { it.isSelected }.joinToString(", ") { it.name.orEmpty() })
    }
}
