/*
 * Wraps the FastBle manager singleton to run one BLE connection to a device, exchanging short text
 * commands with it. initBlue must run first, because it configures the manager and scan rules and
 * then reconnects to the MAC cached under "device". A successful connect, by MAC or by BleDevice,
 * saves that MAC and subscribes to the characteristic matching Const.NOTIFY_UUID. Commands are
 * written to the characteristic matching Const.WRITE_UUID on the first connected device, and
 * onclick reports only the write result. Replies come back through the notify callback, where a
 * remaining-time reply is parsed and posted on EventBus.
 */
package com.f.washcar.utils

import android.app.Application
import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.os.Looper

import cn.sinata.xldutils.utils.sysErr

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.Const
import com.f.washcar.base.MyApplication
import com.f.washcar.netUtls.timeOver
import com.f.washcar.utils.Cache.CacheKey
import com.lljjcoder.style.citylist.Toast.ToastUtils

import java.nio.charset.Charset

import org.greenrobot.eventbus.EventBus

object BlueUtil {

    /*
    发送 stime=0 :结束指令
    发送 gtime=? :获取剩余时间

    收到 stime... :结束指令的返回
    收到 gtime=剩余时间 :转为整数后通过 EventBus 发出
   */


    fun initBlue(click: (BleDevice?) -> Unit) {
        // Every later BleManager call in this object relies on this init, which receives the
        // application context.
        BleManager.getInstance().init(MyApplication.appContext as Application)
        // Lack of BLE support only shows a toast, and the setup below still runs.
        if (!BleManager.getInstance().isSupportBle) ToastUtils.showShortToast(
            MyApplication.appContext,
            "您的手机不支持ble蓝牙功能"
        )

        // This asks the manager to turn the adapter on and does not wait for the result before
        // configuring.
        if (!BleManager.getInstance().isBlueEnable)
            BleManager.getInstance().enableBluetooth()

        // Up to 4 reconnect tries run 2000 ms apart, writes are split into 20-byte packets,
        // connecting times out after 20 s and other operations after 5 s, so "stime=0" (7 bytes)
        // goes out as one packet.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(4, 2000)
                .setSplitWriteNum(20)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000)

        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setScanTimeOut(10000)              // 扫描超时时间
            .setAutoConnect(true)              // 连接时的autoConnect参数
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)


        // The MAC comes from an earlier successful connect, and when none is cached the function
        // returns without connecting and click is never called.
        val mac = CacheKey.getKeyStr("device")
        if (mac.isEmpty()) return
        collectBlueByMac(mac, click)
    }


    /**
     * Success, failure and disconnect all invoke click with the device, so callers must inspect
     * the device state themselves to tell these apart.
     */
    fun collectBlueByMac(mac: String, click: (BleDevice?) -> Unit) {
        // 当前已连接设备数量
        if (BleManager.getInstance().allConnectedDevice.size > 0) {
            ToastUtils.showShortToast(MyApplication.appContext, "不能连多台设备")
            return
        }
        // Posting to the main looper makes the connect start on the main thread, whatever thread
        // called this.
        Handler(Looper.getMainLooper()).post {
            BleManager.getInstance().connect(mac, object : BleGattCallback() {
                override fun onStartConnect() {}

                override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                    click(bleDevice)
                    sysErr("连接成功")
                    // Saving the MAC lets the next initBlue reconnect to this device
                    // automatically.
                    CacheKey.putKeyStr("device", bleDevice!!.mac)
                    // The subscription has to be made after connecting so that time replies from
                    // the device reach EventBus.
                    registerBlueNotify(bleDevice)
                }

                override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                    click(bleDevice)
                    sysErr("连接错误")
                }

                override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                    click(device)
                    ToastUtils.showShortToast(
                        MyApplication.appContext,
                        "连接断开"
                    )
                }
            })
        }
    }

    /**
     * This variant connects a BleDevice object and calls click only on success, while failure and
     * disconnect just show a toast.
     */
    fun collectBlue(bleDevice: BleDevice?, click: (BleDevice?) -> Unit) {
        if (BleManager.getInstance().allConnectedDevice.size > 0) {
            ToastUtils.showShortToast(
                MyApplication.appContext,
                "不能连多台设备"
            )
            return
        }
        Handler(Looper.getMainLooper()).post {
            BleManager.getInstance().connect(bleDevice, object : BleGattCallback() {
                override fun onStartConnect() {}

                override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {

                    ToastUtils.showShortToast(MyApplication.appContext, "连接错误")
                }

                override fun onConnectSuccess(
                    bleDevice: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    click(bleDevice)
                    ToastUtils.showShortToast(MyApplication.appContext, "连接成功")
                    CacheKey.putKeyStr("device", bleDevice!!.mac)
                    registerBlueNotify(bleDevice)
                }

                override fun onDisConnected(
                    isActiveDisConnected: Boolean,
                    device: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    ToastUtils.showShortToast(MyApplication.appContext, "连接断开")
                    timeOver(3000) {

                    }
                }
            })
        }
    }


    /**
     * onclick receives 1 or 2 for the write, and the device's "stime" acknowledgement is dropped
     * in the notify handler.
     */
    fun sendBlueOver(onclick: (Int) -> Unit) {
        sendBlueMsg("stime=0", onclick)
    }

    /**
     * The remaining time does not arrive through onclick but later, as EventBus event 11022 from
     * onCharacteristicChanged.
     */
    fun sendBlueGetTime(onclick: (Int) -> Unit) {
        sendBlueMsg("gtime=?", onclick)
    }

    /**
     * Every service and characteristic of the device is scanned, and each characteristic equal to
     * the expanded Const.NOTIFY_UUID gets subscribed with its service UUID.
     */
    internal fun registerBlueNotify(bleDevice: BleDevice?) {
        if (bleDevice != null) {
            val allGatt = BleManager.getInstance().getBluetoothGattServices(bleDevice)
            if (allGatt.size > 0)
                for (gatt in allGatt) {
                    sysErr("uuid_service = ${gatt.uuid}")
                    val uuid_service = gatt.uuid.toString()
                    val gattCharacteristics = gatt.characteristics
                    for (gattChar in gattCharacteristics) {
                        val uuid_write = gattChar.uuid.toString()
                        sysErr("uuid_write = ${gattChar.uuid}")
                        if (gattChar.uuid.toString() == BlueUtil.creatUUid(Const.NOTIFY_UUID)) {
                            BlueUtil.registerNotify(bleDevice, uuid_service, uuid_write)
                        }
                    }
                }
        }
    }

    fun registerNotify(bleDevice: BleDevice, uuid_service: String, uuid_write: String) {
        BleManager.getInstance()
                .notify(bleDevice, uuid_service, uuid_write, object : BleNotifyCallback() {
                    override fun onNotifySuccess() {
                        sysErr("打开通知操作成功")
                    }

                    override fun onNotifyFailure(exception: BleException) {
                        sysErr("打开通知操作失败")
                    }

                    // Notification bytes are decoded as UTF-8 text before they are matched.
                    override fun onCharacteristicChanged(data: ByteArray) {
                        val mWrite = String(data, Charset.forName("UTF-8"))
                        // Any payload containing "stime" counts as the end-command acknowledgement
                        // and posts nothing.
                        if (mWrite.contains("stime")) return//结束指令的返回

                        // 剩余时间
                        val time = "${mWrite.replace("gtime=", "").trim()}"
                        // A payload that is empty after removing "gtime=" and whitespace posts
                        // nothing.
                        if (time.isNullOrEmpty()) return
                        // Example: "gtime=125\n" becomes "125" and posts BaseEvent(11022, 125),
                        // while non-numeric text makes toInt throw, which is swallowed so no event
                        // is posted.
                        try {
                            EventBus.getDefault().post(BaseEvent(11022, time.toInt()))

                        } catch (e: Exception) {
                        }
                    }
                })
    }

    /**
     * Only the first connected device is used, and with none connected nothing is written and
     * onclick is never called.
     */
    fun sendBlueMsg(msg: String, onclick: (Int) -> Unit) {
        val bleManagerList = BleManager.getInstance().allConnectedDevice
        if (bleManagerList.size > 0) {
            val bleDevice = bleManagerList[0]
            val allGatt = BleManager.getInstance().getBluetoothGattServices(bleDevice)
            if (allGatt.size > 0) {
                for (gatt in allGatt) {
                    val uuid_service = gatt.uuid.toString()
                    val gattCharacteristics = gatt.characteristics
                    for (gattChar in gattCharacteristics) {
                        val uuid_write = gattChar.uuid.toString()
                        // A write is issued for each characteristic matching the expanded
                        // Const.WRITE_UUID, so onclick fires once per match, with msg encoded by
                        // Kotlin's default UTF-8.
                        if (gattChar.uuid.toString() == BlueUtil.creatUUid(Const.WRITE_UUID)) {
                            BlueUtil.send(
                                bleDevice,
                                uuid_service,
                                uuid_write,
                                (msg).toByteArray(),
                                onclick
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * onclick receives 1 on success when the library supplies the written bytes, and 2 on failure.
     */
    fun send(
        bleDevice: BleDevice,
        uuid_service: String,
        uuid_write: String,
        content: ByteArray,
        onclick: (Int) -> Unit
    ) {
        BleManager.getInstance()
            .write(bleDevice, uuid_service, uuid_write, content, object : BleWriteCallback() {
                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray?
                ) {
                    justWrite?.let {
                        onclick(1)
                        sysErr("写成功 = ${justWrite.toString(Charset.forName("UTF-8"))}")
                    }
                }

                override fun onWriteFailure(exception: BleException?) {
                    onclick(2)
                    sysErr("写失败 = $exception")
                }
            })
    }


    /**
     * A 16-bit short UUID is expanded into the Bluetooth base UUID, e.g. "ffe1" gives
     * "0000ffe1-0000-1000-8000-00805f9b34fb". Callers compare this with UUID.toString(), which is
     * lowercase, so the short form has to be lowercase for the comparison to match.
     */
    fun creatUUid(uuid: String): String {
        return "0000" + uuid + "-0000-1000-8000-00805f9b34fb"
    }
}
