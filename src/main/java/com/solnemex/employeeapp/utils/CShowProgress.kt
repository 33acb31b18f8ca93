package com.solnemex.employeeapp.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * One progress dialog for the whole app: every getInstance() returns the same object, so a later
 * hideProgress() closes the dialog an earlier showProgress() opened.
 */
class CShowProgress {
    private var dialog: ProgressDialog? = null

    /**
     * Replaces any dialog still showing, so an overlapping call never leaves one behind.
     */
    fun showProgress(context: Context, message: String) {
        hideProgress()
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage(message)
        progressDialog.setCancelable(false)
        progressDialog.show()
        dialog = progressDialog
    }

    /**
     * Does nothing when no dialog is showing.
     */
    fun hideProgress() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        @JvmField
        val instance = CShowProgress()

        fun getInstance(): CShowProgress = instance
    }
}
