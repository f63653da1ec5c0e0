// Stand-in for the Anko library: the Context helpers the app calls (startActivity, toast, dip).
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

/** Starts activity [T] with [params] as intent extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** [value] dp in pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
