/*
 * Hosts the review list fragment inside the shared list layout, under the title set in initView;
 * the fragment is created lazily the first time it is used.
 */
package com.f.washcar.ui.mine

import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity

class MineEvalActivity : MyBaseActivity() {

    val mineEvalFragment by lazy { MineEvalFragment() }

    override fun setContentView() {
        setContentView(R.layout.base_activity_list)
    }

    override fun initView() {
        setTitleText("我的评价")
        addFragment(mineEvalFragment, R.id.fl_container)
    }


    override fun setOnclick() {
    }

}
