package com.f.washcar.utils.citypickerview.picker.widget.listener

import android.view.View

import java.util.Date

/** Gets the chosen day (at 00:00) and the confirm button. */
fun interface OnTimeSelectListener {
    /**
     * date is midnight of the picked day in the default time zone.
     */
    fun onTimeSelect(date: Date, v: View?)
}
