/*
 * Shows one wash-history record per row, with its start and end times and a label saying how the
 * wash was opened.
 */
package com.f.washcar.adapter

import android.view.View

import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.bean.WashHistoryBean
import kotlinx.android.synthetic.main.item_free_wash_history.view.*

class FreeWashHistoryAdapter : BaseRvAdapter<WashHistoryBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: WashHistoryBean.DataBean?) {
        holder?.let {
            it.itemView.tv_start_time.text = item!!.starttime
            it.itemView.tv_end_time.text = item.endtime
            // Type 1 shows "免费开启". Every other type value, including unexpected ones, shows
            // "付费开启".
            it.itemView.tv_statue.text=if (item.type==1){
                "免费开启"
            }else{
                "付费开启"
            }
        }



    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_free_wash_history
}
