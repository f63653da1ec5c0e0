/*
 * Drives the wash-device screens under the Stands runner: DeviceActivity scanning, connecting,
 * remembering and dropping a device through BleManager; FreeWashCarActivity opening and closing
 * SimulatedWashDevice and logging sessions; and buying wash counts through WeChat and Alipay pay
 * answers. Each test starts from a reset BleManager with worker 1 logged in. The @After step
 * unregisters every open screen from EventBus. Wash screens are opened through freeWash, which
 * connects the device first when nothing is connected. Confirm popups are answered through popup,
 * and active reads the backend's judgeIsActive answer for a worker's session.
 */
package com.f.washcar

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.clj.fastble.BleManager
import com.clj.fastble.SimulatedWashDevice
import com.clj.fastble.data.BleDevice
import com.f.washcar.base.MyApplication
import com.f.washcar.ui.mine.DeviceActivity
import com.f.washcar.ui.mine.FreeWashCarActivity
import com.f.washcar.utils.BlueUtil
import com.f.washcar.utils.Cache.CacheKey
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.Stands

@RunWith(Stands::class)
class DeviceJobsTest {
    /**
     * Both getters call BleManager.getInstance() again on every use, so no test keeps an instance
     * across a resetForTest call.
     */
    private val ble get() = BleManager.getInstance()
    /**
     * lastCommand and isRunning on this device are what the tests compare with the screen, e.g.
     * stime=6000 after an open and stime=0 after a close.
     */
    private val device get() = ble.simulatedDevice

    @Before
    fun cleanDevice() {
        // A device connected in an earlier test must not carry over, because freeWash only
        // connects when allConnectedDevice is empty.
        BleManager.resetForTest()
        loginAs(1)
    }

    /** Screens left open would still take the device events (11022) of later tests. */
    @After
    fun unregisterScreens() = (RuntimeEnvironment.getApplication() as MyApplication).activities.forEach {
        if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun RecyclerView.tapItem(i: Int) {
        // measure(0, 0) and a fixed 1000x2000 layout give the list a size so it binds rows;
        // without a layout pass findViewHolderForAdapterPosition gives null and the !! fails.
        measure(0, 0)
        layout(0, 0, 1000, 2000)
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /** Taps the given button of the popup the screen showed last ("sure" of a confirm dialog by default). */
    private fun popup(id: Int = R.id.tv_two_sure) {
        // Reads the latest PopupWindow from the application shadow, so it must only be called
        // after the screen has shown the popup to be answered.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        waitFor { true }
    }

    /**
     * True only when the answer body contains the literal "isActive":true; any other body reads as
     * inactive.
     */
    private fun active(worker: Int = 1) =
        Stands.backend.call("app/judgeIsActive", mapOf("workerId" to "$worker")).contains("\"isActive\":true")

    /** The free-wash screen with the wash device connected and the counts loaded. */
    private fun freeWash(): ActivityController<FreeWashCarActivity> {
        // A second call in the same test reuses the connection, so a test can leave the screen and
        // reopen it without reconnecting.
        if (ble.allConnectedDevice.isEmpty()) {
            BlueUtil.collectBlueByMac(SimulatedWashDevice.MAC) {}
            // The connect callback is empty, so the wait on the connected list is what shows the
            // connect has finished.
            waitFor { ble.allConnectedDevice.size == 1 }
        }
        val screen = Robolectric.buildActivity(FreeWashCarActivity::class.java).setup()
        // tv_hint holds the count text, so an empty hint means the counts haven't loaded yet.
        waitFor { screen.get().text(R.id.tv_hint).isNotEmpty() }
        return screen
    }

    @Test
    fun theDeviceScreenScansConnectsRemembersAndDisconnects() {
        val a = launch<DeviceActivity>()
        // The scan must list exactly the simulated device's name before row 0 is tapped.
        waitFor { a.deviceAdapter.data.map { it.name } == listOf(SimulatedWashDevice.NAME) }
        a.findViewById<RecyclerView>(R.id.recycler_view).tapItem(0)
        popup()
        // After the connect the device leaves the scan list, moves to the connected list and its
        // MAC is stored under the "device" key, which the restart at the end of this test reads.
        waitFor { a.deviceTedAdapter.data.size == 1 }
        assertTrue(a.deviceAdapter.data.isEmpty())
        assertEquals(SimulatedWashDevice.MAC, CacheKey.getKeyStr("device"))

        // A second device must be refused: the callback throws so the test fails if it ever runs,
        // and the connected count stays 1.
        BlueUtil.collectBlue(BleDevice("OTHER", "00:11:22:33:44:55")) { throw AssertionError("second device") }
        waitFor { true }
        assertEquals("不能连多台设备", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ble.allConnectedDevice.size)

        // Tapping the connected row disconnects without a popup and puts the device back in the
        // scan list.
        a.findViewById<RecyclerView>(R.id.recycler_view_ed).tapItem(0)
        assertTrue(ble.allConnectedDevice.isEmpty())
        assertTrue(a.deviceTedAdapter.data.isEmpty())
        assertEquals(listOf(SimulatedWashDevice.NAME), a.deviceAdapter.data.map { it.name })
        // a connected device without a name is listed by its MAC
        a.deviceTedAdapter.data.add(BleDevice(null, "00:11:22:33:44:66"))
        a.deviceTedAdapter.notifyDataSetChanged()
        // Same measure and layout as tapItem, so the row's view holder exists and tv_name can be
        // read.
        val connected = a.findViewById<RecyclerView>(R.id.recycler_view_ed).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        assertEquals("00:11:22:33:44:66", connected.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text)

        // the next app start reconnects to the remembered device
        BleManager.resetForTest()
        // With the manager reset, initBlue has to reconnect from the MAC stored under "device"
        // earlier in this test.
        BlueUtil.initBlue {}
        waitFor { ble.allConnectedDevice.map { it.mac } == listOf(SimulatedWashDevice.MAC) }
    }

    @Test
    fun freeWashOpensTheDeviceLogsTheSessionClosesItAndListsIt() {
        val first = freeWash()
        val a = first.get()
        // The expected texts carry the numbers the later steps change: 3 paid counts, 5.00 per
        // count and 0 washes used this week.
        assertEquals("剩余付费次数3次。", a.text(R.id.tv_money_num))
        assertEquals("购买次数\n¥5.00", a.text(R.id.tv_num))
        assertEquals("每周可以免费洗车2次，每次10分钟内。您本周已使用0次。开机优先使用免费次数。", a.text(R.id.tv_hint))

        a.tap(R.id.iv_main_bt)
        popup()
        waitFor { a.text(R.id.tv_hint).contains("已使用1次") }
        // The free open sends stime=6000 to the device and the used count shown in the hint goes
        // from 0 to 1.
        assertEquals("stime=6000", device.lastCommand)
        assertEquals("设备开启", a.text(R.id.tv_statue))
        assertTrue(active())

        // leaving the screen and coming back resumes the session
        passSeconds(60)
        // The first screen is destroyed before the second opens, so the second must pick up the
        // running session by itself.
        first.pause().stop().destroy()
        val b = freeWash().get()
        waitFor { b.text(R.id.tv_statue) == "设备开启" }
        // After 60 + 240 seconds the session is still open, so the close here comes from the tap:
        // the device gets stime=0 and the backend no longer reports it active.
        passSeconds(240)
        b.tap(R.id.iv_main_bt)
        popup()
        waitFor { !active() }
        assertEquals("stime=0", device.lastCommand)
        assertEquals("设备关闭", b.text(R.id.tv_statue))

        // a new session is not ended by the countdown of the closed session or of the closed screen
        passSeconds(1)
        b.tap(R.id.iv_main_bt)
        popup()
        waitFor { active() }
        // 310 seconds is longer than the 300 the first session ran, so any countdown left over
        // from it or from the destroyed first screen would have ended by now; the device must
        // still be running.
        passSeconds(310)
        assertTrue(device.isRunning)
        assertEquals("设备开启", b.text(R.id.tv_statue))

        // tv_Right opens the history; each check moves the clock a second until the free entry
        // shows, and the paid entry must then be there too.
        b.tap(R.id.tv_Right)
        val history = next(b)
        waitFor { passSeconds(1); texts(history).contains("免费开启") }
        assertTrue(texts(history).contains("付费开启"))
    }

    @Test
    fun freeWashWithoutTheDeviceUsesNoWash() {
        // Launched without freeWash, so no device is connected; the confirm must not start a
        // backend session and the status stays closed.
        val a = launch<FreeWashCarActivity>()
        waitFor { a.text(R.id.tv_hint).isNotEmpty() }
        a.tap(R.id.iv_main_bt)
        popup()
        settle()
        assertFalse(active())
        assertEquals("设备关闭", a.text(R.id.tv_statue))
    }

    @Test
    fun freeWashUsesFreeThenPaidCountsResumesAndClosesAtTheEnd() {
        // Worker 3 here; the two logs saved for today use up the free washes, which leaves 1 paid
        // count for the open.
        loginAs(3)
        // Both start and end are today at midnight.
        val today = "${java.time.LocalDate.now()} 00:00:00"
        repeat(2) {
            Stands.backend.call("app/saveFreeWashCarLog", mapOf("wid" to "3", "type" to "1", "starttime" to today, "endtime" to today))
        }
        val a = freeWash().get()
        assertEquals("剩余付费次数1次。", a.text(R.id.tv_money_num))
        a.tap(R.id.iv_main_bt)
        popup()
        // The open takes the last paid count, so the shown count drops from 1 to 0.
        waitFor { a.text(R.id.tv_money_num) == "剩余付费次数0次。" }
        assertTrue(device.isRunning)

        // coming back to the screen resumes the running session from the device's own time
        passSeconds(60)
        // The first screen is not closed; the new one resumes the session on its own.
        val b = freeWash().get()
        waitFor { b.text(R.id.tv_statue) == "设备开启" }
        // On resume the screen asks the device for its remaining time with gtime=? instead of
        // trusting its own clock.
        assertEquals("gtime=?", device.lastCommand)
        val (m, s) = b.text(R.id.tv_time).split(":").map { it.toInt() }
        // The time is shown as mm:ss; a reading of 08:55 gives 8*60+55 = 535, inside 530..540, so
        // it passes.
        assertTrue(m * 60 + s in 530..540)

        // 541 seconds outlasts the most the resumed screen can show, so the session must have
        // ended on its own: the device stops, gets stime=0 and worker 3 is no longer active.
        passSeconds(541)
        waitFor { !active(3) }
        assertFalse(device.isRunning)
        assertEquals("stime=0", device.lastCommand)
        assertEquals("设备关闭", b.text(R.id.tv_statue))

        passSeconds(1)
        // With no counts left the confirm only shows the toast: the device keeps stime=0 and no
        // session starts.
        b.tap(R.id.iv_main_bt)
        popup()
        assertEquals("次数已用完", ShadowToast.getTextOfLatestToast())
        assertEquals("stime=0", device.lastCommand)
        assertFalse(active(3))
    }

    @Test
    fun countsAreBoughtOnlyWithAPaidAnswer() {
        val a = freeWash().get()
        a.tap(R.id.tv_num)
        popup(R.id.btn_wx)
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        next(a)
        // Before nextPayErrCode is set, coming back from the WeChat screen shows the not-finished
        // toast and buys nothing.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())

        // errCode 0 alone is not enough: the order must also be paid on the backend with the
        // request's prepayId before the count rises from 3 to 4.
        WXAPIFactory.nextPayErrCode = 0
        passSeconds(1)
        a.tap(R.id.tv_num)
        popup(R.id.btn_wx)
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        Stands.backend.payOrder(WXAPIFactory.lastPayReq.prepayId)
        next(a)
        waitFor { a.text(R.id.tv_money_num) == "剩余付费次数4次。" }

        passSeconds(1)
        a.tap(R.id.tv_num)
        popup(R.id.btn_alipay)
        // Before nextResultStatus is set, the Alipay attempt ends in the cancel toast and the
        // count stays at 4.
        waitFor { ShadowToast.getTextOfLatestToast() == "支付取消" }

        PayTask.nextResultStatus = "9000"
        // holding PayTask's lock keeps the paid answer back until the payment service has sent its notice
        synchronized(PayTask::class.java) {
            // Cleared so the wait below sees this attempt's order info and not the one from the
            // earlier attempt.
            PayTask.lastOrderInfo = null
            passSeconds(1)
            a.tap(R.id.tv_num)
            popup(R.id.btn_alipay)
            waitFor { PayTask.lastOrderInfo != null }
            // The out_trade_no value is cut out of the order info and paid on the backend while
            // the lock is still held; the count then rises from 4 to 5.
            Stands.backend.payOrder(PayTask.lastOrderInfo.substringAfter("out_trade_no=").substringBefore("&"))
        }
        waitFor { a.text(R.id.tv_money_num) == "剩余付费次数5次。" }
    }
}
