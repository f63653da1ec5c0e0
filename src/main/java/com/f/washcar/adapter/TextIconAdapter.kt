/*
 * Lists error options as selectable labels, drawing the one at selectPosition green with white
 * text and the rest grey; getErrorId returns the id of that same option. Changing selectPosition
 * only changes what is drawn once the rows are rebound.
 */
package com.f.washcar.adapter

import android.view.View

import cn.sinata.xldutils.utils.textColor

import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.bean.OptionErrorBean

import kotlinx.android.synthetic.main.item_text_icon.view.*

class TextIconAdapter : BaseRvAdapter<OptionErrorBean.DataBean>() {
    // Starts at the first row, and data must hold an item at this index whenever getErrorId is
    // called.
    var selectPosition = 0
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: OptionErrorBean.DataBean?) {
        if (holder == null) return
        holder?.itemView?.tv_name?.text = item!!.description
        if (selectPosition == holder?.adapterPosition) {
            holder?.itemView?.tv_name?.setBackgroundResource(R.drawable.bg_buttom_green)
            holder.itemView.tv_name.textColor(context, R.color.white)
        } else {
            holder?.itemView?.tv_name?.setBackgroundResource(R.drawable.bg_buttom_gray_error)
            holder.itemView.tv_name.textColor(context, R.color.main_gray_error)
        }
    }

    fun getErrorId(): String {
        // The id is returned as text, e.g. an id of 7 comes back as "7".
        return data[selectPosition].id.toString()
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.item_text_icon
}
