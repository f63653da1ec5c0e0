/*
 * Shows a fixed row of stars, lit or grey by grade; the item is never read, since binding depends
 * only on the row position.
 */
package com.f.washcar.adapter

import android.view.View

import com.f.washcar.R
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.BaseViewHolder
import com.f.washcar.bean.UserInfoBean

import kotlinx.android.synthetic.main.item_star.view.*

class StarAdapter : BaseRvAdapter<UserInfoBean>() {

    // At 0 or below no star is lit, and at 5 or above all are.
    var grade = 0

    // Always five stars; the first `grade` of them are lit
    override fun getDataItemCount(): Int = 5

    override fun onBindItem(holder: BaseViewHolder?, view: View?, item: UserInfoBean?) {
        // Positions are 0-based, so with grade 3 positions 0–2 pass (1, 2, 3 ≤ 3) and positions 3
        // and 4 show grey.
        if (holder!!.adapterPosition + 1 <= grade) {
            holder.itemView.tv_star.setImageResource(R.mipmap.icon_star)
        } else {
            holder.itemView.tv_star.setImageResource(R.mipmap.star_gray_qian)

        }
    }


    override fun getLayoutResId(viewType: Int): Int = R.layout.item_star
}
