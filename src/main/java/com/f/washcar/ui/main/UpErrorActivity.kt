/*
 * Runs the screen for reporting a problem with an order. It fetches reason options into a 4-column
 * grid and collects photos into a 3-column grid. Photos are added through getPath and removed when
 * an 11023 event gives their index. On submit, text and at least one photo are required before
 * savePhone runs. Its result list is joined into one comma string for the report call, and success
 * posts event 11024 and shows a dialog that closes the screen.
 */
package com.f.washcar.ui.main

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.getContent

import com.f.washcar.R
import com.f.washcar.adapter.ImgUpErrorAdapter
import com.f.washcar.adapter.TextIconAdapter
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.local.BasePhotoActivity
import com.f.washcar.base.local.ImageListActivity.HeadActivity
import com.f.washcar.bean.OptionErrorBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class UpErrorActivity : BasePhotoActivity() {

    /**
     * If the extra is absent, orderId is -1 and orderNo is null, and both are still sent in the
     * report.
     */
    val orderId by lazy { intent.getIntExtra("orderId", -1) }
    val orderNo by lazy { intent.getStringExtra("orderNo") }
    val imgUpErrorAdapter by lazy { ImgUpErrorAdapter() }
    val iconAdapter by lazy { TextIconAdapter() }
    /**
     * Each path is appended and the whole grid redrawn; the six-photo cap is checked in the click
     * handler before the camera opens, not here.
     */
    override fun getPath(path: String) {
        imgUpErrorAdapter.getData().add(path)
        imgUpErrorAdapter.notifyDataSetChanged()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_up_error)
    }

    override fun initView() {
        setTitleText("上报异常")
        findViewById<RecyclerView>(R.id.recycler_view_phone).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler_view_phone).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.recycler_view_error).setLayoutManager(
                GridLayoutManager(
                        this,
                        4
                ))
        findViewById<RecyclerView>(R.id.recycler_view_error).setAdapter(iconAdapter)
        findViewById<RecyclerView>(R.id.recycler_view_phone).setLayoutManager(
                GridLayoutManager(
                        this,
                        3
                ))
        findViewById<RecyclerView>(R.id.recycler_view_phone).setAdapter(imgUpErrorAdapter)
        // Reason options load asynchronously, so the reason grid stays empty until the response
        // arrives.
        callinfo()
    }

    private fun callinfo() {
        val map = getMapByAny()
        map["type"] = 2
        callNet(Api.queryOptionsByType, map) {
            val bean = gson.fromJson(it, OptionErrorBean::class.java)
            // Options are appended rather than replaced, so calling callinfo again would list them
            // twice.
            iconAdapter.data.addAll(bean.data)
            iconAdapter.notifyDataSetChanged()
        }
    }

    override fun setOnclick() {
        imgUpErrorAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // The cell after the last photo is the add-photo button
                if (position == imgUpErrorAdapter.getData().size) {
                    // With 5 photos, tapping position 5 opens the camera; with 6 photos, tapping
                    // position 6 shows the limit toast instead.
                    if (imgUpErrorAdapter.getData().size < 6) openCamera() else {
                        val toast = Toast.makeText(
                                this@UpErrorActivity,
                                "最多只能上传6张照片",
                                Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                } else {
                    // Any other position opens the viewer with the full photo list, starting at
                    // the tapped index.
                    startActivity<HeadActivity>(
                            "data" to imgUpErrorAdapter.getAll(),
                            "index" to position
                    )
                }
            }
        })
        findViewById<TextView>(R.id.tv_sure_login).clickDelay {
            // Checks run in order, text first and then photos; each failure shows a toast and
            // returns before anything is sent.
            if (findViewById<EditText>(R.id.et_content).getContent().length == 0) {
                val toast =
                        Toast.makeText(this, "请输入异常内容", Toast.LENGTH_SHORT)
                toast.show()
                return@clickDelay
            }
            if (imgUpErrorAdapter.getData().isEmpty()) {
                val toast =
                        Toast.makeText(this, "请上传异常图片", Toast.LENGTH_SHORT)
                toast.show()
                return@clickDelay
            }
            savePhone(imgUpErrorAdapter.getData()) {
                val map = getMapByAny()
                map["id"] = orderId
                map["orderNum"] = orderNo
                // The reason comes from whatever iconAdapter reports as selected; nothing here
                // checks that the user picked one.
                map["reason"] = iconAdapter.getErrorId()
                map["content"] = findViewById<EditText>(R.id.et_content).getContent()
                map["img"] = getDataUrl(it)
                callNet(Api.reportException, map) {
                    // Event 11024 is posted before the dialog appears, so other subscribers hear
                    // of the report even if the dialog is never confirmed.
                    EventBus.getDefault().post(BaseEvent(11024))
                    DialogUtil.getOneButtonDialog(
                            window.decorView,
                            this,
                            "我们将会尽快为您处理，您也可以联系客服处理。",
                            "确定",
                            false
                    ) {
                        onBackPressed()
                    }
                }
            }
        }
        iconAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // Only one index is stored, so a new tap replaces the previous choice.
                iconAdapter.selectPosition = position
                iconAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Joins items with commas: ["a","b","c"] gives "a,b,c", one item gives just that item, and an
     * empty list gives "".
     */
    fun getDataUrl(data: List<String>): String {
        var url = ""
        for (i in 0 until data.size) {
            url = if (i == 0) {
                data.get(i)
            } else {
                url + "," + data.get(i)
            }
        }
        return url
    }

    override fun onEventMainThread(baseEvent: BaseEvent?) {
        super.onEventMainThread(baseEvent)
        // A null event throws here, and for code 11023 the type field is the photo index, so an
        // out-of-range index throws in removeAt.
        if (baseEvent!!.code == 11023) {
            imgUpErrorAdapter.getData()?.removeAt(baseEvent.type)
            imgUpErrorAdapter.notifyDataSetChanged()
        }
    }
}
