/*
 * Shows the account-deletion warning text and asks for a choice. The sure button opens a centered
 * dialog whose first callback opens DelAcountSureActivity and whose second does nothing. The other
 * button goes back.
 */
package com.f.washcar.ui.mine

import cn.sinata.xldutils.utils.clickDelay

import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.base.DialogUtil

import kotlinx.android.synthetic.main.activity_del_count.*

import org.jetbrains.anko.startActivity

/**
 * 注销账户
 */
class DelAcountActivity : MyBaseActivity() {

    var hint = "您账号的个人信息(包括但不限于订单信息、个人资   料、头像、钱包余额、钱包记录等)都将无法找回。\n" +
            "注销后您将无法再使用当前账号登录本平台。注销账户是不可恢复的操作。"

    override fun setContentView() {
        setContentView(R.layout.activity_del_count)
    }

    override fun initView() {
        callAgree()
    }

    private fun callAgree() {
        tv_content.text = hint
    }

    override fun setOnclick() {
        tv_sure.clickDelay {
            // Nothing is deleted here; this screen only moves on to DelAcountSureActivity.
            val delAndSureDialog = DialogUtil.getDelAndSureDialog(
                this,
                "我再想想", "确认注销", "您正在注销当前账户！", false,
                {
                    startActivity<DelAcountSureActivity>()
                },{

                })
            delAndSureDialog.showCenter(window.decorView)
        }
        tv_none.clickDelay {
            onBackPressed()
        }
    }


}
