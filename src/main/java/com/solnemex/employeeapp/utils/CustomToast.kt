/*
 * Shows a message as a short toast in the given context.
 */
package com.solnemex.employeeapp.utils

import android.content.Context
import android.widget.Toast

class CustomToast {
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
