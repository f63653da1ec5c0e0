/*
 * Dialog-style screen with the activity_get_hint layout; its only wired control, tv_ok, closes it
 * through onBackPressed.
 */
package com.f.washcar.ui.main

import android.os.Bundle
import android.widget.TextView
import cn.sinata.xldutils.activitys.DialogActivity
import cn.sinata.xldutils.utils.clickDelay
import com.f.washcar.R

/**
 * initView is left empty; all setup happens in onCreate.
 */
class GetHintActivity: DialogActivity(){
    override fun initView() {

    }

    override fun setContentLayout(): Int {
        return R.layout.activity_get_hint
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_ok).clickDelay {
            onBackPressed()
        }
    }

}
