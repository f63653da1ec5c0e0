/*
 * Shows a web page or an HTML fragment passed in by the caller inside a WebView, with a title bar
 * and an optional bottom hint. The static to() overloads put the extras into the launch Intent,
 * and the lazy properties read them back. initView sets the title and then calls setWebview, which
 * configures the view, attaches clients and the HTMLOUT bridge, and then starts the load. The page
 * clients show and hide the loading layout, send the finished page's HTML to the bridge, and
 * decide where each link opens.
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

class VideoActivity : MyBaseActivity() {

    companion object {
        /**
         * Stores url and title under the keys "url" and "title", which the lazy properties below
         * read back; null values are stored as given.
         */
        fun to(context: Context, url: String?, title: String?) {
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", title)
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Same as the overload above, plus a "hint" extra; initView shows tv_hint_bottom only when
         * this hint is non-empty.
         */
        fun to(context: Context, url: String?, title: String?, hint: String) {
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", title)
            bundle.putString("hint", hint)
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Needs the activity to be started with extras, as both to() overloads do; without them the !!
     * throws on first access.
     */
    val url: String? by lazy {
        intent.extras!!.getString("url")
    }

    val title: String? by lazy {
        intent.extras!!.getString("title")
    }

    val hint: String? by lazy {
        intent.extras!!.getString("hint")
    }

    override fun setContentView() {
        setContentView(R.layout.activity_webview)
    }

    /**
     * The title from the extras is set first. setWebview then starts the load, so the page title
     * that arrives later in onReceivedTitle replaces it.
     */
    override fun initView() {
        setTitleText(title)
        setWebview()
         if(!hint.isNullOrEmpty()){
             findViewById<TextView>(R.id.tv_hint_bottom).visibility = View.VISIBLE
         }
    }

    protected fun resetTitle() :Boolean{
            return true
    }

    var state = 0

    // 设置 viewport，并让页面中的图片和视频宽度铺满
    var scriptStr: String = "var meta = document.createElement('meta'); meta.setAttribute('picture', 'viewport');meta.setAttribute('video', 'viewport'); meta.setAttribute('content', 'width=device-width, initial-scale=1.0, minimum-scale=1, maximum-scale=1, user-scalable=no'); document.getElementsByTagName('head')[0].appendChild(meta); (function picture() {var tempArr = document.getElementsByTagName('img');for (let index = 0; index < tempArr.length; index++) {var element = tempArr[index];element.style.width = '100%';}})();(function video() {var tempArr = document.getElementsByTagName('video');for (let index = 0; index < tempArr.length; index++) {var element = tempArr[index];element.style.width = '100%';}})();"

    private fun setWebview() {
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //设置缓存
        // 设置文本的显示编码
        webSettings.defaultTextEncodingName = "utf-8"
        //使用宽视口，并以概览模式加载页面
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        /**
         * 设置内置的缩放控件。若为false，则该WebView不可缩放
         */
        webSettings.builtInZoomControls = true
        /**
         * 不使用宽视口
         */
        webSettings.useWideViewPort = false
        // Zoom support is off, so the page cannot be zoomed even though builtInZoomControls is
        // true. useWideViewPort ends up false because this later assignment replaces the earlier
        // true.
        webSettings.setSupportZoom(false) //不支持缩放

        webSettings.supportMultipleWindows() //仅读取多窗口支持状态
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //优先使用缓存
        webSettings.allowFileAccess = true //设置可以访问文件
        webSettings.setNeedInitialFocus(true) //当webview调用requestFocus时为webview设置节点
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.loadsImagesAutomatically = true //支持自动加载图片
        webSettings.javaScriptEnabled = true  //支持js交互
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).isScrollContainer = false
        findViewById<WebView>(R.id.webView).isScrollbarFadingEnabled = false
        findViewById<WebView>(R.id.webView).scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // Exposes InnerJsInterface to page scripts as the global object HTMLOUT. It is added
        // before any load starts, so onPageFinished can call HTMLOUT.processHTML.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(InnerJsInterface(), "HTMLOUT")

        // Passes each title the page reports to setTitle.
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                setTitle(title)
            }
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Runs script in the page that hands the full document HTML to HTMLOUT.processHTML.
            // The loading layout is hidden only if the activity is not yet destroyed.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<WebView>(R.id.webView).loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML);")
                if (isDestroy) {
                    return
                }
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
            }

            // Shows the loading layout for every navigation; onPageFinished hides it again.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Utils.systemErr(url)
                if (!TextUtils.isEmpty(url)) {
                    // 链接到其他网站时交给浏览器打开，不在带 HTMLOUT 接口的页面里加载
                    if (Uri.parse(url).host == Uri.parse(this@VideoActivity.url!!).host) findViewById<WebView>(R.id.webView).loadUrl(url)
                    else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                return true
            }


            // Defers to the default, so no request is changed or replaced.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }


        }
        //以 http 开头时按网址加载，否则当作 HTML 内容加载
        if (url.isNullOrEmpty()) return
        // Any value starting with "http", https included, loads as an address. Otherwise the text
        // becomes the body of a generated page with a null base URL, a viewport meta tag and
        // styles that limit images to full width. For example, "<p>hi</p>" is shown as that
        // paragraph.
        if (url!!.startsWith("http")) findViewById<WebView>(R.id.webView).loadUrl(url)
        else findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null,
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>$url",
            "text/html",
            "utf-8",
            null
        )
    }

    /**
     * Stops loading, removes child views and destroys the WebView so it does not outlive the
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<WebView>(R.id.webView) != null) {
            findViewById<WebView>(R.id.webView).stopLoading()
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        }
    }

    override fun setOnclick() {}
}
