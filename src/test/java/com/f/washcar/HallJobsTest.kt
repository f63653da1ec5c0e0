/*
 * Exercises the order hall MainActivity and the screens it opens: news and tab buttons, the paged
 * order lists, going online and offline, the version check, routing a tapped order row by its
 * device times, and pushed orders, cancels, messages and the outside-area hint. Sounds are checked
 * by making ShadowMediaPlayer's media-info provider record each DataSource into played, and
 * bell(n) turns the cached sound path for index n into the matching DataSource so a test can
 * assert which bell rang. hall(worker) logs in, launches the hall and waits for the bell list;
 * rows(main, page) takes one tab's RecyclerView from the ViewPager. The @After step clears the
 * location fix the push test sets on MyApplication.
 */
package com.f.washcar

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.amap.api.location.AMapLocation
import com.example.emanagercar.ui.base.BaseWebActivity
import com.f.washcar.adapter.MainListAdapter
import com.f.washcar.base.MyApplication
import com.f.washcar.ui.main.GetHintActivity
import com.f.washcar.ui.main.GetOrderActivity
import com.f.washcar.ui.main.MainActivity
import com.f.washcar.ui.main.OrderActivity
import com.f.washcar.ui.mine.MineActivity
import com.f.washcar.ui.mine.MineMsgActivity
import com.f.washcar.utils.Cache.CacheKey
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.Stands
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(Stands::class)
class HallJobsTest {
    /** What AudioRecoderUtils was asked to play. */
    private val played = mutableListOf<DataSource>()

    @Before
    fun hearSounds() = ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo() }

    @After
    fun forgetFix() {
        // aMapLocation is read through the class, not an instance, so a fix set in one test would
        // still be there in the next.
        MyApplication.aMapLocation = null
    }

    /**
     * Also checks that the cached path ends with the matching file, e.g. bell(11) needs a path
     * ending bell11.wav, so a wrong index fails here.
     */
    private fun bell(n: Int) = DataSource.toDataSource(CacheKey.getVideo(n).also { assertTrue(it.endsWith("bell$n.wav")) })

    /**
     * Null when no popup was shown or the latest one is no longer showing, which lets tests assert
     * that nothing popped up.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }

    private fun tap(root: View, text: String) {
        // Depth-first search for the first TextView whose text equals the string exactly; the !!
        // fails the test when there is none.
        fun find(v: View): View? = if (v is TextView && v.text == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
    }

    /** The hall of a logged-in worker, once the bell list has come. */
    private fun hall(worker: Int): MainActivity {
        loginAs(worker)
        val main = launch<MainActivity>()
        waitFor { CacheKey.getVideo(9) != "" }
        return main
    }

    private fun rows(main: MainActivity, page: Int): RecyclerView =
        main.findViewById<ViewPager>(R.id.viewpager).getChildAt(page).findViewById(R.id.recycler_view)

    /**
     * nextStartedActivity also takes the intent off the shadow's queue, so each call sees the next
     * one, and null once none is left.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /**
     * workerId 1 sends the pushed order to worker 1; the outside-area test overrides it with 3.
     */
    private val order = mapOf("workerId" to "1", "brand" to "特斯拉", "licenseplate" to "川A00001", "color" to "红色",
        "carType" to "轿车", "position" to "南门停车场", "address" to "科华北路1号", "lat" to "30.6", "lon" to "104.0")

    @Test
    fun theHallShowsNewsButtonsOrdersAndTabs() {
        val main = hall(1)
        assertEquals("接单大厅", main.titleText)
        val zx = main.findViewById<TextView>(R.id.tv_zx)
        // News and the 3 hall list entries arrive separately, so both are awaited before any
        // check.
        waitFor { zx.isShown && main.mainListAdapter.data.size == 3 }
        assertEquals("春节期间服务安排", zx.text)
        zx.performClick()
        // Tapping the news opens BaseWebActivity with the news title and its content passed as the
        // url extra.
        val web = shadowOf(main).nextStartedActivity
        assertEquals(BaseWebActivity::class.java.name, web.component!!.className)
        assertEquals("系统资讯", web.getStringExtra("title"))
        assertTrue(web.getStringExtra("url")!!.contains("照常接单"))
        main.tv_Left.performClick()
        assertEquals(MineActivity::class.java.name, started(main))
        main.tv_Right.performClick()
        assertEquals(MineMsgActivity::class.java.name, started(main))

        val wait = rows(main, 0)
        waitFor { wait.adapter!!.itemCount == 3 && wait.childCount > 0 }
        // A row reads brand | plate | colour | car type, then the status line; the first waiting
        // and the first done rows are checked that way.
        assertTrue(texts(wait.getChildAt(0)).startsWith("大众 | 川A12345 | 白色 | 轿车\n服务中\n"))
        main.findViewById<View>(R.id.tv_over).performClick()
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val done = rows(main, 1)
        waitFor { done.adapter!!.itemCount == 2 && done.childCount > 0 }
        assertTrue(texts(done.getChildAt(0)).startsWith("宝马 | 川A13579 | 蓝色 | 轿车\n服务完成\n"))

        // Nine new orders plus the 3 waiting ones make 12: the refresh shows the first page of 10
        // and the load-more adds the last 2.
        repeat(9) { Stands.backend.createOrder(order) }
        // The SmartRefreshLayout is the list's grandparent in this layout.
        val smart = wait.parent.parent as SmartRefreshLayout
        smart.autoRefresh()
        passSeconds(1)
        waitFor { wait.adapter!!.itemCount == 10 }
        passSeconds(1)
        smart.autoLoadMore()
        passSeconds(1)
        waitFor { wait.adapter!!.itemCount == 12 }

        // The first back only shows the toast and keeps the hall open; a second back finishes it.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun tappingStartSwitchesOnlineAndOfflineWithTheirBells() {
        // Worker 2 starts online, so the first tap offers to stop taking orders.
        val main = hall(2)
        val start = main.findViewById<TextView>(R.id.tv_start)
        waitFor { start.text == "接单中" }
        start.performClick()
        tap(popup()!!.contentView, "确认停止接单")
        // Going offline plays bell 10, turns the button text white and shows ll_back; going online
        // plays bell 9, turns it green and hides ll_back again.
        waitFor { bell(10) in played }
        assertEquals("开始\n接单", start.text.toString())
        assertEquals(main.getColor(R.color.white), start.currentTextColor)
        assertTrue(main.findViewById<View>(R.id.ll_back).isShown)
        passSeconds(1)
        start.performClick()
        tap(popup()!!.contentView, "确认开始接单")
        waitFor { bell(9) in played }
        assertEquals("接单中", start.text)
        assertEquals(main.getColor(R.color.green_main), start.currentTextColor)
        assertFalse(main.findViewById<View>(R.id.ll_back).isShown)
        // The backend must also hold worker 2 as online after the second confirm.
        assertTrue(Stands.backend.call("app/workerInfo/judgeWorkerIsline", mapOf("workerId" to "2")).contains("\"isline\":true"))
    }

    @Test
    fun theVersionCheckOffersOrForcesTheDownloadOnlyWhenVersionsDiffer() {
        val same = hall(1)
        waitFor { same.mainListAdapter.data.isNotEmpty() }
        // With matching versions no popup appears once the list has loaded.
        settle()
        assertNull(popup())

        // Row 0 of versions now reads 1.1, so the next launch offers an update; confirming it
        // queues exactly one DownloadManager request.
        Stands.backend.set("versions", 0, "version", "1.1")
        val older = launch<MainActivity>()
        waitFor { popup() != null }
        assertTrue(texts(popup()!!.contentView).contains("有新版本是否更新"))
        tap(popup()!!.contentView, "确定")
        val downloads = shadowOf(older.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)

        // mandatory 1 turns the offer into a forced one, and cancelling it finishes the hall.
        Stands.backend.set("versions", 0, "mandatory", "1")
        val outdated = launch<MainActivity>()
        waitFor { popup() != null }
        assertTrue(texts(popup()!!.contentView).contains("版本已过时，是否强制升级?"))
        tap(popup()!!.contentView, "取消")
        assertTrue(outdated.isFinishing)
    }

    @Test
    fun aRowOpensTheRunningScreenOnlyWhileTheDeviceTimeLasts() {
        val main = hall(1)
        val list = rows(main, 0)
        // Sets order 0's device start and end times, refreshes, waits until the list holds exactly
        // those values, taps row 0 and returns the started screen's simple class name plus its
        // type extra, 0 when absent.
        fun click(eStart: String?, eEnd: String?): String {
            Stands.backend.set("orders", 0, "eStartTime", eStart)
            Stands.backend.set("orders", 0, "eEndTime", eEnd)
            (list.parent.parent as SmartRefreshLayout).autoRefresh()
            passSeconds(1)
            waitFor { (list.adapter as MainListAdapter).data.let { it.size == 3 && it[0].geteStartTime() == eStart && it[0].geteEndTime() == eEnd } }
            passSeconds(1)
            list.getChildAt(0).performClick()
            val i = shadowOf(main).nextStartedActivity
            return i.component!!.className.substringAfterLast('.') + i.getIntExtra("type", 0)
        }
        // Formats the time m minutes before now in the backend's yyyy-MM-dd HH:mm:ss form.
        val ago = { m: Long -> LocalDateTime.now().minusMinutes(m).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) }
        // No start time opens ServeringActivity with type 1, started 5 minutes ago and not ended
        // gives type 2, while started 40 minutes ago or already ended opens OrderActivity.
        assertEquals("ServeringActivity1", click(null, null))
        assertEquals("ServeringActivity2", click(ago(5), null))
        assertEquals("OrderActivity0", click(ago(40), null))
        assertEquals("OrderActivity0", click(ago(5), ago(1)))
        // Row 1 keeps its own times, and tapping it opens OrderActivity.
        list.getChildAt(1).performClick()
        assertEquals(OrderActivity::class.java.name, started(main))
    }

    @Test
    fun pushedOrdersOpenTheDialogAndHeartbeatsCarryThePosition() {
        val main = hall(1)
        // After hall(1) the JPush alias is the worker id.
        assertEquals("1", JPushInterface.alias)
        val beats = Stands.push.heartbeats()
        passSeconds(60)
        // Within 60 seconds at least 4 more heartbeats must reach the push side, and none of them
        // may open a screen.
        waitFor { Stands.push.heartbeats() >= beats + 4 }
        settle()
        assertNull(started(main))

        // A new order for worker 1 rings bell 11 and starts GetOrderActivity, which lists the car,
        // its position, the address and today's date.
        Stands.backend.createOrder(order)
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertTrue(bell(11) in played)
        val c = Robolectric.buildActivity(GetOrderActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val dialog = c.get()
        assertTrue(texts(dialog).contains("特斯拉 | 川A00001 | 红色 | 轿车\n车辆位置\n南门停车场\n详细地址\n科华北路1号\n下单时间\n${LocalDate.now()}"))
        // A second order while the dialog is up starts another GetOrderActivity from the dialog
        // itself.
        Stands.backend.createOrder(order)
        waitFor { shadowOf(dialog).peekNextStartedActivity() != null }
        assertEquals(GetOrderActivity::class.java.name, started(dialog))
        // While the dialog stays open bell 11 rings again within 60 seconds; once it is dismissed
        // and destroyed, another 60 seconds bring no bell 11.
        played.clear()
        passSeconds(60)
        waitFor { bell(11) in played }
        tap(dialog.window.decorView, "我知道了")
        c.destroy()
        played.clear()
        passSeconds(60)
        assertFalse(bell(11) in played)

        // Cancelling order 102 rings bell 12, and a new message for worker 1 rings bell 13.
        Stands.backend.call("CancelOrderById", mapOf("id" to "102"))
        waitFor { bell(12) in played }
        Stands.backend.addMessage(1, 1, "提醒", "内容")
        waitFor { bell(13) in played }

        // A fix as MainActivity.onLocationChanged keeps it (far outside the area).
        MyApplication.aMapLocation = AMapLocation("").apply { latitude = 31.5; longitude = 105.0 }
        // Within 15 seconds the position sent from this fix must make the backend judge worker 1
        // outside the service area.
        passSeconds(15)
        waitFor { Stands.backend.call("judgeWorkerInServiceArea", mapOf("workerId" to "1")).contains("false") }
    }

    @Test
    fun outsideTheAreaTheHintOpensThenRingsAndYieldsToOrders() {
        // Worker 3 is outside the area, so after 60 seconds the hall opens GetHintActivity.
        val main = hall(3)
        passSeconds(60)
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(GetHintActivity::class.java.name, shadowOf(main).peekNextStartedActivity().component!!.className)
        assertFalse(main.findViewById<TextView>(R.id.tv_zx).isShown) // worker 3 has no news yet
        // Building the hint from nextStartedActivity takes its intent off the queue, so the later
        // started(main) check sees only newer screens.
        val hint = Robolectric.buildActivity(GetHintActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        played.clear()
        passSeconds(60)
        // The open hint rings bell 15 within the next 60 seconds, yet neither the hall nor the
        // hint opens a further screen.
        waitFor { bell(15) in played }
        assertNull(started(main))
        assertNull(started(hint))

        // An order for worker 3 is opened from the hint screen as GetOrderActivity.
        Stands.backend.createOrder(order + ("workerId" to "3"))
        waitFor { shadowOf(hint).peekNextStartedActivity() != null }
        val intent = shadowOf(hint).nextStartedActivity
        assertEquals(GetOrderActivity::class.java.name, intent.component!!.className)
        val dialog = Robolectric.buildActivity(GetOrderActivity::class.java, intent).setup().get()
        passSeconds(60)
        settle()
        // With the order dialog open, another 60 seconds must not start anything from it.
        assertNull(started(dialog))
    }
}
