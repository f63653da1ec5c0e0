/*
 * Shows a worker's earnings as an overall total plus a figure for today, this week or this month.
 * initView requests type 1 for the total, then selects type 2. Each tab click calls select, which
 * highlights the tab through allfalse and requests that period through callAllInfo. The shared
 * selected field records the latest period, so an older response cannot overwrite a newer one.
 */
package com.f.washcar.ui.mine

import android.widget.TextView
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.setDrawableBottom
import cn.sinata.xldutils.utils.setDrawableNull
import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.bean.EarningBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.Cache.CacheKey
import kotlinx.android.synthetic.main.activity_earning.*
import org.jetbrains.anko.startActivity

/**
 * 收益Activity
 */
class EarningActivity : MyBaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_earning)
    }

    override fun initView() {
        showHeader(false)
        showTitle(false)
        // Type 1 fills only the summary total and count, and is never one of the selectable tabs.
        callAllInfo(1) {
            val bean = gson.fromJson(it, EarningBean::class.java)
            tv_all_money.text = "${'\u00A5'} ${bean.data.money}"
            tv_bs.text = "共计${bean.data.bs}笔"
        }
        select(2)
    }

    override fun setOnclick() {
        iv_back_eran.clickDelay { onBackPressed() }
        tv_detail.clickDelay { startActivity<EarningDetailActivity>() }
        tv_today.clickDelay {
            select(2)
        }
        tv_week.clickDelay {
            select(3)
        }
        tv_month.clickDelay {
            select(4)
        }
    }

    /**
     * Holds the most recently requested period and stays 0 until the first select call.
     */
    var selected = 0

    //type :2,当日收入；3，当周；4，本月
    private fun select(type: Int) {
        // This is set before the request so the callback can compare against it. For example,
        // tapping week and then today sets selected to 2, and the late week reply (type 3) is
        // dropped.
        selected = type
        when (type) {
            2 -> {
                allfalse(tv_today)
            }
            3 -> {
                allfalse(tv_week)
            }
            4 -> {
                allfalse(tv_month)
            }
        }
        callAllInfo(type) {
            // An answer for a period no longer selected is dropped.
            if (type != selected) return@callAllInfo
            val bean = gson.fromJson(it, EarningBean::class.java)
            tv_money.text = "${'\u00A5'}${bean.data.money}"
            tv_money_num.text = "${bean.data.bs}笔"
        }
    }

    /**
     * All three tabs are cleared and dimmed first, so only tv ends up underlined and fully opaque.
     */
    private fun allfalse(tv: TextView) {
        tv_today.setDrawableNull()
        tv_week.setDrawableNull()
        tv_month.setDrawableNull()
        tv_today.alpha = 0.6f
        tv_week.alpha = 0.6f
        tv_month.alpha = 0.6f
        tv.setDrawableBottom(R.drawable.bg_bottom_4)
        tv.alpha = 1f
    }

    private fun callAllInfo(type: Int, action: (String) -> Unit) {
        val map = getMapByAny()
        map["workerId"] = CacheKey.userId
        map["type"] = type
        // The reply body is forced non-null, so a null reply throws instead of reaching action.
        callNet(this, Api.queryEarningsByType, map) { action(it!!) }
    }
}
