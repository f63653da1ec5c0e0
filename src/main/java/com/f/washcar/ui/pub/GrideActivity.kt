/*
 * Shows advertising images as a guide screen and then routes to LoginActivity when the cached
 * userId is empty, or to MainActivity otherwise. onCreate fetches the images and passes their img
 * URLs, in data order, to initGuide. initEnd starts a 6000 countdown, and the isTo flag set by
 * toNext keeps that countdown from navigating a second time.
 */
package com.f.washcar.ui.pub

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

import com.example.emanagercar.ui.base.BaseWebActivity
import com.f.washcar.base.local.BaseGrideActivity
import com.f.washcar.bean.GrideBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.netUtls.timeOver
import com.f.washcar.ui.main.MainActivity
import com.f.washcar.utils.Cache.CacheKey

import org.jetbrains.anko.startActivity

class GrideActivity : BaseGrideActivity() {

    var bean: GrideBean? = null
    override fun setOnclick() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val map = getMapByAny()
        callNet(Api.queryAdvertisingImg, map) {
            // Stored in the field so clickNum can later index the same data list.
            val bean = gson.fromJson(it, GrideBean::class.java)
            this@GrideActivity.bean = bean
            val list = mutableListOf<String>()
            bean.data.forEach { item ->
                list.add(item.img)
            }
            initGuide(list)
        }

    }

    var handler = Handler(Looper.getMainLooper())

    var timer: CountDownTimer? = null
    override fun initEnd() {
        super.initEnd()
        timer = timeOver(6000) {
            // Navigates only when the countdown hits exactly 0 and toNext has not already left the
            // screen.
            if (it == 0 && !isTo) {
                if (CacheKey.userId.isEmpty()) {
                    startActivity<LoginActivity>()
                } else {
                    startActivity<MainActivity>()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()

        // Calling onFinish after cancel runs the timer's finishing callback at once instead of
        // waiting.
        time?.let {
            it.cancel()
            it.onFinish()
        }
    }

    override fun clickNum(num: Int) {
        // Does nothing if the ad request has not returned yet. Otherwise it relies on num matching
        // the order of the list given to initGuide.
        bean?.let {
            BaseWebActivity.to(this@GrideActivity, it.data[num].content, it.data[num].name)
        }
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every pending callback and message on this handler while paused.
        handler.removeCallbacksAndMessages(null)
    }

    var isTo = false
    override fun toNext() {
        time?.let {
            it.cancel()
            it.onFinish()
        }
        isTo = true
        if (CacheKey.userId.isEmpty()) {
            startActivity<LoginActivity>()
        } else {
            startActivity<MainActivity>()
        }
    }
}
