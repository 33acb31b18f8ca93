package com.solnemex.employeeapp.utils

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Shows one image, loaded from its URL, in a dialog; tapping the image closes it.
 */
class ImageZoom {

    fun showZoomDialog(context: Context, url: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val imageView = ImageView(context)
        imageView.adjustViewBounds = true
        imageView.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(imageView)
        Glide.with(context).load(url).into(imageView)
        dialog.show()
    }

    companion object {
        fun getInstance(): ImageZoom = ImageZoom()
    }
}
