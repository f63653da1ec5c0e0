package com.f.washcar.utils.view

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

/** A grid whose cells fill from right to left whatever the layout direction. */
class RtlGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    /**
     * Returning true mirrors the grid even in left-to-right locales.
     */
    override fun isLayoutRTL(): Boolean = true
}
