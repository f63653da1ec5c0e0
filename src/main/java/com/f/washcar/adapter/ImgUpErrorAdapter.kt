/*
 * Lists uploaded image URLs and, while there are fewer than six, appends one extra cell showing
 * the photo_update image. onBindItem picks the extra cell by position, and getDataItemCount
 * decides whether it exists.
 */
package com.f.washcar.adapter

import android.view.View

import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.utils.glide.GlideUtil
import kotlinx.android.synthetic.main.item_eval_img.view.*

class ImgUpErrorAdapter : BaseRvAdapter<String>() {
    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: String?) {
        holder?.let {
            // the extra last cell is the "add photo" button
            if (data.size == it.adapterPosition) {
                it.itemView.iv_img.setImageResource(R.mipmap.photo_update)
            } else {
                GlideUtil.load(context, item, it.itemView.iv_img, 1)

            }
        }

    }

    // At six or more images no extra cell is added, so no position reaches data.size. Below six,
    // the count is one more than the base count.
    override fun getDataItemCount(): Int {
        if (data.size >= 6) {
            return data.size
        } else {
            return super.getDataItemCount() + 1

        }
    }

    // Joins the image URLs with commas, so [a, b] gives "a,b". The extra cell is not part of data
    // and never appears here.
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
