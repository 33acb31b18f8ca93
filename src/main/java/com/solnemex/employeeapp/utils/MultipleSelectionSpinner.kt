package com.solnemex.employeeapp.utils

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * A spinner that picks several strings in a multi-choice dialog and shows them, joined by ", ",
 * as its text.
 */
class MultipleSelectionSpinner : Spinner {
    private val textAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)
    private var items: List<String> = ArrayList()
    private var selected = BooleanArray(0)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Filled first, so the spinner starts on its one text item.
        showSelection()
        adapter = textAdapter
    }

    /**
     * Replaces the choices and clears the selection.
     */
    fun setItems(list: List<String>) {
        items = ArrayList(list)
        selected = BooleanArray(items.size)
        showSelection()
    }

    override fun performClick(): Boolean {
        AlertDialog.Builder(context)
            .setMultiChoiceItems(items.toTypedArray(), selected) { _, which, isChecked ->
                selected[which] = isChecked
                showSelection()
            }
            .setPositiveButton(android.R.string.ok, null)
            .show()
        return true
    }

    /**
     * "" when nothing is selected, else the selected names in list order joined by ", ".
     */
    fun getSelectedItemsAsString(): String {
        return items.filterIndexed { i, _ -> selected[i] }.joinToString(", ")
    }

    fun getSelectedIndices(): List<Int> {
        return items.indices.filter { selected[it] }
    }

    private fun showSelection() {
        textAdapter.clear()
        textAdapter.add(getSelectedItemsAsString())
    }
}
