package com.solnemex.employeeapp.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view, which must have been created. The support library's Fragment has no
 * requireView(), which the booking history fragments call.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view.")
