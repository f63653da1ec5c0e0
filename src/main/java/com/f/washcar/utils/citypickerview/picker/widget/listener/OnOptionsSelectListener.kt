package com.f.washcar.utils.citypickerview.picker.widget.listener

import android.view.View

/** Gets the chosen index of each wheel (0 for a wheel that is not shown) and the confirm button. */
fun interface OnOptionsSelectListener {
    /**
     * options3 is always 0, because at most two wheels are shown.
     */
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
