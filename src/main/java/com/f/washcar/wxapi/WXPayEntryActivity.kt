/*
 * Starts a WeChat Pay payment and receives WeChat's answer. to() copies the backend-signed order
 * into a PayReq and sends it through the WeChat SDK. WeChat then opens this activity, whose IWXAPI
 * hands the result to onResp. A paid result posts BaseEvent(11000) on EventBus. Both outcomes show
 * a toast and close the activity.
 */
package com.f.washcar.wxapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.f.washcar.base.BaseEvent
import com.f.washcar.bean.WxInfoBean
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat Pay: to() sends the pay request; WeChat answers by starting this activity, which posts
 * BaseEvent(11000) when paid and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    companion object {
        /**
         * Shared through the companion because WeChat, not to(), starts the activity, and onCreate
         * needs the same app id to build its API.
         */
        private var appId = ""

        /** data is the order the backend signed; type is the purchase kind (1 = free-wash uses). */
        fun to(context: Context, type: Int, data: WxInfoBean.DataBean) {
            appId = data.appid
            val req = PayReq()
            req.appId = data.appid
            req.partnerId = data.partnerid
            req.prepayId = data.prepayid
            req.packageValue = data.packageValue
            req.nonceStr = data.noncestr
            req.timeStamp = data.timestamp
            req.sign = data.sign
            WXAPIFactory.createWXAPI(context, data.appid).sendReq(req)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, appId)
        // handleIntent returns false when the intent carries no WeChat response, so the activity
        // closes without calling onResp.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the newest WeChat answer while the activity
        // stays open.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Only errCode 0 counts as paid; a null response or any other code, such as a cancel, goes
        // to the not-completed toast.
        if (resp?.errCode == 0) {
            EventBus.getDefault().post(BaseEvent(11000))
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show()
        }
        finish()
    }
}
