/*
 * Reuses the login layout as a password-reset screen: initView shows the code row, hides the
 * forgot-password link and relabels the password field and submit button. The get-code button
 * checks the phone, disables itself and asks the SMS endpoint for a code. The timeOver callback
 * then writes the remaining count into that button and re-enables it at zero. Submit checks the
 * phone, a password of at least 6 characters and a 4-character code. It then posts the phone, the
 * code and the password's MD5 hash to the reset endpoint, and closes the screen on success.
 */
package com.f.washcar.ui.pub

import cn.sinata.xldutils.utils.Md5
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.getContent
import cn.sinata.xldutils.utils.visible

import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.netUtls.timeOver
import com.f.washcar.utils.PhoneCheckUtil

import kotlinx.android.synthetic.main.activity_forget.*

import org.jetbrains.anko.toast

class ForgetPwdActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_forget)
    }

    override fun initView() {
        setTitleText("")
        setBottomShow(false)
        ll_login_code.visible()
        tv_forget_pwd.gone()
        et_login_pwd.hint = "请输入新密码"
        tv_sure_login.text = "确认修改"
    }

    override fun setOnclick() {
        tv_login_get_code.clickDelay {
            if (!PhoneCheckUtil.phoneCheck(et_login_phone.getContent())) {
                toast("请输入正确的手机号")
                return@clickDelay
            }
            // Disabled before the request so repeated taps cannot fire several code requests; only
            // the countdown reaching zero turns it back on.
            tv_login_get_code.isEnabled = false
            sendCode()
        }
        tv_sure_login.clickDelay {
            if (!PhoneCheckUtil.phoneCheck(et_login_phone.getContent())) {
                toast("请输入正确的手机号")
                return@clickDelay
            }
            // Any password shorter than 6 characters is rejected, including an empty one.
            if (et_login_pwd.getContent().isEmpty() ||
                et_login_pwd.getContent().length < 6
            ) {
                toast("请输入正确的密码")
                return@clickDelay
            }
            // Only the length is checked here: the code must be exactly 4 characters, for example
            // "1234" passes and "12345" fails.
            if (et_login_code.getContent().length != 4) {
                toast("请输入正确的验证码")
                return@clickDelay
            }
            val map = getMapByAny()
            map["phone"] = et_login_phone.getContent()
            map["code"] = et_login_code.getContent()
            // The server receives the MD5 digest of the new password, never the typed text.
            map["password"] = Md5.getMd5Value(et_login_pwd.getContent())
            callNet(Api.resetPassword, map) {
                // Runs only in the success callback, returning to the previous screen after the
                // reset.
                onBackPressed()
            }
        }
    }


    private fun sendCode() {
        val map = getMapByAny()
        map["phone"] = et_login_phone.getContent()
        map["type"] = 2
        callNet(Api.SmsCode, map) {
            toast("发送成功")
            // Each tick shows the remaining value on the button; at zero or below it restores the
            // enabled state and the retry label.
            timeOver { time ->
                tv_login_get_code.text = "$time"
                if (time <= 0) {
                    tv_login_get_code.isEnabled = true
                    tv_login_get_code.text = "重新获取验证码"
                }
            }

        }
    }
}
