package com.f.washcar.base

import android.util.Log
import android.webkit.JavascriptInterface

/**
 * Registered on web views as "HTMLOUT"; the page hands its HTML to processHTML once loaded.
 */
class InnerJsInterface {
    var html: String = ""

    @JavascriptInterface
    fun processHTML(html: String) {
        this.html = html
        Log.d("InnerJsInterface", html)
    }
}
