/*
 * Drives the order flows of the wash worker app under Robolectric against the Stands stub backend
 * and a simulated BLE wash device: the order detail in each status, the car's map, phone calls,
 * the photos that start and end a service, the timed device run and the problem report. Screens
 * are reached as a user reaches them, through clicks and the activities those clicks start.
 * Results are checked on screen and in the backend's stored orders and tables. The helpers lay out
 * recycler views without a window, answer camera requests with a small PNG, and read or confirm
 * the latest popup.
 */
package com.f.washcar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.clj.fastble.BleManager
import com.clj.fastble.SimulatedWashDevice
import com.f.washcar.base.local.ImageListActivity.HeadActivity
import com.f.washcar.ui.main.*
import com.f.washcar.ui.mine.DeviceActivity
import com.f.washcar.utils.BlueUtil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Stands
import java.io.File
import java.net.URL

@RunWith(Stands::class)
class OrderJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun Activity.tv(id: Int) = findViewById<TextView>(id)
    /**
     * Only VISIBLE counts, so INVISIBLE and GONE views both report as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Throws when no popup has been shown yet.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView
    /**
     * Clicks a view of the latest popup at once, without letting time pass first.
     */
    private fun tap(id: Int) = popup().findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun order(id: Int) = JSONObject(Stands.backend.call("queryOrderDetailById", mapOf("id" to "$id"))).getJSONObject("data")
    /**
     * Int values become Int extras; anything else is stored as its string form.
     */
    private fun intent(vararg kv: Pair<String, Any>) = Intent().apply {
        kv.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v.toString()) }
    }

    /**
     * The detail loads asynchronously; a non-empty status label marks it loaded, so callers can
     * check the rest at once.
     */
    private fun detail(id: Int) = launch<OrderActivity>(intent("orderId" to id)).also { a ->
        waitFor { a.tv(R.id.tv_statue).text.isNotEmpty() }
    }

    /** Lays the grid out and answers its cell i. */
    private fun cell(a: Activity, id: Int, i: Int): View {
        val rv = a.findViewById<RecyclerView>(id)
        // A height spec of 0 is UNSPECIFIED mode, so the list grows to fit every item and each
        // position gets a bound holder; a missing holder makes the !! throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Counts adapter items, which on the photo grids include the add cell.
     */
    private fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter!!.itemCount

    /** Answers the camera intent as the device does: a PNG in the file behind EXTRA_OUTPUT, then RESULT_OK. */
    private fun shoot(a: Activity) {
        // nextStartedActivityForResult removes the request it returns, so each call answers one
        // camera launch.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.action)
        val out = req.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun detailShowsEachStatus() {
        // Reporting a problem on order 102 through the stub first makes 102 a reported order,
        // which the loop below relies on.
        Stands.backend.call("reportException", mapOf("id" to "102", "orderNum" to "XC202401010102", "reason" to "1", "content" to "x"))
        val serving = detail(101)
        // The car's fields are joined with " | ".
        assertEquals("大众 | 川A12345 | 白色 | 轿车", serving.tv(R.id.tv_car_info).text)
        assertEquals("确认服务完成", serving.tv(R.id.tv_start_server).text)
        assertTrue(serving.shown(R.id.ll_server_before) && serving.shown(R.id.tv_up_error))
        assertFalse(serving.shown(R.id.ll_end_wash_car))
        assertEquals(1, count(serving, R.id.recycler_view_start))
        // Clicking the only start photo must open the viewer read-only, with delete hidden, at 1
        // of 1.
        cell(serving, R.id.recycler_view_start, 0).findViewById<View>(R.id.iv_img).performClick()
        val viewer = next(serving) as HeadActivity
        assertEquals(View.INVISIBLE, viewer.findViewById<View>(R.id.tv_del).visibility)
        assertEquals("1/1", viewer.tv(R.id.tv_current_num).text.toString() + viewer.tv(R.id.tv_num).text)

        val green = ContextCompat.getColor(app, R.color.green_main)
        // Order 201 is pending and unreported, so its start button is enabled and green; 102 gets
        // a disabled button instead.
        for ((id, free) in listOf(201 to true, 102 to false)) {
            val pending = detail(id)
            val start = pending.tv(R.id.tv_start_server)
            assertEquals("开始服务", start.text)
            assertEquals(free, start.isEnabled)
            assertEquals(free, (start.background as ColorDrawable).color == green)
            assertEquals(free, pending.shown(R.id.tv_up_error)) // 102 was reported (sbyc 1)
            assertFalse(pending.shown(R.id.ll_server_before) || pending.shown(R.id.ll_end_wash_car))
        }

        val done = detail(104)
        // A finished order states its completion time and the service duration, here 40 minutes,
        // and hides the bottom buttons.
        assertTrue(done.tv(R.id.tv_time).text.matches(Regex("完成时间.+，本次服务耗时40分钟。")))
        assertTrue(done.shown(R.id.ll_server_before) && done.shown(R.id.ll_end_wash_car))
        assertFalse(done.shown(R.id.ll_buttom))
        assertEquals(1, count(done, R.id.recycler_view_end))

        val cancelled = detail(106)
        // A cancelled order shows only its cancellation text, with no photo sections and no bottom
        // bar.
        assertEquals("您取消了此订单，期待您的下次使用。", cancelled.tv(R.id.tv_time).text)
        assertFalse(cancelled.shown(R.id.ll_server_before) || cancelled.shown(R.id.ll_end_wash_car) || cancelled.shown(R.id.ll_buttom))
    }

    @Test
    fun mapCentresOnTheCarAndNavigatesInAMap() {
        val detail = detail(101)
        detail.findViewById<View>(R.id.tv_site).performClick()
        val site = next(detail) as CarSiteActivity
        val car = LatLng(30.6573, 104.0665)
        val map = site.findViewById<MapView>(R.id.map_view).map
        assertEquals(car, map.cameraPosition.target)
        // Exactly one marker must sit on the car, with an icon wider than one pixel.
        val marker = map.mapScreenMarkers.single()
        assertEquals(car, marker.position)
        assertTrue(marker.options.icon.width > 1)
        assertEquals("天府广场东侧停车场", site.tv(R.id.tv_start_site).text)
        assertEquals("人民南路一段88号", site.tv(R.id.tv_end_site).text)
        // The camera is moved away first, so the recentre button is seen to bring it back.
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(0.0, 0.0)))
        site.findViewById<View>(R.id.iv_move).performClick()
        assertEquals(car, map.cameraPosition.target)
        site.findViewById<View>(R.id.iv_togaode).performClick()
        // Navigation leaves the app through an ACTION_VIEW intent for a fixed package, with the
        // car's coordinates as destination in its data.
        val nav = shadowOf(site).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "com.autonavi.minimap", nav.action to nav.`package`)
        assertTrue(nav.dataString!!.contains("dlat=30.6573&dlon=104.0665"))
    }

    @Test
    fun callsDialTheServiceAndTheCustomer() {
        val detail = detail(101)
        detail.findViewById<View>(R.id.tv_kefu).performClick()
        assertEquals(Intent.ACTION_DIAL to "tel:4000000000", shadowOf(detail).nextStartedActivity.let { it.action to it.dataString })
        detail.findViewById<View>(R.id.rl_user_phone).performClick()
        // The customer call first shows a popup about an anonymous number and dials only on
        // confirm.
        assertNull(shadowOf(detail).nextStartedActivity)
        assertEquals("将使用匿名号码拨打给对方", (popup().findViewById<TextView>(R.id.tv_content)).text)
        tap(R.id.tv_one_sure)
        assertEquals("tel:13900000011", shadowOf(detail).nextStartedActivity.dataString)
        // Order 999 is unknown to the stub; its load error shows as a toast, and confirming the
        // call then starts nothing.
        val missing = launch<OrderActivity>(intent("orderId" to 999))
        waitFor { toast() != null }
        missing.findViewById<View>(R.id.rl_user_phone).performClick()
        tap(R.id.tv_one_sure)
        assertNull(shadowOf(missing).nextStartedActivity)
    }

    @Test
    fun photosStartAndEndTheService() {
        loginAs(1)
        // The hall's first tab is held throughout, so finishing 101 can be seen to remove it
        // there.
        val hall = launch<MainActivity>().fragment.waitFragment.adapter
        waitFor { hall.itemCount == 3 }
        val old = detail(101)
        old.findViewById<View>(R.id.tv_start_server).performClick()
        val end = next(old) as StartServerPhoneActivity
        assertTrue(texts(end).contains("结束服务"))
        val submit = end.findViewById<View>(R.id.tv_sure_login)
        submit.performClick()
        assertEquals("请上传照片", toast())
        // Each time, the cell at index it is the add cell, since the photos taken so far fill the
        // positions before it.
        repeat(6) {
            cell(end, R.id.recycler_view, it).performClick()
            shoot(end)
        }
        assertEquals(6, count(end, R.id.recycler_view)) // the add cell is gone: no 7th photo
        cell(end, R.id.recycler_view, 1).performClick()
        val viewer = next(end) as HeadActivity
        assertEquals("2/6", viewer.tv(R.id.tv_current_num).text.toString() + viewer.tv(R.id.tv_num).text)
        // Each delete needs a second of time and a confirmation; after delete k+1 the viewer total
        // is 5-k and the grid holds 5-k photos plus the add cell, so the sixth leaves /0 and count
        // 1, and the viewer closes.
        repeat(6) {
            passSeconds(1)
            viewer.findViewById<View>(R.id.tv_del).performClick()
            tap(R.id.tv_two_sure)
            assertEquals("/${5 - it}", viewer.tv(R.id.tv_num).text)
            assertEquals(6 - it, count(end, R.id.recycler_view)) // photos left + the add cell
        }
        assertTrue(viewer.isFinishing)
        cell(end, R.id.recycler_view, 0).performClick()
        shoot(end)
        passSeconds(1)
        // Submitting asks for confirmation; confirming finishes both the photo screen and the old
        // detail and opens a fresh detail for 101.
        submit.performClick()
        assertEquals("您确定已经服务完成了吗？", popup().findViewById<TextView>(R.id.tv_content_del_sure).text)
        tap(R.id.tv_two_sure)
        waitFor { end.isFinishing }
        assertEquals(101, shadowOf(end).nextStartedActivity.getIntExtra("orderId", 0))
        assertTrue(old.isFinishing)
        waitFor { hall.itemCount == 2 } // the hall's first tab reloaded without 101
        val done = order(101)
        assertEquals("服务完成", done.getString("status"))
        // The stored end photo URL must serve a file starting with the four-byte PNG signature,
        // showing the shot was uploaded.
        assertEquals("\u0089PNG", String(URL(done.getString("endServiceImg")).readBytes().copyOf(4), Charsets.ISO_8859_1))

        val pending = detail(102)
        // For a pending order the same screen starts the service: one photo is enough, no
        // confirmation is asked, and the running screen opens with type 1.
        pending.findViewById<View>(R.id.tv_start_server).performClick()
        val start = next(pending) as StartServerPhoneActivity
        cell(start, R.id.recycler_view, 0).performClick()
        shoot(start)
        start.findViewById<View>(R.id.tv_sure_login).performClick()
        waitFor { start.isFinishing }
        val run = shadowOf(start).nextStartedActivity
        assertEquals(ServeringActivity::class.java.name to 1, run.component!!.className to run.getIntExtra("type", 0))
        assertEquals("服务中", order(102).getString("status"))
    }

    @Test
    fun deviceRunOpensCountsDownResumesAndCloses() {
        BleManager.resetForTest()
        val device = BleManager.getInstance().simulatedDevice
        // Each screen is built afresh for order 101; type 1 begins a run, and type 2 is used here
        // to return to a run already going.
        fun open(type: Int) = Robolectric.buildActivity(ServeringActivity::class.java, intent("orderId" to 101, "type" to type)).setup()
        var screen = open(1)
        var run = screen.get()
        // With no connected device the main button only toasts, and the device row leads to
        // DeviceActivity.
        run.findViewById<View>(R.id.iv_main_bt).performClick()
        assertEquals("请先连接设备", toast())
        run.findViewById<View>(R.id.rl_device).performClick()
        assertEquals(DeviceActivity::class.java.name, shadowOf(run).nextStartedActivity.component!!.className)
        // Connects the simulated device by its MAC; pausing and resuming the screen afterwards is
        // what hides its device row.
        BlueUtil.collectBlueByMac(SimulatedWashDevice.MAC) {}
        waitFor { BleManager.getInstance().allConnectedDevice.isNotEmpty() }
        screen.pause().resume()
        assertFalse(run.shown(R.id.rl_device))
        // Waits a second, presses the main button, checks the popup's prompt and confirms it.
        fun power(sure: String) {
            passSeconds(1)
            run.findViewById<View>(R.id.iv_main_bt).performClick()
            assertEquals(sure, popup().findViewById<TextView>(R.id.tv_content_del_sure).text)
            tap(R.id.tv_two_sure)
        }
        power("确定要开启设备吗？")
        // Starting must show the started hint, record the run start on the server, send the stime
        // command and show a 30:00 timer.
        waitFor { run.tv(R.id.tv_hint).text == "设备开启" && !order(101).isNull("eStartTime") }
        assertEquals("stime=18000", device.lastCommand)
        assertEquals("30:00", run.tv(R.id.tv_time).text)
        // After 60 s the screen is destroyed while the device keeps running.
        passSeconds(60)
        screen.pause().stop().destroy() // the worker leaves the screen

        screen = open(2)
        run = screen.get()
        waitFor { run.shown(R.id.tv_time) }
        // Reopened with type 2, the screen queries the device and shows 29:00, or 28:59 when one
        // more second has passed.
        assertTrue(run.tv(R.id.tv_time).text in listOf("29:00", "28:59"))
        assertEquals("gtime=?", device.lastCommand)
        power("确定要关闭设备吗？")
        // Switching off finishes the screen, records the end time, opens the order detail and
        // stops the device.
        waitFor { run.isFinishing && !order(101).isNull("eEndTime") }
        assertEquals(OrderActivity::class.java.name, shadowOf(run).nextStartedActivity.component!!.className)
        assertEquals("stime=0" to false, device.lastCommand to device.isRunning)
        screen.pause().stop().destroy()

        run = open(1).get()
        power("确定要开启设备吗？")
        waitFor { device.isRunning }
        // 1799 s into a fresh 30-minute run the timer shows the last second.
        passSeconds(1799)
        assertTrue(device.isRunning) // no timer of the earlier screens stopped it
        assertEquals("00:01", run.tv(R.id.tv_time).text)
        passSeconds(1)
        // At zero the screen stops the device itself and opens the detail exactly once; the
        // assertNull confirms no second start was queued.
        waitFor { run.isFinishing }
        assertEquals("stime=0", device.lastCommand)
        assertEquals(OrderActivity::class.java.name, shadowOf(run).nextStartedActivity.component!!.className)
        assertNull(shadowOf(run).nextStartedActivity)
    }

    @Test
    fun problemReportSendsReasonContentAndPhotos() {
        val detail = detail(101)
        detail.findViewById<View>(R.id.tv_up_error).performClick()
        val report = next(detail) as UpErrorActivity
        // The five reasons load from the server; the chosen one is drawn in white.
        waitFor { count(report, R.id.recycler_view_error) == 5 }
        val white = ContextCompat.getColor(app, R.color.white)
        val picked = { (0 until 5).filter { cell(report, R.id.recycler_view_error, it).findViewById<TextView>(R.id.tv_name).currentTextColor == white } }
        // The first reason is chosen at start, and choosing another deselects it.
        assertEquals(listOf(0), picked())
        cell(report, R.id.recycler_view_error, 2).performClick()
        assertEquals(listOf(2), picked())
        val submit = report.findViewById<View>(R.id.tv_sure_login)
        // The checks run in order, content first and then photos, each with its own toast.
        submit.performClick()
        assertEquals("请输入异常内容", toast())
        report.findViewById<EditText>(R.id.et_content).setText("车门有划痕")
        passSeconds(1)
        submit.performClick()
        assertEquals("请上传异常图片", toast())
        repeat(2) {
            cell(report, R.id.recycler_view_phone, it).performClick()
            shoot(report)
        }
        // Clicking a cell that already holds a photo opens the viewer at that index instead of the
        // camera.
        cell(report, R.id.recycler_view_phone, 1).performClick()
        assertEquals(1, shadowOf(report).nextStartedActivity.getIntExtra("index", -1))
        passSeconds(1)
        submit.performClick()
        // A successful report hides the report button on the detail screen behind it.
        waitFor { !detail.shown(R.id.tv_up_error) }
        val row = JSONArray(Stands.backend.table("exceptions")).getJSONObject(0)
        // The reason chosen at cell 2 is stored as reason 3.
        assertEquals(listOf(101, 3, "车门有划痕"), listOf(row.getInt("orderId"), row.getInt("reason"), row.getString("content")))
        // The photo path points into the stub's files area, derived from its API base URL.
        assertTrue(row.getString("img").startsWith(Stands.backend.baseUrl().replace("api/", "files/")))
        assertEquals("我们将会尽快为您处理，您也可以联系客服处理。", popup().findViewById<TextView>(R.id.tv_content).text)
        // The notice popup is confirmed with its single button, which closes the report screen.
        tap(R.id.tv_one_sure)
        assertTrue(report.isFinishing)
    }
}
