/*
 * Shows the user's message list by hosting a MineMsgFragment in the shared list layout, with a
 * right-hand title action that clears all messages. After the user confirms in a centered dialog,
 * it sends a delete request for the cached user id, and the request's callback shows a toast and
 * reloads the hosted fragment.
 */
package com.f.washcar.ui.mine

import android.widget.Toast

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.setDrawableLeft

import com.f.washcar.R
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.Cache.CacheKey

/**
 * Describe：消息列表
 */
class MineMsgActivity : MyBaseActivity() {
    /**
     * Kept as one lazy instance so the fragment added in initView is the same one the delete
     * callback refreshes.
     */
    val mineMsgFragment by lazy { MineMsgFragment() }

    override fun setContentView() {
        setContentView(R.layout.base_activity_list)
    }

    override fun initView() {
        setTitleText("消息")
        tv_Right.text = "清空"
        tv_Right.setDrawableLeft(R.mipmap.delete)
        //设置消息Frgment
        addFragment(mineMsgFragment, R.id.fl_container)
    }

    override fun setOnclick() {
        tv_Right.clickDelay {
            //提示是否要清空消息列表
            DialogUtil.getDelAndSureDialog(this, "确定", "取消",
                    "确定删除所有的消息吗？", false, {}
            ) {
                val map = getMapByAny()
                map["type"] = 2//清空该账号所有消息
                map["id"] = CacheKey.userId
                callNet(this, Api.deleteMyNews, map) {
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                    mineMsgFragment.refresh()
                }
            }.showCenter(window.decorView)
        }
    }


}
