/*
 * Lists the cached user's free car-wash usage log. The base list fragment is given the endpoint, a
 * map holding only uid, and a parser. Rows do nothing when tapped.
 */
package com.f.washcar.ui.mine

import android.view.View

import com.f.washcar.adapter.FreeWashHistoryAdapter
import com.f.washcar.base.BaseRecyclerFragment
import com.f.washcar.bean.WashHistoryBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.Cache.CacheKey

import java.util.HashMap

class FreeWashHistoryFragment : BaseRecyclerFragment<WashHistoryBean.DataBean>(FreeWashHistoryAdapter()) {

    override fun initView() {
    }

    override fun onItemClick(view: View, position: Int) {
    }

    override fun pathUrl(): String {
        return Api.queryFreeWashCarLog
    }

    override fun mapString(): HashMap<String, String>? {
        return null
    }

    override fun mapObject(): HashMap<String, Any>? {
        return getMapByAny().apply {
            // This endpoint takes the user id under the key uid, where the earnings query uses
            // workerId.
            put("uid",CacheKey.userId)
        }
    }

    override fun getDatas(t: String): MutableList<WashHistoryBean.DataBean> {
        // Here data is itself the row list, with no nested list field.
        return gson.fromJson(t, WashHistoryBean::class.java).data
    }
}
