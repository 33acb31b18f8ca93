package com.solnemex.employeeapp.utils

import android.app.Application
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The app's Application class (the manifest names it), so instance is set before any screen
 * starts. It holds the one Volley queue every screen adds its requests to.
 */
class VolleySingleton : Application() {
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        @JvmField
        var instance: VolleySingleton? = null

        fun getInstance(): VolleySingleton? = instance
    }
}
