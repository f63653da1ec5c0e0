/*
 * Acts as the app-wide hub for a worker client: at startup it sets HTTPS defaults, push, a socket
 * connection and crash reporting, then keeps two repeating main-thread loops running. The activity
 * list, filled and emptied by the lifecycle callbacks, lets the once-a-minute service-area check
 * and the socket message handler act on the most recently created live screen. Each socket connect
 * starts a 15-second heartbeat that also uploads the position. When no message has arrived for
 * over 90 seconds, the heartbeat asks the client to check its state. Incoming messages refresh the
 * shared timestamp currentTime, which the heartbeat reads.
 */
package com.f.washcar.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import cn.jpush.android.api.JPushInterface
import cn.sinata.rxnetty.NettyClient
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.xldutils.BaseApplication
import cn.sinata.xldutils.utils.sysErr

import com.amap.api.location.AMapLocation
import com.amap.api.track.AMapTrackClient
import com.f.washcar.bean.HeartBean
import com.f.washcar.bean.WorkerHintBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.ui.main.GetHintActivity
import com.f.washcar.ui.main.GetOrderActivity
import com.f.washcar.utils.AudioRecoderUtils
import com.f.washcar.utils.BlueUtil
import com.f.washcar.utils.Cache.CacheKey
import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.xuexiang.xui.XUI

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import org.json.JSONObject

/**
 * Registers itself as its own lifecycle observer in onCreate, so these callbacks keep activities
 * in creation order.
 */
class MyApplication : BaseApplication(), Application.ActivityLifecycleCallbacks {
    override fun onActivityDestroyed(activity: Activity) {
        // Dropping destroyed activities keeps the last list entry a live screen for callHint and
        // the NEWORDER branch.
        activities.remove(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Appends in creation order, so the end of the list is treated as the current screen even
        // if an older one is resumed later.
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    lateinit var aMapTrackClient: AMapTrackClient
    var isDebug = false
    var heartHandler: Handler? = null
    var hintHandler: Handler? = null
    /**
     * Time of the last accepted socket message; sendHeart compares against it to detect more than
     * 90 seconds of silence.
     */
    public var currentTime: Long = System.currentTimeMillis()
    companion object {
        private const val TAG = "MyApplication"
        var appContext: MyApplication? = null
        var testHeartNum: Int = 0 //调试用心跳次数计数器
        fun getInstance(): MyApplication? {
            if (appContext == null) {
                appContext = MyApplication()
            }
            return appContext
        }

        var aMapLocation: AMapLocation? = null
        // Without a known location, returns a placeholder at (-1, -1)
        fun getLocation(): AMapLocation {
            if (aMapLocation == null) {
                val location = AMapLocation("")
                location.latitude = -1.0
                location.longitude = -1.0
                return location
            }
            return aMapLocation!!
        }

        // Checked by the socket listener; while false, messages are dropped before currentTime is
        // refreshed.
        var isLogin: Boolean = true
    }

    public override fun onCreate() {
        super.onCreate()
        // Set first so the static appContext is ready before any callback that plays audio through
        // it can fire.
        appContext = this
        // Runs before the network setup below, so later HttpsURLConnection use picks up the
        // replaced default socket factory and hostname verifier.
        handleSSLHandshake()
        XUI.init(this)
        registerActivityLifecycleCallbacks(this)
        initJpush()
        // Only registers listeners; the heartbeat starts on the connect callback, not here.
        initSocket()
        // Runs the service-area check now, then reschedules it every 60 seconds, even while no
        // user is cached.
        callHint()
        BlueUtil.initBlue {
        }

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }

    private fun initJpush() {
        //打开调试模式
        JPushInterface.setDebugMode(true)
        //初始化极光推送
        JPushInterface.init(this)
    }

    fun loginEnd() {
        val response = CacheKey.userInfo
        if (response.data != null) {
            // Binds this device to the push alias built from the user id, which is also passed as
            // the sequence number.
            JPushInterface.setAlias(this, response.data.id, response.data.id.toString())
        }
    }

    fun  callHint() {
        val map = getMapByAny()
        // Without a cached user id the request is skipped, but the 60-second reschedule below
        // still happens.
        if (CacheKey.userId.length > 0) {
            map["workerId"] = CacheKey.userId
            callNet( this@MyApplication, Api.judgeWorkerInServiceArea, map) {
              val bean= Gson().fromJson(it, WorkerHintBean::class.java)
                // The response can arrive after every screen is closed; with no activity there is
                // nothing to show a hint on.
                if (activities.size == 0) {
                    return@callNet
                }
                val isFinish = activities[activities.size-1]
                if (!bean.data.isInServiceArea) {
                    if (isFinish is GetHintActivity) {
                        // On the hint screen itself, the sound is played instead of calling
                        // showHint again.
                        AudioRecoderUtils().startplayMusic(appContext, CacheKey.getVideo(15))
                    } else {
                        // Over the new-order dialog (not a MyBaseActivity) the hint waits for the next check.
                        (isFinish as? MyBaseActivity)?.showHint()
                    }
                }
            }
        }
        if (hintHandler == null) {
            // Bound to the main looper so the repeated check and its UI work run on the main
            // thread.
            hintHandler = Handler(Looper.getMainLooper())
        }
        hintHandler?.postDelayed({
            callHint()
        }, 60 * 1000)
    }

    //上传下位置
    private fun  startLocation() {
        // Latitude -1.0 is the placeholder from getLocation, so no position is sent until a real
        // fix is stored in aMapLocation.
        if (CacheKey.userId.length != 0 && getLocation().latitude != -1.0) {
            var map = getMapByAny()
            map["workerId"] = CacheKey.userId
            map["lon"] = getLocation().longitude
            map["lat"] = getLocation().latitude
            callNet( this@MyApplication, Api.updatePosition, map) {
                sysErr(
                    this@MyApplication,"发送位置信息成功 lat = ${getLocation().latitude} lng${getLocation().longitude}"
                )
            }
        }
    }
    private fun initSocket() {
        NettyClient.getInstance()
            .init( this@MyApplication,
                System.getProperty("washcar.pushHost", "push.server.example"),
                Integer.getInteger("washcar.pushPort", 8888), true
            )
        NettyClient.getInstance().addOnMessageListener(object : OnMessageListener {
            override fun onMessageReceived(message: String?) {
                try {
                    // Logged before the login check, so ignored messages still appear in the log.
                    Log.e("socket_message_by", message)
                    if (!isLogin) {
                        return
                    }
                    // Refreshed for every message received while logged in, whatever its method or
                    // code, so any traffic counts as a sign of life for sendHeart.
                    currentTime = System.currentTimeMillis()
                    lateinit var method: String
                    lateinit var dataStr: String
                    var code = -1
                    // A message that is not a JSON object throws here and is caught below; method
                    // is read before the hop to the main thread.
                    val json = JSONObject(message)
                    method = json.optString("method")
                    val handler = Handler(Looper.getMainLooper())
                    // Activity and UI work run on the main looper; exceptions inside this block
                    // are thrown later and are not covered by the surrounding try.
                    handler.post(){
                        dataStr = json.optString("data")
                        // A missing code becomes -1 and lands in the error branch; only code 200
                        // is dispatched by method.
                        code = json.optInt("code",-1)
                        if (code == 200) {
                            // A method not listed here, even with code 200, does nothing.
                            when (method) {
                                //收到工单
                                "NEWORDER" -> {
                                    if (activities.size == 0) {
                                        return@post
                                    }
                                    val isFinish = activities[activities.size-1]
                                    // The sound plays before the screen is chosen, so every new
                                    // order is announced whichever branch follows.
                                    AudioRecoderUtils().startplayMusic(
                                        appContext,
                                        CacheKey.getVideo(11)
                                    )
                                    if (isFinish is GetOrderActivity) {
                                        // An open order screen receives the payload directly
                                        // rather than having another instance started on top.
                                        isFinish.showOrder(dataStr)
                                    } else {
                                        // Any other screen, also the service-area hint, opens the new-order dialog.
                                        isFinish.startActivity(Intent(isFinish, GetOrderActivity::class.java).putExtra("data", dataStr))
                                    }
                                }
                                "NEWER" -> {
                                    AudioRecoderUtils().startplayMusic(appContext, CacheKey.getVideo(13))
                                }
                                "CANCELORDER" -> {
                                    AudioRecoderUtils().startplayMusic(appContext, CacheKey.getVideo(12))
                                }
                            }
                        } else {
                            // For example, a message with code 500 logs "socket return code
                            // ===500", and one without a code logs "===-1".
                            sysErr(
                                this@MyApplication, "socket return code ===$code"
                            )
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        NettyClient.getInstance().setOnConnectListener {
            sendHeart()
        }
    }

    private fun sendHeart() {
        if (heartHandler == null) {
            // Created once on the main looper; the same handler carries every rescheduled
            // heartbeat.
            heartHandler = Handler(mainLooper)
        }
        // With no user id nothing is sent, but the 15-second repost below keeps the loop alive
        // until a user is cached.
        if (CacheKey.userId != "") {
            Log.i(TAG, "sendHeart: userId === ${CacheKey.userId}")
            val bean = HeartBean()
            bean.data = HeartBean.DataBean()
            val json = Gson().toJson(bean)
            NettyClient.getInstance().sendMessage(json)
            testHeartNum++
            startLocation()

            // While a user id is set, clearing pending posts before adding the next one keeps a
            // repeated connect callback from leaving two heartbeats queued.
            heartHandler!!.removeCallbacksAndMessages(null)

            // Example: a last message at 100 s and now 195 s give num 95, which is over 90, so
            // currentTime resets and the connection is checked; at 180 s num is 80 and nothing
            // happens.
            val num = (System.currentTimeMillis() - currentTime) / 1000
            if (num > 90) {
                currentTime = System.currentTimeMillis()
                NettyClient.getInstance().checkNettyState()
            }
        }
        heartHandler!!.postDelayed(
            {
                sendHeart()
            }, (15 * 1000).toLong()
        )
    }

//<editor-fold dep="2" desc="https 证书与主机名交给系统默认校验">
    fun handleSSLHandshake() {
        // Any exception in this setup is swallowed, so startup continues even if it fails partway.
        try {
            // init with a null KeyStore loads the platform's default trust anchors, and the first
            // manager is used as the X509 one.
            val systemTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }.trustManagers[0] as X509TrustManager
            val systemVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            // Each callback forwards to the platform manager, so a chain it rejects throws here
            // too.
            val systemTrustManagers: Array<TrustManager> = arrayOf(object : X509TrustManager {
                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return systemTrust.acceptedIssuers
                }

                override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {
                    systemTrust.checkClientTrusted(certs, authType)
                }

                override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {
                    systemTrust.checkServerTrusted(certs, authType)
                }
            })

            val sc = SSLContext.getInstance("TLS")
            // No key managers are passed, so no client certificate is offered.
            sc.init(null, systemTrustManagers, SecureRandom())
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
            HttpsURLConnection.setDefaultHostnameVerifier(object : HostnameVerifier {
                override fun verify(hostname: String?, session: SSLSession?): Boolean {
                    // Delegates to the verifier that was the default before this replacement,
                    // captured above.
                    return systemVerifier.verify(hostname, session)
                }
            })
        } catch (ignored: Exception) {
        }
    }

    //</editor-fold>

    override fun setSharedPreferencesName(): String? {
        // The preferences file is named after TAG, so renaming TAG changes which stored
        // preferences are read.
        return TAG
    }

    /**
     * Though declared last, it is initialized in the constructor, before onCreate registers the
     * callbacks that fill it.
     */
    val activities: MutableList<Activity> = ArrayList()
}
