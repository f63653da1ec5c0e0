/*
 * Shows, in a WebView, either a web address or an HTML fragment passed in its launch intent. The
 * companion's to() packs url, title and an optional hint into extras, and the lazy properties read
 * them back when initView first touches them. initView sets the title, calls setWebview and shows
 * the bottom hint if one was given. setWebview configures the WebView and registers the HTMLOUT
 * bridge and both clients before loading anything, so the first page already gets the loading
 * overlay and the HTML hand-off. onDestroy then stops and destroys the same WebView.
 */
package com.example.emanagercar.ui.base

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.utils.Utils

import com.f.washcar.R
import com.f.washcar.base.InnerJsInterface
import com.f.washcar.base.MyBaseActivity

class BaseWebActivity : MyBaseActivity() {
    var state = 0
    /**
     * The !! throws if the activity is started without any extras bundle; both to() overloads
     * always attach one.
     */
    val url by lazy { intent.extras!!.getString("url") }
    val title by lazy { intent.extras!!.getString("title") }
    /**
     * Only the four-argument to() stores this key, so a launch through the three-argument one
     * reads null here and the bottom hint stays hidden.
     */
    val hint by lazy { intent.extras!!.getString("hint") }

    override fun setContentView() {
        setContentView(R.layout.activity_webview)
    }

    override fun setOnclick() {

    }

    override fun initView() {
        setTitleText(title)
        setWebview()
        // Only the hint view's visibility changes here; its text comes from the layout, not from
        // this extra.
        if (!hint.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_hint_bottom).visibility = View.VISIBLE
        }
    }

    private fun setWebview() {
        val settings = findViewById<WebView>(R.id.webView).settings
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.defaultTextEncodingName = "utf-8"
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.builtInZoomControls = true
        settings.useWideViewPort = false
        settings.setSupportZoom(false)
        settings.supportMultipleWindows()

        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.allowFileAccess = true

        settings.setNeedInitialFocus(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        /**设置和图片相关的属性*/
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        /**设置和 js 交互的权限*/


        findViewById<WebView>(R.id.webView).setScrollContainer(false)
        findViewById<WebView>(R.id.webView).setScrollbarFadingEnabled(false)
        findViewById<WebView>(R.id.webView)
            .setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        // The bridge is registered before any load, so the processHTML call made in onPageFinished
        // finds HTMLOUT on the first page as well.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(
            InnerJsInterface(),
            "HTMLOUT"
        )
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Each title the page reports is passed to Activity.setTitle, after initView has
                // set the title from the extra.
                setTitle(title)
            }
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // This runs for every finished page, including same-host links loaded inline, so
            // HTMLOUT receives the HTML of each of them.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hand the loaded page's HTML to the HTMLOUT interface
                findViewById<WebView>(R.id.webView).loadUrl(
                    "javascript:HTMLOUT.processHTML(document.documentElement.outerHTML);"
                )
                // isDestroy comes from the base activity; once it is set, the loading layout is no
                // longer touched.
                if (isDestroy) return
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE


            }


            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The overlay is shown at each page start and hidden again in onPageFinished, so
                // it covers every navigation.
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Utils.systemErr(url)
                if (!TextUtils.isEmpty(url)) {
                    // A link to another site opens in the browser, away from this page's HTMLOUT bridge
                    if (Uri.parse(url).host == Uri.parse(this@BaseWebActivity.url!!).host) findViewById<WebView>(R.id.webView).loadUrl(url)
                    else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                // Returning true for every link, even an empty one, means the WebView never
                // navigates on its own; only the branches above decide where a link goes.
                return true

            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?,
            ): WebResourceResponse? {
                // Every request goes through the default handling unchanged.
                return super.shouldInterceptRequest(view, request)
            }

        }

        if (url.isNullOrEmpty()) return
        // Anything starting with http, including https, is loaded as an address. Any other text is
        // treated as page content.
        if (url!!.startsWith("http")) {
            findViewById<WebView>(R.id.webView).loadUrl(url)
        } else {
            // A non-address string becomes the body of a generated page. For example, the text
            // Hello is loaded as the fixed head with the viewport and image-width styles, followed
            // by a body containing Hello. With a null base URL, relative links in the fragment
            // have no site to resolve against.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,
                "<html><head>" +
                        "<meta name=\"viewport\" content=\"width=device-width, " +
                        "initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />" +
                        "<style>img{max-width:100% !important;height:auto !important;}</style>" +
                        "<style>body{max-width:100% !important;}</style>" +
                        "</head>" +
                        "<body>$url",
                "text/html", "utf-8", null)
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<WebView>(R.id.webView) != null) {
            // Loading is stopped and child views are removed before destroy() releases the
            // WebView.
            findViewById<WebView>(R.id.webView).stopLoading()
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        }
    }

    protected fun resetTitle(): Boolean {
        return true
    }


    // Adds a viewport meta tag and stretches all images and videos to full width
    var scriptStr = "var meta = document.createElement('meta'); " +
            "meta.setAttribute('picture', 'viewport');" +
            "meta.setAttribute('video', 'viewport'); " +
            "meta.setAttribute('content', 'width=device-width, " +
            "initial-scale=1.0, minimum-scale=1, maximum-scale=1, user-scalable=no'); " +
            "document.getElementsByTagName('head')[0].appendChild(meta); " +
            "(function picture()" +
            " {var tempArr = document.getElementsByTagName('img');" +
            "for (let index = 0; index < tempArr.length; index++) " +
            "{var element = tempArr[index];element.style.width = '100%';}})()" +
            ";" +
            "(function video() {var tempArr = document.getElementsByTagName('video');" +
            "for (let index = 0; index < tempArr.length; index++)" +
            " {var element = tempArr[index];element.style.width = '100%';}})();"


        companion object {
            /**
             * Launches without a hint, so the bottom hint view is not made visible.
             */
            fun to(context: Context, url: String?, title: String?) {
                val bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("title", title)
                val intent = Intent(context, BaseWebActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }

            /**
             * Same launch as the overload above, but it also stores the hint, which makes initView
             * reveal tv_hint_bottom when the hint is non-empty.
             */
            fun to(context: Context, url: String?, title: String?, hint: String) {
                val bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("title", title)
                bundle.putString("hint", hint)
                val intent = Intent(context, BaseWebActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
    }
}
