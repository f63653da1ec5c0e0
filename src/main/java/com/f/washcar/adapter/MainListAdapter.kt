/*
 * Binds each order in the list to one item_main_list row, showing start, end, time and status
 * exactly as the order holds them, and joining the car details into a single summary line.
 */
package com.f.washcar.adapter

import android.view.View

import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.bean.OrderListBean

import kotlinx.android.synthetic.main.item_main_list.view.*

class MainListAdapter : BaseRvAdapter<OrderListBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: OrderListBean.DataBean?) {
        // Because item is asserted non-null here, a null item throws before any view is set, so
        // the later safe calls on item never see null; e.g. brand A, plate B1, colour white, type
        // SUV shows "A | B1 | white | SUV".
        holder?.itemView?.tv_car_info?.text =
                item!!.brand +
                        " | " +
                        item.licenseplate +
                        " | " +
                        item.color +
                        " | " +
                        item.type

        holder?.itemView?.tv_start?.text = item?.position
        holder?.itemView?.tv_end?.text = item?.address
        holder?.itemView?.tv_time?.text = item?.jdTime
        holder?.itemView?.tv_statue?.text = item?.status


    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_main_list

}
