/*
 * Fills an earnings-detail row from a ListBean: a "brand | plate" title, the order number, the
 * creation time and a signed amount.
 */
package com.f.washcar.adapter

import android.view.View

import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.bean.EarningDetailBean
import kotlinx.android.synthetic.main.item_earning_detail.view.*

class EarningDetailAdater : BaseRvAdapter<EarningDetailBean.DataBean.ListBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: EarningDetailBean.DataBean.ListBean?) {
        holder?.let {
            it.itemView.tv_name.text = "${item!!.brand} | ${item.licenseplate}"
            it.itemView.tv_var_num.text = item.orderNum.toString()
            it.itemView.tv_time.text = item.createtime.toString()
            // Positive amounts get an explicit "+" prefix, so 12 shows with a leading plus. Zero
            // and negative amounts print their own text unchanged.
            if (item.actualPrice > 0) {
                it.itemView.tv_earning.text = "+" + item.actualPrice.toString()
            } else {
                it.itemView.tv_earning.text = item.actualPrice.toString()

            }

            // For type 3 the title becomes ffxcName and overrides the "brand | plate" text set
            // above, so this step must stay after that one.
            if (item.type==3){
                it.itemView.tv_name.text =item.ffxcName

            }
        }

    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_earning_detail
}
