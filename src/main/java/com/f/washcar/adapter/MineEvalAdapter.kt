/*
 * Binds each evaluation row as a horizontal star strip, a three-column image grid, the text and
 * its creation time. Every bind creates new layout managers and new inner adapters for both nested
 * lists, so no adapter from an earlier item bound to this recycled row is reused.
 */
package com.f.washcar.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.bean.EvalBean

import android.view.View

import kotlinx.android.synthetic.main.activity_eval_mine.view.*

class MineEvalAdapter : BaseRvAdapter<EvalBean.DataBean>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: EvalBean.DataBean?) {
        if (holder == null) return
        holder?.itemView?.recycler_view?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = StarAdapter()
        holder?.itemView?.recycler_view?.adapter = adapter
        // The grade is set before notifying, so every star row rebinds against the new value.
        adapter.grade = item!!.grade
        adapter.notifyDataSetChanged()

        holder?.itemView?.recycler_view_img?.layoutManager =
                GridLayoutManager(context, 3)
        val mAdapter = ImgEvalAdapter()
        holder?.itemView?.recycler_view_img?.adapter = mAdapter
        // Image URLs are stored comma-separated; blank entries are skipped
        val split = item!!.img.trim().split(",")
        val mList = ArrayList<String>()
        for (n in split) {
            if (n.trim().isNotEmpty()) {
                // The entry is added as it was split, not trimmed, so "a.jpg, b.jpg" adds " b.jpg"
                // with its leading space.
                mList.add(n)
            }
        }
        mAdapter.data.addAll(mList)
        mAdapter.notifyDataSetChanged()

        holder?.itemView?.tv_content?.text = item.content
        holder?.itemView?.tv_time?.text = item.createtime
    }


    override fun getLayoutResId(viewType: Int): Int = R.layout.activity_eval_mine
}
