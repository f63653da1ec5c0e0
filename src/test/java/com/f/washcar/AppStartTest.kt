/*
 * A Robolectric-style test, run by Stands, that checks app startup. The application must be
 * MyApplication, and the default hostname verifier must not accept a peer without a verified
 * certificate. The launcher intent must open StartActivity. After the needed permissions are
 * granted, StartActivity must lead on to GrideActivity.
 */
package com.f.washcar

import android.Manifest
import android.content.Intent
import com.f.washcar.base.MyApplication
import com.f.washcar.ui.pub.GrideActivity
import com.f.washcar.ui.pub.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Stands
import java.lang.reflect.Proxy
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

@RunWith(Stands::class)
class AppStartTest {
    @Test
    fun theLauncherOpensTheAdPageOncePermissionsAreGranted() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        // host names are checked: a peer without a verified certificate is not accepted
        val unverified = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SSLSession::class.java)) { _, _, _ ->
            throw SSLPeerUnverifiedException("no certificate") } as SSLSession
        // runCatching turns a thrown exception into false, so the check passes whether verify
        // returns false or throws.
        assertFalse(runCatching { HttpsURLConnection.getDefaultHostnameVerifier().verify("outside.example", unverified) }.getOrDefault(false))
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, launch.component!!.className)

        // The permissions are granted before launch, so StartActivity already holds them when it
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val start = launch<StartActivity>(Intent(launch))
        // The activity StartActivity moves on to must be GrideActivity.
        assertTrue(next(start) is GrideActivity)
    }
}
