package com.solnemex.employeeapp.MultiSpinner

interface SpinnerListener {
    /**
     * Gets the whole list, in its original order, with each item's isSelected updated.
     */
    fun onItemsSelected(list: List<KeyPairBoolData>)
}
