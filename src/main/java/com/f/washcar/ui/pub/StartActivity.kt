/*
 * Startup screen with no click handlers. Once the base class reports that permissions are granted,
 * it calls callys and opens GrideActivity, and it hides both header and title.
 */
package com.f.washcar.ui.pub

import com.f.washcar.R
import com.f.washcar.base.local.BaseStartActivity
import com.f.washcar.netUtls.getMapByAny

import org.jetbrains.anko.startActivity

class StartActivity : BaseStartActivity() {
    override fun PermissionsSuccess() {
        callys()
        startActivity<GrideActivity>()
    }

    private fun callys() {
        getMapByAny()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_start)
    }

    override fun initView() {
        showHeader(false)
        showTitle(false)
    }

    override fun setOnclick() {
    }
}
