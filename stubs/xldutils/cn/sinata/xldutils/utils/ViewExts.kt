// Stand-in for the xldutils library: its view, text, time and log helper functions (cn.sinata.xldutils.utils).
package cn.sinata.xldutils.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.widget.EditText
import android.widget.TextView
import android.view.View
import androidx.core.content.ContextCompat

/** Runs [action] on click, ignoring clicks that come within 500 ms of the last accepted one on this view. */
fun View.clickDelay(action: () -> Unit) {
    var last = Long.MIN_VALUE / 2
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            action()
        }
    }
}

@JvmName("clickDelayOn")
fun clickDelay(view: View, action: () -> Unit) = view.clickDelay(action)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

/** The trimmed text of the field. */
fun EditText.getContent(): String = text.toString().trim()

@JvmName("getContentOf")
fun getContent(editText: EditText): String = editText.getContent()

fun TextView.textColor(ctx: Context, colorRes: Int) = setTextColor(ContextCompat.getColor(ctx, colorRes))

fun TextView.setDrawableLeft(res: Int) = setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0)

fun TextView.setDrawableRight(res: Int) = setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0)

fun TextView.setDrawableBottom(res: Int) = setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, res)

fun TextView.setDrawableNull() = setCompoundDrawables(null, null, null, null)

/** Seconds as "mm:ss", or "HH:mm:ss" from one hour up. */
fun Int.getTimeByLong(): String {
    val h = this / 3600
    val m = this % 3600 / 60
    val s = this % 60
    fun two(v: Int) = v.toString().padStart(2, '0')
    return if (h > 0) "${two(h)}:${two(m)}:${two(s)}" else "${two(m)}:${two(s)}"
}

@JvmName("getTimeByLongOf")
fun getTimeByLong(secs: Int): String = secs.getTimeByLong()

/** Debug log line on System.err. */
fun sysErr(msg: String) = System.err.println(msg)

fun sysErr(ctx: Any, msg: String) = System.err.println("${ctx.javaClass.simpleName}: $msg")
