/*
 * Builds a dialog in code and shows it at the bottom of the screen at full width. A row holds
 * cancel, title and confirm, with a 1-pixel divider below it and the caller's body below that.
 * Cancel only closes the dialog. Confirm closes it and then calls onSubmit with the confirm view.
 * Both picker views share it and pass their own texts, colours and wheels.
 */
package com.f.washcar.utils.citypickerview.picker.widget.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows a bottom dialog: a bar with cancel, title and confirm over a divider and body.
 * Confirm closes it and hands the confirm button to onSubmit.
 */
internal fun showPickerDialog(
    context: Context, title: String, submitText: String, cancelColor: Int, submitColor: Int,
    titleBgColor: Int, dividerColor: Int, bgColor: Int, body: View, onSubmit: (View) -> Unit
) {
    val dialog = Dialog(context)
    // Without a window title, the custom bar is the only heading shown.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // 12dp converted to pixels; at a density of 2.0 this gives 24px of padding on every side of
    // each bar text.
    val pad = (12 * context.resources.displayMetrics.density).toInt()
    fun barText(text: String, color: Int) = TextView(context).also {
        it.text = text
        it.textSize = 16f
        it.setTextColor(color)
        it.gravity = Gravity.CENTER
        it.setPadding(pad, pad, pad, pad)
    }
    val cancel = barText("取消", cancelColor)
    cancel.setOnClickListener { dialog.dismiss() }
    val submit = barText(submitText, submitColor)
    submit.setOnClickListener {
        // The dialog is dismissed before onSubmit runs, so the listener sees it already closed.
        dialog.dismiss()
        onSubmit(it)
    }
    val bar = LinearLayout(context)
    bar.setBackgroundColor(titleBgColor)
    bar.addView(cancel)
    // Width 0 with weight 1 gives the title all the space left between cancel and confirm.
    bar.addView(barText(title, Color.BLACK), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    bar.addView(submit)
    val divider = View(context)
    divider.setBackgroundColor(dividerColor)
    val root = LinearLayout(context)
    root.orientation = LinearLayout.VERTICAL
    root.setBackgroundColor(bgColor)
    root.addView(bar)
    root.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1)
    root.addView(body, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    dialog.setContentView(root)
    // Bottom gravity plus a match-parent width makes the dialog span the screen at its lower edge.
    dialog.window?.setGravity(Gravity.BOTTOM)
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.show()
}
