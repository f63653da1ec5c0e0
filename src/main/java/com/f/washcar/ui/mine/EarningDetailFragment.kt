/*
 * Shows the current worker's earnings for a time range as a recycler list. The base fragment is
 * given the endpoint, an object-valued parameter map (workerId, beginTime, endTime) and a parser
 * for the response. Tapping a row opens OrderActivity for that entry.
 */
package com.f.washcar.ui.mine

import android.view.View

import com.f.washcar.adapter.EarningDetailAdater
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.BaseRecyclerFragment
import com.f.washcar.bean.EarningDetailBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.ui.main.OrderActivity
import com.f.washcar.utils.Cache.CacheKey

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class EarningDetailFragment : BaseRecyclerFragment<EarningDetailBean.DataBean.ListBean>(EarningDetailAdater()) {
    /**
     * Both bounds start empty and are read each time mapObject builds the map, so new values reach
     * only requests built after they are set.
     */
    var beginTime = ""
    var endTime = ""
    override fun initView() {
    }

    override fun pathUrl(): String {
        return Api.queryEarningsByTime
    }

    override fun mapString(): HashMap<String, String>? {
        return null
    }

    override fun mapObject(): HashMap<String, Any>? {
        return getMapByAny().apply {
            put("workerId", CacheKey.userId)
            put("beginTime", beginTime)
            put("endTime", endTime)
        }
    }

    override fun getDatas(t: String): MutableList<EarningDetailBean.DataBean.ListBean> {
        // Pass the raw response on to event subscribers
        EventBus.getDefault().post(BaseEvent(t,11021))
        // The rows sit two levels down in the response, under data and then list.
        return gson.fromJson(t, EarningDetailBean::class.java).data.list
    }

    override fun onItemClick(view: View, position: Int) {
        // The cast relies on the EarningDetailAdater passed to the base constructor.
        val data: EarningDetailBean.DataBean.ListBean = (adapter as EarningDetailAdater).data[position]
        // Type 3 entries do not open an order
        if (data.type == 3) {
            return
        }
        // The entry's id is sent as the "orderId" extra, and context!! throws if the fragment is
        // no longer attached.
        AnkoInternals.internalStartActivity(context!!, OrderActivity::class.java, arrayOf("orderId" to data.id))
    }
}
