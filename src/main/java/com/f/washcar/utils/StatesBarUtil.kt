package com.f.washcar.utils

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity

object StatesBarUtil {

    /**
     * Lays the screen out under a transparent status bar with white status-bar text.
     */
    fun fullScreenLightMode(activity: FragmentActivity?) {
        fullScreen(activity, false)
    }

    /**
     * Lays the screen out under a transparent status bar with dark status-bar text.
     */
    fun fullScreenDarkMode(activity: FragmentActivity?) {
        fullScreen(activity, true)
    }

    private fun fullScreen(activity: FragmentActivity?, darkText: Boolean) {
        val window = activity?.window ?: return
        // The translucent flag draws its own tint, so it has to be off for statusBarColor to take
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN puts content under the status bar. STABLE keeps the insets the same
        // when the bars hide.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Dark status-bar text exists only from API 23. Below that it stays white.
        if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }
}
