/*
 * Runs a timed device service for one order over Bluetooth and moves to OrderActivity when it
 * ends. Starting asks for confirmation, fetches the allowed minutes from the server in
 * callOverTime, sends them to the device through BlueUtil and starts a local countdown. Stopping,
 * or the countdown reaching zero, sends a zero time to the device and opens OrderActivity once the
 * send reports success. With type 2 a get-time request is sent, and a BaseEvent with code 11022
 * restarts the countdown from its value. One CountDownTimer field is shared by all these paths.
 */
package com.f.washcar.ui.main

import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.getTimeByLong
import cn.sinata.xldutils.utils.textColor
import cn.sinata.xldutils.utils.visible

import com.clj.fastble.BleManager
import com.f.washcar.R
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.Const
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.bean.OverTimeBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.netUtls.timeOver
import com.f.washcar.ui.mine.DeviceActivity
import com.f.washcar.utils.BlueUtil
import com.f.washcar.utils.DateUtil

import kotlinx.android.synthetic.main.activity_servering.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * 服务进行中
 * type 为 2 时向设备获取时间
 */
class ServeringActivity : MyBaseActivity() {

    val orderId: Int by lazy {  intent.getIntExtra("orderId", -1) }
    val type: Int by lazy { intent.getIntExtra("type", -1) }
    /**
     * Every path that starts a countdown cancels this one first, so only one timer ticks;
     * onDestroy cancels it too.
     */
    var time: CountDownTimer?=null

    override fun setContentView() {
        setContentView(R.layout.activity_servering)
    }

    override fun initView() {
        // The panel is visible only when no BLE device is connected, and the click handler reads
        // that visibility as "not connected".
        if (BleManager.getInstance().allConnectedDevice.size>=1){
            rl_device.gone()
        }else{
            rl_device.visible()
        }
        setTitleText("开始服务")
        tv_Left.gone()
        if (type == 2) {
            BlueUtil.sendBlueGetTime { type ->
                if (type == 2) {
                    Toast.makeText(this, "获取时间发送失败", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "获取时间发送成功", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        // A null event throws here because of the !! operator.
        if (event!!.code ==  11022){
            // Integer arithmetic: a type of 6005 gives 600 seconds, so 600000 ms; the remainder
            // below 10 is dropped.
            val time = (event.type / 10).toLong() * 1000
            setOpenUi(time)
        }
    }

    private fun setOpenUi(l: Long) {
        time?.cancel()
        // Each tick also redraws the running state, because this path starts without going through
        // the start dialog.
        time = timeOver(l) {
            tv_time.text = getTimeByLong(it)
            iv_main_bt.setImageResource(R.mipmap.shut_down)
            tv_hint.text = "设备开启"
            tv_hint.textColor(this, R.color.black_333333)
            setTitleText("服务中")
            tv_time.visible()
            // At zero the device is sent a zero time; only a result of 1 opens OrderActivity,
            // otherwise the screen stays with a toast.
            if (it == 0) {
                BlueUtil.sendBlueMsg(Const.STIME + "0") { it ->
                    if (it == 1) {
                        startActivity<OrderActivity>("orderId" to orderId)
                        finish()
                    } else
                        Toast.makeText(this, "设备关闭失败，请重试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroy() {
        time?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Re-running initView refreshes the panel after returning from DeviceActivity; with type 2
        // it also sends the get-time request again on every resume.
        initView()
    }

    override fun setOnclick() {
        rl_device.clickDelay { startActivity<DeviceActivity>() }
        iv_main_bt.clickDelay {

            if (rl_device.visibility == View.VISIBLE){
                Toast.makeText(this, "请先连接设备", Toast.LENGTH_SHORT).show()
                return@clickDelay
            }

            // The on/off state is read from the hint text, so any text other than "设备关闭",
            // including "设备开启" set after starting, leads to the stop dialog.
            if (tv_hint.text == "设备关闭") {
                val sureDialog = DialogUtil.getDelAndSureDialog(
                    this, "确认开启", "取消", "确定要开启设备吗？", false,
                    {}, {
                        // The start is recorded with state 1 before, and independently of, the
                        // device accepting the time.
                        callOverTimeInfo(1)
                        callOverTime(orderId)
                    })
                sureDialog.showCenter(window.decorView)
            } else {
                val sureDialog = DialogUtil.getDelAndSureDialog(
                    this, "确认关闭", "取消", "确定要关闭设备吗？", false,
                    {}, {
                        callOverTimeInfo(2)
                        BlueUtil.sendBlueMsg(Const.STIME + "0") { it ->
                            if (it == 1) {
                                startActivity<OrderActivity>("orderId" to orderId)
                                finish()
                            } else
                                Toast.makeText(this, "设备关闭失败，请重试", Toast.LENGTH_SHORT).show()
                        }
                    })
                sureDialog.showCenter(window.decorView)
            }
        }
    }


    /**
     * 通知设备开启
     */
    fun callOverTime(i: Int) {
        val map = getMapByAny()
        map["id"] = i
        callNet(this, Api.queryEquipmentTime, map) {
            val bean = gson.fromJson(it, OverTimeBean::class.java)
            // Minutes are sent multiplied by 600: 5 minutes sends STIME followed by 3000, while
            // the local countdown runs 300000 ms.
            BlueUtil.sendBlueMsg(Const.STIME + bean.data.time * 60 * 10) {
                if (it == 1) {
                    iv_main_bt.setImageResource(R.mipmap.shut_down)
                    tv_hint.text = "设备开启"
                    tv_hint.textColor(this, R.color.black_333333)
                    setTitleText("服务中")
                    tv_time.visible()
                    time?.cancel()
                    time = timeOver(bean.data.time * 60 * 1000L) {
                        tv_time.text = getTimeByLong(it)
                        if (it == 0) {
                            BlueUtil.sendBlueMsg(Const.STIME + "0") { it ->
                                if (it == 1) {
                                    // i is the order id passed by the caller, which is orderId in
                                    // setOnclick.
                                    startActivity<OrderActivity>("orderId" to i)
                                    finish()
                                } else
                                    Toast.makeText(this, "设备关闭失败，请重试", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else
                    Toast.makeText(this, "设备开启失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * i 是否开启设备的状态  1 是  2 否
     */
    fun callOverTimeInfo(i: Int) {
        val map = getMapByAny()
        // The order id, the 1 or 2 state and the current local time are sent together.
        map["id"] = orderId
        map["type"] = i
        map["time"] = DateUtil.getTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
        callNet(this, Api.updateEquipmentStartIme, map) {
            // Only after the server call returns is code 11020 posted on EventBus with the same
            // state value.
            EventBus.getDefault().post(BaseEvent(11020,i))
        }
    }
}
