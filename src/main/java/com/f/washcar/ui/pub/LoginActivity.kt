/*
 * Login screen that checks the phone number plus either a password or an SMS code, then logs in,
 * loads the worker's profile by the returned id, caches it and opens MainActivity. selectMode
 * records which input is active and is set only through selectPwdMode and selectCodeMode.
 * loginMode is flipped by the role link and checked on submit. The call order is callLogin, then
 * callPersion from its callback, then caching and navigation. A second back press within 2000 ms
 * posts an event on the default EventBus.
 */
package com.f.washcar.ui.pub

import android.widget.TextView
import android.widget.Toast

import cn.sinata.xldutils.utils.Md5
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.visible

import com.f.washcar.R
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.local.BaseLoginActivity
import com.f.washcar.bean.LoginBean
import com.f.washcar.bean.PersionBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.netUtls.timeOver
import com.f.washcar.ui.main.MainActivity
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.PhoneCheckUtil

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseLoginActivity() {
    override fun tvInit(tv_code: TextView) {
    }

    override fun tvIniting(tv_code: TextView, time: String) {
    }

    override fun setContentView() {
        setContentView(R.layout.activity_login)
    }

    override fun initView() {
        showHeader(false)
        showTitle(false)
        // Password mode is the default, so selectMode is 1 before any tap. If it stayed 0, submit
        // would skip both field checks and callLogin would take its code branch.
        selectPwdMode()
    }

    override fun setOnclick() {
        tv_select_mode_pwd.clickDelay {
            selectPwdMode()
        }
        tv_select_mode_code.clickDelay {
            selectCodeMode()
        }

        // Checks run in this order: phone format, the active mode's field, then the role. The
        // first failure shows a toast and returns before any network call.
        rl_sure.clickDelay {
            if (!PhoneCheckUtil.phoneCheck(et_login_phone.getContent())) {
                toast("请输入正确的手机号")
                return@clickDelay
            }

            if (selectMode == 1) {
                if (et_login_pwd.getContent().isEmpty()) {
                    toast("请输入正确的密码")
                    return@clickDelay
                }
                // The password needs at least 6 characters: "12345" is rejected and "123456"
                // passes.
                if (et_login_pwd.getContent().length < 6) {
                    toast("请输入正确的密码")
                    return@clickDelay
                }
            }

            if (selectMode == 2) {
                // The code must be exactly 4 characters, so "123" and "12345" are both rejected.
                if (et_login_code.getContent().length != 4) {
                    toast("请输入正确的验证码")
                    return@clickDelay
                }
            }
            if (loginMode==1) {
                toast("账号错误")
                return@clickDelay
            }

            callLogin(selectMode)

        }

        tv_dc_login.clickDelay {
            // Toggles between 0 and 1, and the link text always names the other role.
            if (loginMode == 0) {
                loginMode = 1
                tv_dc_login.text = "服务人员登录>"
            } else {
                loginMode = 0
                tv_dc_login.text = "督查登录>"
            }
        }

        tv_forget_pwd.clickDelay {
            startActivity<ForgetPwdActivity>()
        }
        tv_login_get_code.clickDelay {
            if (!PhoneCheckUtil.phoneCheck(et_login_phone.getContent())) {
                toast("请输入正确的手机号")
                return@clickDelay
            }
            // The button is disabled while the countdown runs. It is enabled again only when the
            // timeOver callback reports time <= 0.
            tv_login_get_code.isEnabled = false
            timeOver { time ->
                tv_login_get_code.text = time.toString()
                if (time <= 0) {
                    tv_login_get_code.isEnabled = true
                    tv_login_get_code.text = "重新获取验证码"
                }
            }
            // The code request is sent as soon as the countdown starts, whatever its result.
            sendCode()
        }
    }

    // 0: service staff login, 1: supervisor login (rejected on submit)
    var loginMode = 0
    /**
     * Any selectMode other than 1 takes the code branch. The password is hashed with Md5 before
     * sending, while the code is sent as typed. Both branches parse a LoginBean and pass data.id
     * on to callPersion.
     */
    private fun callLogin(selectMode: Int) {
        if (selectMode == 1) {
            val map = getMapByAny()
            map["phone"] = et_login_phone.getContent()
            map["password"] = Md5.getMd5Value(et_login_pwd.getContent())
            callNet(Api.loginByPassword, map) { data ->
                val bean = gson.fromJson(data, LoginBean::class.java)
                callPersion(bean.data.id)
            }
        } else {
            val map = getMapByAny()
            map["phone"] = et_login_phone.getContent()
            map["code"] = et_login_code.getContent()
            callNet(Api.loginByCode, map) { data ->
                val bean = gson.fromJson(data, LoginBean::class.java)
                callPersion(bean.data.id)
            }
        }
    }

    // 1: password login, 2: SMS code login
    var selectMode = 0





    /**
     * i is the worker id from the login response. The profile is cached, then its id is stored as
     * a string user id, before MainActivity starts.
     */
    private fun callPersion(i: Int) {
        val map = getMapByAny()
        map.put("workerId", i)
        callNet(Api.queryWorkerInfoById, map) { res ->
            val bean = gson.fromJson(res, PersionBean::class.java)
            CacheKey.saveUserInfo(bean)
            CacheKey.saveUserId(bean.data.id.toString())
            startActivity<MainActivity>()


        }
    }

    internal fun sendCode() {
        val map = getMapByAny()
        map["phone"] = et_login_phone.getContent()
        map["type"] = 6
        callNet(Api.SmsCode, map) { data ->
            toast("发送成功")
        }
    }

    private fun selectCodeMode() {
        selectMode = 2
        tv_select_mode_pwd.textSize = 18f
        tv_select_mode_code.textSize = 24f
        ll_login_pwd.gone()
        ll_login_code.visible()
    }

    private fun selectPwdMode() {
        selectMode = 1
        tv_select_mode_pwd.textSize = 24f
        tv_select_mode_code.textSize = 18f
        ll_login_pwd.visible()
        ll_login_code.gone()
    }


    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast.
     */
    private var mBackAppTime: Long = 0

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // With a press at t, a press at t+1500 gives a difference of 1500, which is not above
        // 2000, so it posts the event. A press at t+2500 shows the toast again and resets the
        // timestamp.
        if (currentTimeMillis - mBackAppTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            mBackAppTime = currentTimeMillis
        } else {
            EventBus.getDefault().post(BaseEvent(10000))
        }
    }
}
