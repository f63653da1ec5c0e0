/*
 * Shows earnings detail for a date range. initView sets the range to yesterday through today in
 * yyyy.MM.dd, shows it in two labels and attaches the list fragment. The date pickers change only
 * the labels. Query copies the labels into the fragment and calls refresh. Totals arrive later as
 * an event with code 11021, whose msg is parsed as EarningDetailBean.
 */
package com.f.washcar.ui.mine

import cn.sinata.xldutils.utils.clickDelay
import com.f.washcar.R
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.bean.EarningDetailBean
import com.f.washcar.utils.DateUtil
import kotlinx.android.synthetic.main.activity_earning_detail.*
import java.util.Date

class EarningDetailActivity : MyBaseActivity() {
    /**
     * The fragment is lazy, so initView and the query handler share one instance.
     */
    val earningDetailFragment by lazy { EarningDetailFragment() }
    override fun setContentView() {
        setContentView(R.layout.activity_earning_detail)
    }

    override fun initView() {
        titleText = "收益明细"
        // 24*60*60*1000 = 86,400,000 ms, which is one day, so the default begin date is yesterday.
        earningDetailFragment.beginTime = DateUtil.getTime("yyyy.MM.dd", Date().time - 24 * 60 * 60 * 1000)
        earningDetailFragment.endTime = DateUtil.getTime("yyyy.MM.dd", Date().time)

        tv_start_time.text = earningDetailFragment.beginTime
        tv_end_time.text = earningDetailFragment.endTime

        addFragment(earningDetailFragment, R.id.rl_container)
    }

    override fun setOnclick() {
        tv_start_time.clickDelay {
            DialogUtil.getPubTimePicker(this@EarningDetailActivity) {
                // Only the label changes here, and the fragment sees the new date only after Query
                // is pressed.
                tv_start_time.text = DateUtil.getTime("yyyy.MM.dd", it.time)
            }
        }
        tv_end_time.clickDelay {
            DialogUtil.getPubTimePicker(this@EarningDetailActivity) {
                tv_end_time.text = DateUtil.getTime("yyyy.MM.dd", it.time)
            }
        }
        tv_query.clickDelay {
            earningDetailFragment.beginTime = tv_start_time.text.toString()
            earningDetailFragment.endTime = tv_end_time.text.toString()
            earningDetailFragment.refresh()
        }
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        // Events with any other code get only the base handling.
        if (event != null && event.code == 11021) {
            val bean = gson.fromJson(event.msg, EarningDetailBean::class.java)
            tv_earning_total.text = "¥${bean.data.totalPrice}"
            tv_bs.text = "${bean.data.bs}笔"
        }
    }
}
