package com.f.washcar

import android.Manifest
import android.content.Intent
import com.f.washcar.base.MyApplication
import com.f.washcar.ui.pub.GrideActivity
import com.f.washcar.ui.pub.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Stands

@RunWith(Stands::class)
class AppStartTest {
    @Test
    fun theLauncherOpensTheAdPageOncePermissionsAreGranted() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, launch.component!!.className)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val start = launch<StartActivity>(Intent(launch))
        assertTrue(next(start) is GrideActivity)
    }
}
