package com.f.washcar.utils.citypickerview.picker.widget.builder

import android.content.Context
import android.graphics.Color

import com.f.washcar.utils.citypickerview.picker.widget.listener.OnTimeSelectListener
import com.f.washcar.utils.citypickerview.picker.widget.view.TimePickerView

import java.util.Calendar

/** Settings of a day picker dialog; build() makes the dialog. */
class TimePickerBuilder(internal val context: Context, internal val listener: OnTimeSelectListener) {
    internal var titleText = ""
    internal var bgColor = Color.WHITE
    internal var cancelColor = Color.BLACK
    internal var submitColor = Color.BLACK
    /**
     * This is the default confirm label. The cancel label is fixed inside the dialog.
     */
    internal var submitText = "确定"
    /**
     * All three are null by default, which means no range limit and a picker that opens on today.
     */
    internal var startDate: Calendar? = null
    internal var endDate: Calendar? = null
    internal var date: Calendar? = null

    fun setTitleText(text: String) = apply { titleText = text }

    fun setBgColor(color: Int) = apply { bgColor = color }

    fun setCancelColor(color: Int) = apply { cancelColor = color }

    fun setSubmitColor(color: Int) = apply { submitColor = color }

    /** The earliest and latest day that can be picked. */
    fun setRangDate(start: Calendar, end: Calendar) = apply {
        startDate = start
        endDate = end
    }

    /** The day shown first. */
    fun setDate(calendar: Calendar) = apply { date = calendar }

    fun setSubmitText(text: String) = apply { submitText = text }

    /** Android's date wheels have a fixed row spacing, so this has no effect. */
    fun setLineSpacingMultiplier(multiplier: Float) = apply { }

    /**
     * The view reads the builder when it is shown, so setters called after build still take
     * effect.
     */
    fun build(): TimePickerView = TimePickerView(this)
}
