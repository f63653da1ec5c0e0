/*
 * Changes the logged-in user's login password by SMS verification, using the phone number from the
 * cached user info. Tapping the code button sends an SMS request, shows a masked copy of the phone
 * number and starts a countdown that keeps the button disabled until it ends. The confirm button
 * checks the code and password locally, then posts the phone, code and MD5 of the password to the
 * reset endpoint and leaves the screen on success.
 */
package com.f.washcar.ui.mine

import android.widget.TextView
import android.widget.Toast

import cn.sinata.xldutils.utils.Md5
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent

import com.f.washcar.R
import com.f.washcar.base.local.BaseLoginActivity
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.netUtls.timeOver
import com.f.washcar.utils.Cache.CacheKey

import kotlinx.android.synthetic.main.activity_change_login_pwd.*

class ChangeLoginPwdActivity : BaseLoginActivity() {
    // Read from the cache once, when the activity is created; both requests below take the phone
    // number from this object.
    var userBean = CacheKey.userInfo
    override fun setContentView() {
        setContentView(R.layout.activity_change_login_pwd)
    }

    override fun initView() {
        titleText = "修改登录密码"
        tv_hint.text = ""
        tv_tip_code.text = "获取验证码"
    }

    internal fun sendCode() {
        val mapByAny = getMapByAny()
        mapByAny["phone"] = userBean.data.phone
        mapByAny["type"] = 2
        callNet(this, Api.SmsCode, mapByAny) {
            Toast.makeText(this@ChangeLoginPwdActivity, "发送成功", Toast.LENGTH_SHORT).show()

        }
    }

    override fun setOnclick() {
        iv_eye.clickDelay {
            showEye(iv_eye, et_login_pwd)
        }
        tv_tip_code.clickDelay {
            sendCode()
            // The button stays disabled until the countdown reaches zero. The masking below needs
            // a phone of at least seven characters: an 11-digit number keeps its first three and
            // last four digits.
            tv_tip_code.isEnabled = false
            // show the bound phone number with its middle digits masked
            tv_hint.text= "短信验证码已发送至绑定手机号" + userBean.data.phone.substring(0, 3) + "****" + userBean.data.phone.substring(7, userBean.data.phone.length)
            // The callback's value is shown as the seconds left; at zero or below the button is
            // re-enabled with retry text.
            timeOver {
                tv_tip_code.text = it.toString() + "秒后重新获取"
                if (it <= 0){
                    tv_tip_code.isEnabled = true
                    tv_tip_code.text = "重新获取验证码"
                }
            }
        }
        tv_sure_login.clickDelay {
            // The code is checked before the password, and it must be exactly 4 characters long.
            if (getContent(et_login_code).length != 4){
                Toast.makeText(this@ChangeLoginPwdActivity, "请输入正确的验证码", Toast.LENGTH_SHORT).show()
            }else if(getContent(et_login_pwd).length == 0 || getContent(et_login_pwd).length < 6){
                Toast.makeText(this@ChangeLoginPwdActivity, "请输入正确的密码", Toast.LENGTH_SHORT).show()
            }else{
                val mapByAny = getMapByAny()
                mapByAny["phone"] = userBean.data.phone
                mapByAny["code"] = getContent(et_login_code)
                // Only the MD5 digest of the password is sent, never the typed text.
                mapByAny["password"] = Md5.getMd5Value(getContent(et_login_pwd))
                callNet(this@ChangeLoginPwdActivity, Api.resetPassword, mapByAny){
                    onBackPressed()
                }
            }
        }
    }

    // Left empty, so this screen's countdown text comes only from the timeOver callback above.
    override fun tvIniting(tv_code: TextView, time: String) {
    }

    override fun tvInit(tv_code: TextView) {
    }
}
