package com.f.washcar.utils.citypickerview.picker.widget.builder

import android.content.Context
import android.graphics.Color

import com.f.washcar.utils.citypickerview.picker.widget.listener.OnOptionsSelectListener
import com.f.washcar.utils.citypickerview.picker.widget.view.OptionsPickerView

/** Settings of an options picker dialog; build() makes the dialog. */
class OptionsPickerBuilder(internal val context: Context, internal val listener: OnOptionsSelectListener) {
    /**
     * These defaults apply when a setter is not called: black buttons, white backgrounds and a
     * light grey divider.
     */
    internal var titleText = ""
    internal var cancelColor = Color.BLACK
    internal var dividerColor = Color.LTGRAY
    internal var submitColor = Color.BLACK
    internal var bgColor = Color.WHITE
    internal var titleBgColor = Color.WHITE

    /**
     * Each setter returns this builder, so the calls can be chained.
     */
    fun setTitleText(text: String) = apply { titleText = text }

    fun setCancelColor(color: Int) = apply { cancelColor = color }

    /** Colour of the line between the title bar and the wheels. */
    fun setDividerColor(color: Int) = apply { dividerColor = color }

    fun setSubmitColor(color: Int) = apply { submitColor = color }

    fun setBgColor(color: Int) = apply { bgColor = color }

    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }

    /** style is the picker style number the callers pass (always 1); there is only one style. */
    fun <T> build(style: Int): OptionsPickerView<T> = OptionsPickerView(this)
}
