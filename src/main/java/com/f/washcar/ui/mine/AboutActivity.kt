/*
 * Builds the about screen, where each row opens something on tap. Three rows call the same
 * agreement endpoint, differing only in the numeric "type" sent (3, 2 or 1). Each parses the reply
 * into AgreementBean and opens its content in a web page with a fixed title. The fourth row opens
 * account deletion. The text is fetched again on every tap.
 */
package com.f.washcar.ui.mine

import cn.sinata.xldutils.utils.clickDelay
import com.example.emanagercar.ui.base.BaseWebActivity
import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.bean.AgreementBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import kotlinx.android.synthetic.main.activity_about.*
import org.jetbrains.anko.startActivity

class AboutActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.activity_about)
    }

    override fun initView() {
        setTitleText("关于")
    }

    override fun setOnclick() {
        ll_ys.clickDelay {
            // Type 3 pairs with the privacy-policy title; the reply string is parsed with gson and
            // only data.content is passed on.
            callNet(Api.queryShowAndAgreement, getMapByAny().apply {
                put(
                    "type",
                    3
                )
            }) {
                val data = gson.fromJson(it, AgreementBean::class.java)
                BaseWebActivity.to(
                    this, data.data.content, "隐私政策"
                )
            }
        }
        ll_yh.clickDelay {
            // Type 2 pairs with the user-agreement title.
            callNet(Api.queryShowAndAgreement, getMapByAny().apply {
                put(
                    "type",
                    2
                )
            }) {
                val data = gson.fromJson(it, AgreementBean::class.java)
                BaseWebActivity.to(
                    this, data.data.content, "用户协议"
                )
            }
        }
        ll_gy.clickDelay {
            callNet(Api.queryShowAndAgreement, getMapByAny().apply {
                put(
                    "type",
                    1
                )
            }) {
                val data = gson.fromJson(it, AgreementBean::class.java)
                // Only this call passes a fourth argument, "1".
                BaseWebActivity.to(
                    this, data.data.content, "关于我们","1"
                )
            }
        }
        ll_zx.clickDelay {
            // This opens straight away, with no network call.
            startActivity<DelAcountActivity>()
        }
    }
}
