/*
 * Runs a free car-wash screen. It loads the weekly quota and any active record from the server,
 * then lets the user switch a Bluetooth device on or off and buy extra paid uses. Switching on
 * picks free or paid use from weekInfo, sends a timed start command through BlueUtil and, on
 * success, starts a countdown and saves a log. Switching off, by button or when the countdown
 * reaches zero, sends a zero time and closes the log held in currentBean. Payment results and
 * device events come in through aliPaySuccess and onEventMainThread, which reload the quota or
 * restart the countdown.
 */
package com.f.washcar.ui.mine

import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.gone
import cn.sinata.xldutils.utils.getTimeByLong
import cn.sinata.xldutils.utils.visible

import com.clj.fastble.BleManager
import com.example.oktrip.base.BaseAlipayActivity
import com.f.washcar.R
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.Const
import com.f.washcar.base.DialogUtil
import com.f.washcar.bean.ActiveBean
import com.f.washcar.bean.AliPayInfo
import com.f.washcar.bean.StartActiveBean
import com.f.washcar.bean.WeekInfoBean
import com.f.washcar.bean.WxInfoBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.netUtls.timeOver
import com.f.washcar.utils.BlueUtil
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.DateUtil
import com.f.washcar.wxapi.WXPayEntryActivity

import kotlinx.android.synthetic.main.activity_free_wash_car.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 免费洗车 未开启 开启 设备连接未连接
 */
class FreeWashCarActivity : BaseAlipayActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_free_wash_car)
    }

    override fun initView() {
        setTitleText("免费洗车")
        setRightText("使用记录")
        val textView = findViewById<TextView>(R.id.tv_time)
        textView.gone()
        // Both requests are asynchronous, and tapping open does nothing until callWeekInfo has
        // filled weekInfo.
        callWeekInfo()
        callJudgeIsActive()
        bluestatue()
    }

    private fun bluestatue() {
        val bleManager = BleManager.getInstance()
        // Any connected BLE device hides the device row. With none connected the row stays
        // visible, so the user can reach DeviceActivity.
        if (bleManager.getAllConnectedDevice().size >= 1) {
            val layout=findViewById<RelativeLayout>(R.id.rl_device)
            layout.gone()
        }
    }

    private fun callJudgeIsActive() {
        val map = getMapByAny()
        map["workerId"] = CacheKey.userId
        callNet(this, Api.judgeIsActive, map) {
            val bean: ActiveBean = gson.fromJson(it, ActiveBean::class.java)
            // A null inner record leaves the earlier currentBean in place, so callEndStatue can
            // still close it.
            if (bean.data.data != null)
                currentBean = bean.data.data
            setStatueUi(bean.data.isIsActive)
        }
    }

    private fun setStatueUi(isActive: Boolean) {
        if (isActive) {
            // An active record does not set the open UI here, because only openSb and a 11022
            // event call setOpenUi. Callback code 2 counts as a send failure and any other value
            // as success.
            BlueUtil.sendBlueGetTime {
                if (it == 2) toast("获取时间发送失败") else toast("获取时间发送成功")
            }
        } else {
            statueNow = false
            iv_main_bt.setImageResource(R.mipmap.power_on)
            tv_statue.text = "设备关闭"
            tv_time.gone()
        }
    }

    /**
     * Server record of the running wash. Its id is what callEndStatue sends to close the log, and
     * it is set by callJudgeIsActive and callStatue.
     */
    var currentBean: ActiveBean.DataBeanX.DataBean?=null

    private fun callWeekInfo() {
        val map = getMapByAny()
        map["workerId"] = CacheKey.userId
        callNet(this, Api.queryFreeWashCarConfig, map) {
            val bean: WeekInfoBean = gson.fromJson(it, WeekInfoBean::class.java)
            weekInfo = bean
            tv_money_num.text = "剩余付费次数${bean.data.remainFfCounts}次。"
            //支付设置
            tv_num.text = "购买次数\n¥${bean.data.buyPrice}"


            tv_hint.text = "每周可以免费洗车" + bean.data.maxFreeCounts + "次，每次" + bean.data.eachTime + "分钟内。您本周已使用" + bean.data.usedFreeCounts + "次。开机优先使用免费次数。"
        }
    }

    override fun setOnclick() {
        tv_Right.clickDelay {
            startActivity<FreeWashHistoryActivity>()
        }
        iv_main_bt.clickDelay {
            if (statueNow) {
                DialogUtil.getDelAndSureDialog(this, "确认关闭", "取消", "确定要关闭设备吗？", false, {

                }) {
                    closeSb()
                }.showCenter(window.decorView)
            } else {
                DialogUtil.getDelAndSureDialog(this, "确认开启", "取消", "确定要开启设备吗？", false, {

                }) {
                    if (weekInfo != null) {
                        // Free uses left decide the type. Max 3 and used 1 gives 2 > 0, so state 1
                        // (free); max 3 and used 3 gives state 2 (paid). The same number is passed
                        // as type to callStatue.
                        val state = if (weekInfo!!.data.maxFreeCounts.toInt() - weekInfo!!.data.usedFreeCounts.toInt() > 0)
                            1 else 2
                        if (state==2){
                            // Paid use needs at least one bought use. With none, returning from
                            // the dialog callback skips opening.
                            if (weekInfo!!.data.remainFfCounts.toInt()<=0){
                                toast("次数已用完")
                                return@getDelAndSureDialog
                            }
                        }
                        // openSb sends the Bluetooth command asynchronously; the log below is
                        // saved only once the device reports success.
                        openSb { span ->
                            val nowTime = DateUtil.getTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
                            // The end time adds the span the device was started for.
                            val endTime = DateUtil.getTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis() + span)
                            callStatue(nowTime, endTime, state)
                        }
                    }
                }.showCenter(window.decorView)
            }
        }
        tv_num.clickDelay {
            showPatTypeDialog()
        }
        rl_device.clickDelay {
            startActivity<DeviceActivity>()
        }
    }

    /**
     * Weekly quota from the server. It stays null until callWeekInfo answers, and until then
     * openSb sends nothing.
     */
    var weekInfo: WeekInfoBean?=null
    internal fun openSb(opened: (Long) -> Unit) {
        weekInfo?.let { info ->
            val endTime = info.data.eachTime.toInt() * 60 * 10
            // The command carries eachTime × 600, so 30 gives 18000. The 11022 handler turns such
            // a value back with /10*1000, giving 1,800,000 ms, which equals span below.
            BlueUtil.sendBlueMsg(Const.STIME + endTime) {
                if (it == 1) {
                    // Callback code 1 means success. The span is in milliseconds, so 30 minutes
                    // gives 1,800,000.
                    val span = info.data.eachTime.toLong() * 60 * 1000
                    setOpenUi(span)
                    opened(span)
                } else {
                    toast("设备开启失败，请重试")
                }
            }
        }
    }

    /**
     * True while the screen shows the device as on, and the main button then offers close instead
     * of open.
     */
    var statueNow = false
    var timer: android.os.CountDownTimer? = null
    fun setOpenUi(time: Long) {
        iv_main_bt.setImageResource(R.mipmap.shut_down)
        tv_statue.text = "设备开启"
        statueNow = true
        tv_time.visible()
        // Cancelling first keeps only one countdown alive when a second open or a 11022 event
        // restarts it.
        timer?.cancel()
        timer = timeOver(time) {
            tv_time.text = it.getTimeByLong()
            // At zero the device is switched off automatically, which also closes the server log.
            if (it == 0)
                closeSb()
        }
    }

    override fun onDestroy() {
        // Stops the countdown so it cannot call closeSb or touch views after the screen is
        // destroyed.
        timer?.cancel()
        super.onDestroy()
    }

    fun closeSb() {
        // A zero time is the stop command. UI and log change only if the device answers 1, so
        // after a failed send the countdown keeps running.
        BlueUtil.sendBlueMsg(Const.STIME + "0") {
            if (it == 1) {
                timer?.cancel()
                statueNow = false
                iv_main_bt.setImageResource(R.mipmap.power_on)
                tv_statue.text = "设备关闭"
                tv_time.gone()
                callEndStatue()
            } else {
                toast("设备关闭失败，请重试")
            }
        }
    }

    /**
     * Records a started wash, with type 1 for free or 2 for paid as chosen in setOnclick. The
     * reply becomes currentBean, and the quota is reloaded so the counts on screen update.
     */
    fun callStatue(starttime: String, endTime: String, type: Int) {
        val map = getMapByAny()
        map["wid"] = CacheKey.userId
        map["starttime"] = starttime
        map["endtime"] = endTime
        map["type"] = type
        callNet(this, Api.saveFreeWashCarLog, map) {
            toast("开启成功")
            val bean: StartActiveBean = gson.fromJson(it, StartActiveBean::class.java)
            currentBean = bean.dataBean
            callWeekInfo()
        }
    }

    fun callEndStatue() {
        // Without a known record, no end time is sent.
        if (currentBean != null) {
            val map = getMapByAny()
            map["id"] = currentBean!!.id
            map["endTime"] = DateUtil.getTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
            callNet(this, Api.updateEndTime, map) {
                tv_time.gone()
            }
        }
    }

    private fun showPatTypeDialog() {
        val pop = DialogUtil.getPopupwindow(this, R.layout.pop_pay)
        pop.showDown(window.decorView)
        // The wx button sends payType 1 and the alipay button sends 2, matching the branches in
        // callBuyNum.
        pop.contentView.findViewById<Button>(R.id.btn_wx).clickDelay {
            callBuyNum(1)
            pop.dismiss()
        }
        pop.contentView.findViewById<Button>(R.id.button_cancel).clickDelay {
            pop.dismiss()
        }
        pop.contentView.findViewById<Button>(R.id.btn_alipay).clickDelay {
            callBuyNum(2)
            pop.dismiss()
        }
    }

    private fun callBuyNum(type: Int) {
        val map = getMapByAny()
        map["workerId"] = CacheKey.userId
        map["payType"] = type
        callNet(this, Api.buyFreeWashCarNums, map) {
            // Type 2 passes the returned order string to payV2, after which aliPaySuccess reloads
            // the quota. Any other type goes to WXPayEntryActivity with the returned data.
            if (type == 2) {
                val infoBean: AliPayInfo = gson.fromJson(it, AliPayInfo::class.java)
                payV2(infoBean.data.orderInfo)
            } else {
                val bean: WxInfoBean = gson.fromJson(it, WxInfoBean::class.java)
                WXPayEntryActivity.to(this, 1, bean.data)
            }
        }
    }

    override fun aliPaySuccess() {
        super.aliPaySuccess()
        callWeekInfo()
    }

    override fun onEventMainThread(event: BaseEvent?) {
        super.onEventMainThread(event)
        // event!! throws if a null event arrives. For code 11022, type is turned into milliseconds
        // by /10*1000, so 18000 becomes 1,800,000, and integer division drops the last digit
        // first. Code 11000 reloads the quota.
        when (event!!.code) {
            11022 -> {
                setOpenUi(event!!.type.toLong() / 10 * 1000)
            }
            11000 -> {
                callWeekInfo()
            }
        }
    }
}
