/*
 * Shows the user's QR code and saves it on request. The code's content is built from the cached
 * user id. Drawing waits until iv_ar is laid out so its width can size the bitmap, while the save
 * button builds the same content again and hands it to QRCodeUtil.
 */
package com.f.washcar.ui.mine

import cn.sinata.xldutils.utils.clickDelay

import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.QRCodeUtil
import com.scwang.smart.refresh.layout.util.SmartUtil

import kotlinx.android.synthetic.main.activity_mine_qr.*

/**
 * Describe：我的二维码
 */
class MineQrCodeActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_mine_qr)
    }

    override fun initView() {
        setTitleText("我的二维码")
        //按控件宽度生成二维码
        iv_ar.post {
            val s = "?XHXC=${CacheKey.userId}"
            val bitmap = QRCodeUtil.createQRCodeBitmap(s, SmartUtil.dp2px(iv_ar.width.toFloat()), SmartUtil.dp2px(iv_ar.width.toFloat()))
            iv_ar.setImageBitmap(bitmap)
        }
        tv_sure_login.clickDelay {
            // Must stay identical to the string drawn above so the saved code matches the one
            // shown.
            val s = "?XHXC=${CacheKey.userId}"
            QRCodeUtil.save(this, s)
        }

    }

    override fun setOnclick() {

    }

}
