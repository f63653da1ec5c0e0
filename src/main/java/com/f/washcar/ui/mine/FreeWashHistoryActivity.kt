/*
 * Shows the free-wash usage history, titled 使用记录, by placing one FreeWashHistoryFragment into
 * fl_container of the shared list layout.
 */
package com.f.washcar.ui.mine

import com.f.washcar.R
import com.f.washcar.base.MyBaseActivity

class FreeWashHistoryActivity : MyBaseActivity() {
    override fun setContentView() {
        setContentView(R.layout.base_activity_list)
    }
    /**
     * The fragment is created on first access, which is the addFragment call in initView.
     */
    private val freeWashHistoryFragment:FreeWashHistoryFragment by lazy {
        FreeWashHistoryFragment()
    }
    override fun initView() {
        setTitleText("使用记录")
        addFragment(freeWashHistoryFragment, R.id.fl_container)
    }

    override fun setOnclick() {
    }
}
