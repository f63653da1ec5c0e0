// The start (README): runs the app under Robolectric against the backend and push stand-ins that
// stubserver.Stands starts on 127.0.0.1, from its launcher with the permissions granted, and follows
// its own navigation as a person would without typing, printing each screen and the texts it shows.
package stubstart

import android.Manifest
import android.app.Activity
import com.f.washcar.next
import com.f.washcar.passSeconds
import com.f.washcar.texts
import com.f.washcar.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Stands

@RunWith(Stands::class)
class AppStart {
    private fun show(title: String, text: String) = println("== $title\n" + text.trim().prependIndent("   | "))

    private fun show(screen: Activity) = show(screen.javaClass.simpleName, texts(screen))

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Backend stand-in: ${Stands.backend.baseUrl()}  push stand-in: 127.0.0.1:${Stands.push.port()}")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen: Activity = Robolectric.buildActivity(Activity::class.java.classLoader
            .loadClass(launcher!!.component!!.className).asSubclass(Activity::class.java), launcher).setup().get()
        show(screen)
        screen = next(screen)
        waitFor { texts(screen).contains("跳过") }
        show(screen)
        repeat(6) {
            passSeconds(1)
            println("   after ${it + 1} s: " + texts(screen).lines().first { line -> line.startsWith("跳过") })
        }
        screen = next(screen)
        val login = screen
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        show(login)
        show("privacy dialog over ${login.javaClass.simpleName}", texts(ShadowDialog.getLatestDialog().window!!.decorView))
        println("Demo worker: phone 13800000001, password 123456")
    }
}
