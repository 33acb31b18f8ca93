package com.solnemex.employeeapp.MultiSpinner

/**
 * One choice of a MultiSpinnerSearch: its id, the name shown, and whether it is ticked.
 */
class KeyPairBoolData {
    var id: Long = 0
    var name: String? = null
    var isSelected: Boolean = false
}
