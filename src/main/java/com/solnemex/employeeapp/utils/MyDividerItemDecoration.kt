package com.solnemex.employeeapp.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws the theme's list divider below each row of a vertical list (the only orientation the
 * screens pass), inset by margin dp at both ends. A null context gives no divider.
 */
class MyDividerItemDecoration(context: Context?, orientation: Int, private val margin: Int) : RecyclerView.ItemDecoration() {
    private val divider: Drawable? = context?.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))?.let {
        val drawable = it.getDrawable(0)
        it.recycle()
        drawable
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        val inset = (margin * parent.resources.displayMetrics.density).toInt()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            d.setBounds(parent.paddingLeft + inset, top, parent.width - parent.paddingRight - inset, top + d.intrinsicHeight)
            d.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, divider?.intrinsicHeight ?: 0)
    }
}
