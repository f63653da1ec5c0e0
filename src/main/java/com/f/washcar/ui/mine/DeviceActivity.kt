/*
 * Shows Bluetooth devices in two lists, one filled by a fresh BLE scan and one holding the devices
 * BleManager reports as connected. addAllBlue rebuilds both lists and starts a scan, while
 * showAnim spins the iv_quan icon until the scan's finish callback pauses it; initView and both
 * refresh buttons call the two together. Tapping a scanned device asks for confirmation and
 * connects through BlueUtil, moving it to the connected list, while tapping a connected one
 * disconnects it and moves it back. Leaving the screen cancels the scan and the animation.
 */
package com.f.washcar.ui.mine

import android.animation.ObjectAnimator
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.utils.clickDelay

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.f.washcar.R
import com.f.washcar.adapter.DeviceAdapter
import com.f.washcar.adapter.DeviceTedAdapter
import com.f.washcar.base.BaseRvAdapter
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.utils.BlueUtil

import kotlinx.android.synthetic.main.activity_device.*

class DeviceActivity : MyBaseActivity() {
    // Null until the first showAnim; onDestroy and the scan's finish callback reach it through a
    // safe call.
    var animator: ObjectAnimator? = null
    // Scan results found by addAllBlue, shown in recycler_view.
    val deviceAdapter by lazy { DeviceAdapter() }
    // Connected devices, shown in recycler_view_ed and refilled from BleManager on each refresh.
    val deviceTedAdapter by lazy { DeviceTedAdapter() }
    override fun setContentView() {
        setContentView(R.layout.activity_device)
    }

    override fun initView() {
        setTitleText("设备")
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = deviceAdapter

        recycler_view_ed.layoutManager = LinearLayoutManager(this)
        recycler_view_ed.adapter = deviceTedAdapter

        addAllBlue()
        onClick()
        showAnim()
    }

    private fun onClick() {
        tv_sure_login.clickDelay {
            showAnim()
            addAllBlue()
        }
        iv_quan.clickDelay {
            showAnim()
            addAllBlue()
        }
    }

    fun showAnim() {

         // A new animator is made on every call, turning the icon 0 to 360 and back to 0 in 2000
         // ms and repeating without end until the scan finishes and pauses it; the earlier one is
         // cancelled first.
         animator?.cancel()
         animator = ObjectAnimator.ofFloat(iv_quan, "rotation", 0f, 360f, 0f)
        //动画时间
        animator!!.duration = 2000
        //设置动画播放次数为无限循环
        animator!!.repeatCount = -1
        //开始播放动画
        animator!!.start()


    }

    override fun onPause() {
        super.onPause()
    }

    private fun addAllBlue() {

        // Earlier scan results are dropped before a new scan starts, so only devices seen in this
        // round are listed.
        deviceAdapter.data.clear()
        deviceAdapter.notifyDataSetChanged()
        val allConnectedDevice = BleManager.getInstance().allConnectedDevice
        deviceTedAdapter.data.clear()
        deviceTedAdapter.data.addAll(allConnectedDevice)

        deviceTedAdapter.notifyDataSetChanged()



        // Scan callbacks arrive later and append to deviceAdapter one device at a time; nothing
        // here checks whether a device is already in the list.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                animator?.pause()
            }

            override fun onScanStarted(success: Boolean) {
            }

            override fun onScanning(result: BleDevice?) {
                // Devices with a null or empty name never appear.
                if (result != null && !result.name.isNullOrEmpty()) {
                    deviceAdapter.data.add(result)
                    deviceAdapter.notifyDataSetChanged()
                }

            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        BleManager.getInstance().cancelScan()
        animator?.cancel()
    }

    override fun setOnclick() {
        deviceAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                val delAndSureDialog =
                    DialogUtil.getDelAndSureDialog(
                        this@DeviceActivity,
                        "确定",
                        "取消",
                        "连接此设备？",
                        false, {}
                    ) {
                        // The device is looked up by the tapped position only when the dialog's
                        // trailing callback runs.
                        val ble = deviceAdapter.data[i]

                        // Both lists change only inside the callback given to collectBlue, not
                        // right after the call.
                        BlueUtil.collectBlue(ble) {
                            deviceTedAdapter.data.add(ble)
                            deviceTedAdapter.notifyDataSetChanged()
                            deviceAdapter.data.remove(ble)
                            deviceAdapter.notifyDataSetChanged()
                        }


                    }
                delAndSureDialog.showCenter(window.decorView)

            }
        }
        )
        deviceTedAdapter.setOnItemClickListener(object : BaseRvAdapter.OnItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                BleManager.getInstance().disconnect(deviceTedAdapter.data[i])
                // The device is added to the scan list before it is removed, because the removal
                // reads it by index again; it is disconnected first, without waiting for a result.
                deviceAdapter.data.add(deviceTedAdapter.data[i])
                deviceAdapter.notifyDataSetChanged()
                deviceTedAdapter.data.remove(deviceTedAdapter.data[i])
                deviceTedAdapter.notifyDataSetChanged()

            }
        }
        )
    }
}
