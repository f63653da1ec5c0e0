package com.f.washcar.adapter

import android.view.View

import com.clj.fastble.data.BleDevice
import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_blue_ed.view.*

class DeviceTedAdapter : BaseRvAdapter<BleDevice>() {
    // item must not be null; the !! throws if it is.
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: BleDevice?) {
        holder?.let {
            it.itemView.tv_name.text = item!!.name
            // show the MAC address when the device has no name
            if (item.name.isNullOrEmpty()) {
                // A null or empty name falls back to the MAC address.
                it.itemView.tv_name.text = item.mac
            }
        }
    }

    override fun getLayoutResId(viewType: Int) = R.layout.item_blue_ed
}
