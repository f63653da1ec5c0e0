/*
 * Shows the details of a single order, identified by the "orderId" intent extra. initView sets up
 * three image grids and then requests the order detail. The parsed response is stored in the data
 * field and rendered by showUIbyType, which picks visible sections and button state from the order
 * status. Every click handler reads that stored field and does nothing until the response has
 * arrived. Bus events received in onEventMainThread can close the screen or hide the error-report
 * button.
 */
package com.f.washcar.ui.main

import androidx.recyclerview.widget.GridLayoutManager

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.visible
import cn.sinata.xldutils.utils.Utils

import com.f.washcar.R
import com.f.washcar.adapter.ImgEvalAdapter
import com.f.washcar.adapter.ImgEvalCarAdapter
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.bean.OrderBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.view.RtlGridLayoutManager

import kotlinx.android.synthetic.main.activity_order.*

import org.jetbrains.anko.startActivity

class OrderActivity : MyBaseActivity() {

    /**
     * Lazily read once from the intent, and -1 if the extra is absent; that value is sent
     * unchanged as the request's "id".
     */
    val orderId: Int by lazy {
        intent.getIntExtra("orderId", -1)
    }
    val statue: Int by lazy {
        intent.getIntExtra("statue", -1)
    }

    val imgEvalStartAdapter: ImgEvalAdapter by lazy {
        ImgEvalAdapter()
    }

    val imgEvalEndAdapter: ImgEvalAdapter by lazy {
        ImgEvalAdapter()
    }

    val imgEvalCarAdapter: ImgEvalCarAdapter by lazy {
        ImgEvalCarAdapter()
    }

    override fun setContentView() {
        setContentView(R.layout.activity_order)
    }

    override fun initView() {
        setTitleText("订单详情")
        // The before-service and after-service photos use plain three-column grids, while the car
        // photos use RtlGridLayoutManager with the same column count.
        recycler_view_start.layoutManager = GridLayoutManager(this, 3)
        recycler_view_start.adapter = imgEvalStartAdapter
        recycler_view_car_phone.layoutManager = RtlGridLayoutManager(this, 3, 1, false)
        recycler_view_car_phone.adapter = imgEvalCarAdapter
        recycler_view_end.layoutManager = GridLayoutManager(this, 3)
        recycler_view_end.adapter = imgEvalEndAdapter
        // The adapters must be attached before this request is made, because its callback appends
        // directly to their data lists.
        callOrder()
    }

    private fun callOrder() {
        val map = getMapByAny()
        map["id"] = orderId
        callNet(
            this,
            Api.queryOrderDetailById,
            map
        ) {
            // A null parse result leaves data null, so the screen keeps its layout defaults and
            // every click handler stays inert.
            val bean = gson.fromJson<OrderBean>(
                it, OrderBean::class.java
            )
            if (bean != null) {
                // Stored before rendering so the click handlers in setOnclick act on the same
                // order that is shown.
                data = bean.data
                showUIbyType(bean.data)
            }
        }
    }

    var data: OrderBean.DataBean? = null

    private fun showUIbyType(data: OrderBean.DataBean?) {
        // All four optional sections are made visible first, and each status branch then hides
        // only what it excludes; an unmatched status keeps them all visible.
        ll_server_before.visible()
        ll_end_wash_car.visible()
        ll_buttom.visible()
        tv_up_error.visible()
        data?.let {
            // This is the default message, and the "已取消" and "服务完成" branches overwrite it.
            tv_time.text = "需要在${it.endTime}之前完成服务。"

            when (it.status) {
                "已取消" -> {
                    tv_time.text = "您取消了此订单，期待您的下次使用。"
                    tv_up_error.gone()
                    ll_server_before.gone()
                    ll_end_wash_car.gone()
                    ll_buttom.gone()
                }

                "待服务" -> {
                    // For "待服务" and "服务中", an sbyc of 1 hides the error-report button; any other
                    // value leaves it visible.
                    if (it.sbyc == 1) {
                        tv_up_error.gone()
                    }
                    tv_start_server.text = "开始服务"
                    ll_server_before.gone()
                    ll_end_wash_car.gone()
                    // The start button is enabled only when beforePeoples parses to exactly 0, so
                    // a value of 2 disables it and greys it out.
                    if (it.beforePeoples.toInt() == 0) {
                        tv_start_server.isEnabled = true
                        tv_start_server.setBackgroundResource(R.color.green_main)
                    } else {
                        tv_start_server.isEnabled = false
                        tv_start_server.setBackgroundResource(R.color.gray)
                    }
                }
                "服务中" -> {
                    if (it.sbyc == 1) {
                        tv_up_error.gone()
                    }
                    tv_start_server.text = "确认服务完成"
                    ll_end_wash_car.gone()
                }

                "服务完成" -> {
                    tv_time.text =
                        "完成时间" + it.completOrderTime + "，本次服务耗时" + it.totalTime + "分钟。"
                    tv_up_error.gone()
                    ll_buttom.gone()
                }

                else -> {
                }
            }
            tv_statue.text = data.status
            if (!data.beforeServiceImg.isNullOrEmpty()) {
                // A comma-separated string is split into one image entry per item, so "a.jpg,b.jpg
                // " trims to "a.jpg,b.jpg" and yields two entries. The items are appended to the
                // adapter's existing list rather than replacing it.
                val list = data.beforeServiceImg.trim().split(",")
                imgEvalStartAdapter.data.addAll(list)
                imgEvalStartAdapter.notifyDataSetChanged()
            }
            if (!data.endServiceImg.isNullOrEmpty()) {
                val list = data.endServiceImg.trim().split(",")
                imgEvalEndAdapter.data.addAll(list)
                imgEvalEndAdapter.notifyDataSetChanged()
            }
            if (!data.carPictures.isNullOrEmpty()) {
                val list = data.carPictures.trim().split(",")
                imgEvalCarAdapter.data.addAll(list)
                imgEvalCarAdapter.notifyDataSetChanged()
            }

            tv_name.text = it.contact
            tv_site.text = it.position
            tv_site_detail.text = it.address
            // Four car fields are joined with " | " separators, and a null field is printed as
            // "null" by string templates.
            tv_car_info.text =
                "${it.brand} | ${it.licenseplate} | ${it.color} | ${it.carType}"
            tv_type_wish.text = it.demandType
            tv_remark.text = it.remarks
            tv_order_num.text = it.orderNum
            tv_order_start_time.text = it.createtime
            tv_pay_type.text = it.payType
            tv_quan_to.text = it.discount
            tv_pay_money_num.text = it.actualPrice
        }
    }

    override fun setOnclick() {
        // Each listener goes through clickDelay, and nothing happens while data is still null.
        tv_up_error.clickDelay {
            data?.let {
                startActivity<UpErrorActivity>(
                    "orderId" to it.id,
                    "orderNo" to it.orderNum
                )
            }
        }
        tv_kefu.clickDelay {
            data?.let {
                Utils.callPhone(this, it.j_tel)
            }
        }

        tv_site.clickDelay {// 查看地图
            data?.let {
                startActivity<CarSiteActivity>(
                    "lat" to it.lat.toDouble(),
                    "lon" to it.lon.toDouble(),
                    "address" to it.address,
                    "addressDetail" to it.position
                )
            }
        }
        rl_user_phone.clickDelay {//拨打用户电话
            // The call is placed only after the user confirms the centred dialog, and it goes to
            // the order's userPhone.
            DialogUtil.getOneButtonDialog(
                window.decorView,
                this,
                "将使用匿名号码拨打给对方",
                "确认拨打",
                true
            ) {
                data?.let {
                    Utils.callPhone(
                        this,
                        it.userPhone
                    )
                }
            }.showCenter(window.decorView)
        }

        tv_start_server.clickDelay {
            data?.let {
                // The status decides the mode passed to StartServerPhoneActivity: type 1 for "待服务"
                // and type 2 for "服务中". Any other status makes the button do nothing.
                if (it.status == "待服务") {
                    startActivity<StartServerPhoneActivity>(
                        "type" to 1,
                        "orderId" to it.id,
                        "orderNo" to it.orderNum
                    )
                }
                if (it.status == "服务中") {
                    startActivity<StartServerPhoneActivity>(
                        "type" to 2,
                        "orderId" to it.id,
                        "orderNo" to it.orderNum
                    )
                }
            }
        }
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        when (event?.code) {
            // For code 11020, an event type of 2 keeps the screen open, and any other type,
            // including a null event, finishes it.
            11020 -> {
                when (event?.type) {
                    2 -> {

                    }
                    else -> {
                        finish()
                    }
                }

            }
            // For code 11024, only the error-report button is hidden, and the rest of the screen
            // is left unchanged.
            11024 -> {
                tv_up_error.gone()
            }
        }
    }
}
