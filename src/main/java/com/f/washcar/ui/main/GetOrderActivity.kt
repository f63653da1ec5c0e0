/*
 * Dialog-style alert for a new order. The order arrives as a JSON string in the "data" extra, is
 * parsed into NewOrderBean, and its car and address fields fill the layout. While the dialog stays
 * open, a main-thread Handler replays a sound every minute because callinfo reposts itself.
 * onDestroy clears the handler, which ends that loop.
 */
package com.f.washcar.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import cn.sinata.xldutils.activitys.DialogActivity
import cn.sinata.xldutils.utils.clickDelay
import com.f.washcar.R
import com.f.washcar.base.MyApplication
import com.f.washcar.bean.NewOrderBean
import com.f.washcar.utils.AudioRecoderUtils
import com.f.washcar.utils.Cache.CacheKey
import com.google.gson.Gson

/**
 *收到新订单提示
 */
class GetOrderActivity : DialogActivity() {
    /**
     * Parsed once, on first access in onCreate, from the JSON string in the "data" extra.
     */
    val newOrderBean by lazy { Gson().fromJson(intent.getStringExtra("data"), NewOrderBean::class.java) }
    override fun initView() {

    }

    override fun setContentLayout(): Int {
        return R.layout.activity_get_order
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tv_content).text =
            "${newOrderBean!!.brand} | ${newOrderBean.licenseplate} | ${newOrderBean.color} | ${newOrderBean.carType}"
        findViewById<TextView>(R.id.tv_start_address).text = newOrderBean.position
        findViewById<TextView>(R.id.tv_end_address).text = newOrderBean.address
        findViewById<TextView>(R.id.tv_time).text = newOrderBean.createtime

        findViewById<TextView>(R.id.tv_ok).clickDelay {
            onBackPressed()
        }

        if (hintHandler==null){
            hintHandler = Handler(Looper.getMainLooper())
        }
        // 1000*60 = 60000 ms, so the first sound plays one minute after the dialog opens, not at
        // once.
        hintHandler!!.postDelayed({callinfo()},1000*60)
    }
    var hintHandler:Handler ?= null
    fun callinfo(){
        var  recoderUtils =  AudioRecoderUtils()
        recoderUtils.startplayMusic(MyApplication.appContext, CacheKey.getVideo(11) )
        if (hintHandler==null){
            hintHandler = Handler(Looper.getMainLooper())
        }
        // Reposting from inside the callback keeps the sound repeating every 60000 ms until
        // onDestroy removes the pending callback.
        hintHandler!!.postDelayed({callinfo()},1000*60)
    }

    override fun onDestroy() {
        super.onDestroy()
        hintHandler?.let {
            it.removeCallbacksAndMessages(null)
            hintHandler = null
        }
    }

    fun showOrder(data: String?) {
        startActivity(Intent(this, GetOrderActivity::class.java).apply {
            putExtra("data", data)
        })
    }
}
