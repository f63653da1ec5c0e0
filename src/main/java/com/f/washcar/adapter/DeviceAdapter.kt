/*
 * Binds each BLE device's name into the item_device row layout. Only the name text view is
 * written.
 */
package com.f.washcar.adapter

import android.view.View

import com.clj.fastble.data.BleDevice
import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_device.view.*

class DeviceAdapter : BaseRvAdapter<BleDevice>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: BleDevice?) {
       // item must be non-null whenever a holder is present, or the !! throws.
       holder?.let { it.itemView.tv_name.text=item!!.name }
    }

    override fun getLayoutResId(viewType: Int): Int =R.layout.item_device
}
