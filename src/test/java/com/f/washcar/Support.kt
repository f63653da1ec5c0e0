package com.f.washcar

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.f.washcar.bean.PersionBean
import com.f.washcar.utils.Cache.CacheKey
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.Stands
import java.util.concurrent.TimeUnit

/** Runs the main looper, its clock in step with real time, until cond holds (answers arrive from other threads). */
fun waitFor(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Advancing the looper clock by as much as the thread sleeps keeps delayed posts, such as
        // the Bluetooth scan timeout, close to real time.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
}

/** Lets answers that must change nothing arrive. */
fun settle() {
    // Sleeping first gives other threads time to post their answers; the single pass below then
    // runs them, since its condition holds at once.
    Thread.sleep(500)
    waitFor { true }
}

/** Lets the app's clock run on by the given seconds, a second at a time. */
fun passSeconds(seconds: Int) = repeat(seconds) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }

inline fun <reified T : Activity> launch(intent: Intent? = null): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get()

/** The next screen the activity started, launched as the app would. */
fun next(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen started")
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Every visible text on the view tree, one per line. */
fun texts(view: View): String = when {
    // A hidden view hides its whole subtree, whether it is INVISIBLE or GONE.
    view.visibility != View.VISIBLE -> ""
    view is TextView -> view.text.toString() + "\n"
    view is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
    else -> ""
}

fun texts(activity: Activity) = texts(activity.window.decorView)

/** Caches a seeded worker as a finished login does. */
fun loginAs(workerId: Int = 1) {
    val json = Stands.backend.call("app/workerInfo/queryWorkerInfoById", mapOf("workerId" to "$workerId"))
    CacheKey.saveUserInfo(Gson().fromJson(json, PersionBean::class.java))
    CacheKey.saveUserId("$workerId")
}
