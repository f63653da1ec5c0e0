// Stand-in for the XUI library: XUI.init, which keeps the application context for its utilities.
package com.xuexiang.xui

import android.app.Application

object XUI {
    internal var app: Application? = null

    @JvmStatic
    fun init(application: Application) {
        app = application
    }
}
