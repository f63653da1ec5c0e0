/*
 * Binds each message row with its title, content turned from HTML into text by HtmlUtils, and send
 * time. Type 2 rows replace both texts and open BaseWebActivity on tap, while every other row gets
 * an empty click handler.
 */
package com.f.washcar.adapter

import android.view.View

import cn.sinata.xldutils.utils.clickDelay

import com.example.emanagercar.ui.base.BaseWebActivity
import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.bean.MsgBean
import com.f.washcar.utils.HtmlUtils

import kotlinx.android.synthetic.main.activity_msg_mine.view.*

class MineMsgAdapter : BaseRvAdapter<MsgBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: MsgBean.DataBean?) {
        if (holder == null) return
        holder?.itemView?.tv_title?.text = item!!.title
        holder?.itemView?.tv_content?.text = HtmlUtils.getTextFromHtml(item.content)
        // This branch overwrites the title and content set just above, so the HTML-to-text
        // conversion only shows for other types, and item.content goes to BaseWebActivity.to
        // unconverted.
        if (item.type == 2) {
            // System notices show their title as content and open the full content in a web page
            holder?.itemView?.tv_title?.text = "系统资讯"
            holder?.itemView?.tv_content?.text = item.title
            holder.itemView.clickDelay {
                BaseWebActivity.to(context, item.content, "系统资讯")
            }
        } else {
            // Every row gets a handler because rows are recycled, and without this a row that once
            // showed a type 2 message would still open that old page.
            holder.itemView.clickDelay {

            }
        }
        holder?.itemView?.tv_time?.text = item.sendtime
    }

    override fun getLayoutResId(viewType: Int): Int = R.layout.activity_msg_mine
}
