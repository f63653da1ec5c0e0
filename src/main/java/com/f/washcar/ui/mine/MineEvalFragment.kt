/*
 * Gives its base list fragment everything it needs to load this worker's reviews: the endpoint,
 * the cached worker id as the request parameter, a page size and a parser for the reply.
 */
package com.f.washcar.ui.mine

import android.view.View

import com.f.washcar.adapter.MineEvalAdapter
import com.f.washcar.base.BaseRecyclerFragment
import com.f.washcar.bean.EvalBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.Cache.CacheKey

/**
 * description ：评价列表
 */
class MineEvalFragment : BaseRecyclerFragment<EvalBean.DataBean>(MineEvalAdapter()) {


    override fun pathUrl(): String {
        return Api.queryEvaluationByWorkId
    }

    override fun mapString(): HashMap<String, String>? {
        // No string parameters are sent; the request uses the object map below instead.
        return null
    }

    override fun mapObject(): HashMap<String, Any> {
        return getMapByAny().apply {
            put("workerId", CacheKey.userId)
        }
    }

    override fun setPageSize(pageSize: Int): Int {
        // Ignores the value passed in and always uses 20 rows per page.
        return 20
    }

    override fun getDatas(t: String): MutableList<EvalBean.DataBean> {
        // Parses the whole reply as EvalBean and returns only its data list.
        val evalBean = gson.fromJson<EvalBean>(t, EvalBean::class.java)
        return evalBean.data
    }

    override fun initView() {
    }

    override fun onItemClick(view: View, position: Int) {
    }


}
