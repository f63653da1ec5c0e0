/*
 * Shows a year, month and day DatePicker in the shared bottom dialog, using the range, first day
 * and texts set on the builder. On confirm it builds a Calendar from the picked day and gives its
 * Date to the builder's listener.
 */
package com.f.washcar.utils.citypickerview.picker.widget.view

import android.graphics.Color
import android.widget.DatePicker

import com.f.washcar.utils.citypickerview.picker.widget.builder.TimePickerBuilder

import java.util.Calendar

/** Year, month and day wheels (Android's DatePicker in spinner style) within the builder's range. */
class TimePickerView internal constructor(private val builder: TimePickerBuilder) {

    fun show() {
        val context = builder.context
        // Widget.DatePicker is the spinner (wheel) style without the calendar.
        val picker = DatePicker(context, null, 0, android.R.style.Widget_DatePicker)
        // Range limits are applied only when the builder set them; otherwise DatePicker keeps its
        // own limits.
        builder.startDate?.let { picker.minDate = it.timeInMillis }
        builder.endDate?.let { picker.maxDate = it.timeInMillis }
        // With no date set, the wheels start on today.
        val date = builder.date ?: Calendar.getInstance()
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        showPickerDialog(
            context, builder.titleText, builder.submitText, builder.cancelColor, builder.submitColor,
            builder.bgColor, Color.LTGRAY, builder.bgColor, picker
        ) { v ->
            val picked = Calendar.getInstance()
            // clear() zeroes the time fields, so the reported Date is the picked day at 00:00
            // local time rather than that day at the current time. Month is zero-based in both
            // DatePicker and Calendar, so it passes through unchanged.
            picked.clear()
            picked.set(picker.year, picker.month, picker.dayOfMonth)
            builder.listener.onTimeSelect(picked.time, v)
        }
    }
}
