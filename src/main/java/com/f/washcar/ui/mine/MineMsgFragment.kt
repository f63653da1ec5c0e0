/*
 * Loads the current worker's messages through BaseRecyclerFragment by supplying three things: the
 * endpoint, a parameter map with the cached user id as workerId, and a parser. The parser reads
 * the response JSON as MsgBean and hands its data list to MineMsgAdapter.
 */
package com.f.washcar.ui.mine

import android.view.View

import com.f.washcar.adapter.MineMsgAdapter
import com.f.washcar.base.BaseRecyclerFragment
import com.f.washcar.bean.MsgBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.Cache.CacheKey

/**
 * 消息列表界面
 */
class MineMsgFragment : BaseRecyclerFragment<MsgBean.DataBean>(MineMsgAdapter()) {
    override fun onItemClick(view: View, position: Int) {

    }


    override fun initView() {
    }

    override fun mapObject(): kotlin.collections.HashMap<String, Any> {
        val map = getMapByAny()
        map["workerId"] = CacheKey.userId
        return map
    }

    override fun mapString(): kotlin.collections.HashMap<String, String>? {
        return null
    }

    override fun getDatas(t: String): kotlin.collections.List<MsgBean.DataBean> {
        return gson.fromJson<MsgBean>(t, MsgBean::class.java).data
    }

    override fun pathUrl(): String {
        return Api.queryMyNewsByWorkerId
    }
}
