/*
 * Does the same job as the evaluation image list, but loads each image with mode 5 instead of 1. A
 * tap opens HeadActivity with all URLs comma-joined, the tapped position and a "delete" flag of
 * "1".
 */
package com.f.washcar.adapter

import android.view.View

import cn.sinata.xldutils.utils.clickDelay

import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.base.local.ImageListActivity.HeadActivity
import com.f.washcar.utils.glide.GlideUtil
import kotlinx.android.synthetic.main.item_eval_img.view.*

import org.jetbrains.anko.startActivity

class ImgEvalCarAdapter : BaseRvAdapter<String>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: String?) {

        GlideUtil.load(context, item, holder?.itemView?.iv_img, 5)
        // The position is taken when the tap happens, so "index" points at the image the user
        // touched.
        holder?.itemView?.iv_img?.clickDelay {
            // The viewer opens at the tapped image.
            context.startActivity<HeadActivity>("data" to getAll(), "index" to holder!!.adapterPosition, "delete" to "1")
        }
    }

    /**
     * Builds the comma-separated string sent as "data", for example [x, y] becomes "x,y".
     */
    fun getAll(): String {
        var str = ""
        data.forEach {
            if (it == data.first()) {
                str = it
            } else {
                str += "," + it
            }

        }

        return str

    }


    override fun getLayoutResId(viewType: Int): Int = R.layout.item_eval_img
}
