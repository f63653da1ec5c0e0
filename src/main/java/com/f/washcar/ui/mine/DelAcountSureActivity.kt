/*
 * Lets the signed-in worker close the account: one button texts a code to the cached phone, and
 * the other opens a confirm dialog. The dialog's first callback checks the code and posts the
 * worker id, phone and code to the cancellation endpoint, then opens the login screen.
 */
package com.f.washcar.ui.mine

import android.widget.Toast

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent

import com.f.washcar.R
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.ui.pub.LoginActivity
import com.f.washcar.utils.Cache.CacheKey

import kotlinx.android.synthetic.main.activity_del_acount_activity.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DelAcountSureActivity : MyBaseActivity(){
    override fun setContentView() {
        setContentView(R.layout.activity_del_acount_activity)
    }

    override fun initView() {
        setTitleText("注销账户")
    }

    override fun setOnclick() {
        tv_sure_login.clickDelay{
            var dialog=DialogUtil.getDelAndSureDialog(this,"我再想想","确认注销","您正在注销当前账户！",false, {
                // Only a code of exactly four characters goes on; otherwise a toast is shown and
                // the labelled return leaves just this callback, so no request is made.
                if (et_login_code.getContent().length!=4){
                    Toast.makeText(this,"请输入正确的验证码",Toast.LENGTH_SHORT).show()
                    return@getDelAndSureDialog
                }
                var map=getMapByAny()
                map["workerId"]=CacheKey.userId
                map["phone"]=CacheKey.userInfo.data.phone
                map["code"]=et_login_code.getContent()
                callNet(Api.cancellation,map){
                    // Runs only from callNet's completion block; this screen is not finished here.
                    startActivity<LoginActivity>()
                }
            },{})
            dialog.showCenter(window.decorView)
        }
        tv_login_get_code.clickDelay {
            var map=getMapByAny()
            map["phone"]=CacheKey.userInfo.data.phone
            map["type"]=7
            callNet(Api.SmsCode,map){
 toast("发送成功")
            }
        }
    }
}
