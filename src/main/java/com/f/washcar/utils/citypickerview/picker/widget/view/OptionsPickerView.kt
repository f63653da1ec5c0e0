/*
 * Turns one or two item lists into NumberPicker wheels and shows them in a bottom dialog.
 * setPicker or setNPicker sets the lists and must come before show(), which reads wheels[0].
 * show() builds one wheel per list, lays the wheels side by side at equal widths and passes that
 * row to showPickerDialog. On confirm it reads each wheel's current value and reports those
 * indices to the builder's listener.
 */
package com.f.washcar.utils.citypickerview.picker.widget.view

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker

import com.f.washcar.utils.citypickerview.picker.widget.builder.OptionsPickerBuilder

/** One or two independent wheels (Android's NumberPicker) of the items' toString() texts. */
class OptionsPickerView<T> internal constructor(private val builder: OptionsPickerBuilder) {
    private var lists: List<List<T>> = emptyList()

    fun setPicker(list: List<T>) {
        lists = listOf(list)
    }

    fun setNPicker(list: List<T>, listTwo: List<T>) {
        lists = listOf(list, listTwo)
    }

    fun show() {
        val context = builder.context
        val wheels = lists.map { items ->
            NumberPicker(context).also {
                it.minValue = 0
                it.maxValue = items.size - 1
                // The texts replace the numbers 0 to size-1 on screen, so value is still the
                // item's index: items ["A","B"] show A and B and report 0 or 1.
                it.displayedValues = items.map { item -> item.toString() }.toTypedArray()
                // Stops the wheel from rolling over from the last item back to the first.
                it.wrapSelectorWheel = false
            }
        }
        val row = LinearLayout(context)
        wheels.forEach { row.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
        showPickerDialog(
            context, builder.titleText, "确定", builder.cancelColor, builder.submitColor,
            builder.titleBgColor, builder.dividerColor, builder.bgColor, row
        ) { v ->
            builder.listener.onOptionsSelect(wheels[0].value, wheels.getOrNull(1)?.value ?: 0, 0, v)
        }
    }
}
