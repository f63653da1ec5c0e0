/*
 * Shows a worker's orders in a recycler list and decides which screen opens when an order is
 * tapped. The base class requests queryOrderByWorkerId with the map from mapObject (the cached
 * user id plus `type`) and turns each response into items through getDatas. onItemClick routes by
 * status and timestamps: an in-service order with no start time opens ServeringActivity in mode 1,
 * a started, unfinished one still inside its booked minutes opens it in mode 2, and every other
 * case opens OrderActivity.
 */
package com.f.washcar.ui.main

import android.view.View

import com.f.washcar.adapter.MainListAdapter
import com.f.washcar.base.BaseRecyclerFragment
import com.f.washcar.bean.OrderListBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.DateUtil

import org.jetbrains.anko.startActivity

class MainListFragment : BaseRecyclerFragment<OrderListBean.DataBean>(MainListAdapter()) {

    /**
     * Sent as the "type" parameter of every list request; stays 0 unless a caller sets it.
     */
    var type = 0
    override fun mapString(): HashMap<String, String>? =null
    override fun initView() {
    }

    override fun pathUrl() = Api.queryOrderByWorkerId

    override fun mapObject(): HashMap<String, Any>? {
        return getMapByAny().apply {
            put("workerId",CacheKey.userId)
            put("type",type)
        }
    }

    override fun getDatas(t: String): MutableList<OrderListBean.DataBean> {
        // The list comes from the parsed bean's data field.
        return gson.fromJson<OrderListBean>(t, OrderListBean::class.java)!!.data
    }

    override fun onItemClick(view: View, position: Int) {
        val bean= (adapter as MainListAdapter).data[position]
        if(bean.status=="服务中"){
            //跳转开始，结束服务界面
           if(bean.eStartTime.isNullOrEmpty()){
               toServering(1,bean.id)
           }else{
               if(bean.eEndTime.isNullOrEmpty()){
                   // Elapsed milliseconds since service start; e.g. totalMinutes 30 gives a
                   // 1,800,000 ms limit, so a start 31 minutes ago (1,860,000 ms) opens
                   // OrderActivity.
                   val diff=System.currentTimeMillis()-DateUtil.dateToStamp("yyyy-MM-dd HH:mm:ss",bean.eStartTime)
                   // past the booked service time: open the order details instead
                   if((diff)>60*1000*bean.totalMinutes.toLong()){
                       // "statue" carries the tapped list position, not an order status.
                       context!!.startActivity<OrderActivity>("orderId" to bean.id,"statue" to position)
                   }else
                       toServering(2,bean.id)
               }else{
                   context!!.startActivity<OrderActivity>("orderId" to bean.id,"statue" to position)
               }
           }
        }else{
            context!!.startActivity<OrderActivity>("orderId" to bean.id,"statue" to position)
        }
    }

    /**
     * The type argument becomes the activity's mode: 1 when the service hasn't started, 2 while it
     * is running.
     */
    private fun toServering(type:Int,id:Int){
        context!!.startActivity<ServeringActivity>("orderId" to id,"type" to type)
    }

}
