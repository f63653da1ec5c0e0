/*
 * Drives the worker's "mine" screens under Robolectric against the stub backend that the Stands
 * runner provides. Each screen is checked both on the UI and through direct backend calls. The
 * private helpers form a small driver: tap spaces clicks a second apart, wait idles the main
 * looper between checks, started and opens read the queue of launched activities, and api reads
 * server state so a UI result can be compared with what was stored. Most tests log in as worker 1
 * and then walk one screen's flow in order, since later steps use the screens and popups that
 * earlier taps opened.
 */
package com.f.washcar

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.utils.Md5
import com.bumptech.glide.Glide
import com.clj.fastble.BleManager
import com.example.emanagercar.ui.base.BaseWebActivity
import com.example.emanagercar.ui.base.VideoActivity
import com.f.washcar.base.BaseRecyclerFragment
import com.f.washcar.base.local.ImageListActivity.HeadActivity
import com.f.washcar.ui.main.OrderActivity
import com.f.washcar.ui.mine.*
import com.f.washcar.ui.pub.LoginActivity
import com.f.washcar.utils.Cache.CacheKey
import com.f.washcar.utils.glide.GlideCacheUtil
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.Stands
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.reflect.KClass

@RunWith(Stands::class)
class MineJobsTest {
    /**
     * Read through a getter, so each access asks Robolectric for the current application instead
     * of holding one captured at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The condition handed to waitFor idles the main looper by 100 ms before each check, so posted
     * callbacks and delayed work run between polls.
     */
    private fun wait(c: () -> Boolean) = waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); c() }
    private fun Activity.v(id: Int): View = findViewById(id)
    private fun Activity.tv(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * One second of test time passes before every click, so consecutive taps on one screen are
     * spaced apart instead of landing in the same instant.
     */
    private fun tap(v: View) { passSeconds(1); v.performClick() }
    /**
     * Null-safe at each step, so it yields null while no popup or no such text view exists yet and
     * can be polled inside wait.
     */
    private fun popText() = shadowOf(app).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.tv_content_del_sure)?.text?.toString()
    /**
     * Unlike popText, this throws when no popup has been shown.
     */
    private fun pop(id: Int) = tap(shadowOf(app).latestPopupWindow.contentView.findViewById(id))
    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so every poll drains one
     * entry, and intents without a component, such as implicit ones, are dropped until an explicit
     * start turns up.
     */
    private fun started(a: Activity): Intent { var i: Intent? = null; wait { i = shadowOf(a).nextStartedActivity; i?.component != null }; return i!! }
    /**
     * Taps the view first, then requires the started component to be exactly class c; the returned
     * intent lets callers check its extras.
     */
    private fun opens(a: Activity, v: View, c: KClass<*>): Intent = started(a.also { tap(v) }).also { assertEquals(c.java.name, it.component!!.className) }
    /**
     * Calls the stub backend directly with form fields and parses its JSON reply, bypassing the
     * app.
     */
    private fun api(path: String, vararg f: Pair<String, String>) = JSONObject(Stands.backend.call(path, mapOf(*f)))
    private fun agreement(type: Int) = api("queryShowAndAgreement", "type" to "$type").getJSONObject("data").getString("content")
    /**
     * The password is sent as its MD5, and callers compare the returned code with 0, which the
     * tests treat as a successful login.
     */
    private fun login(pwd: String) = api("app/login/loginByPassword", "phone" to "13800000001", "password" to Md5.getMd5Value(pwd)).getInt("code")
    /**
     * Forces a measure and layout at 3000 by 3000 px so the list binds rows without a window; only
     * rows that fit in that area are returned, in on-screen order.
     */
    private fun rows(root: View, id: Int = R.id.recycler_view): List<View> {
        val rv = root.findViewById<RecyclerView>(id)
        val s = View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY)
        rv.measure(s, s); rv.layout(0, 0, 3000, 3000)
        return (0 until rv.childCount).map(rv::getChildAt)
    }
    /**
     * Depth-first with each parent before its children, so every view of the tree appears once.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())
    /**
     * The pure-barcode hint makes ZXing read the whole image as the code; decoding throws when no
     * code is found.
     */
    private fun qr(px: IntArray, w: Int, h: Int) = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, px))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    /**
     * 86400000 ms is one day, so day(0) is today, day(1) yesterday and day(10) ten days back, in
     * the year.month.day form the screens show.
     */
    private fun day(back: Int) = SimpleDateFormat("yyyy.MM.dd").format(System.currentTimeMillis() - back * 86400000L)

    @Test
    fun hubShowsTheWorkerOpensEachScreenAndLogsOut() {
        BleManager.resetForTest()
        loginAs(1)
        val c = Robolectric.buildActivity(MineActivity::class.java).setup()
        val a = c.get()
        assertEquals(listOf("张师傅", "金牌洗车师", "1"), listOf(a.tv(R.id.tv_name), a.tv(R.id.tv_head_icon), a.tv(R.id.tv_work_no)))
        // Each id is tapped through opens, which also drains its launch from the queue; two
        // different rows both lead to DeviceActivity.
        mapOf(R.id.iv_head to PersionInfoActivity::class, R.id.iv_code to MineQrCodeActivity::class, R.id.tv_earning to EarningActivity::class,
            R.id.tv_free_wash_car to DeviceActivity::class, R.id.tv_device to DeviceActivity::class, R.id.tv_order to MineOrderActivity::class,
            R.id.tv_mine_msg to MineMsgActivity::class, R.id.tv_mine_eval to MineEvalActivity::class, R.id.tv_setting to SettingActivity::class,
            R.id.tv_about to AboutActivity::class).forEach { (id, cls) -> opens(a, a.v(id), cls) }
        val video = opens(a, a.v(R.id.tv_video), VideoActivity::class)
        // The video row passes the content the backend returns for agreement type 8 as its url
        // extra, with a fixed title.
        assertEquals(agreement(8) to "教学视频", video.getStringExtra("url") to video.getStringExtra("title"))
        // Changing the cached name and then pausing and resuming shows that the screen re-reads
        // the cached user info on resume.
        CacheKey.saveUserInfo(CacheKey.userInfo.apply { data.name = "张三" })
        c.pause().resume()
        assertEquals("张三", a.tv(R.id.tv_name))
        tap(a.v(R.id.tv_login_out))
        // Confirming the logout popup must finish the screen, clear the stored user id and start
        // the login screen.
        pop(R.id.tv_two_sure)
        assertTrue(a.isFinishing && CacheKey.userId.isEmpty())
        assertEquals(LoginActivity::class.java.name, started(a).component!!.className)
    }

    @Test
    fun profileUploadsANewAvatarOpensRankAndChangesThePassword() {
        loginAs(1)
        val a = launch<PersionInfoActivity>()
        assertEquals(listOf("张师傅", "1", "138****0001", "金牌洗车师"), listOf(R.id.tv_name, R.id.tv_num, R.id.tv_phone, R.id.tv_rank).map { a.tv(it) })
        tap(a.v(R.id.ll_head))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Choosing the first entry of the chooser dialog must start the camera for a result; the
        // test then plays the camera's part.
        val cam = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.action)
        // The PNG is written in the external pictures directory under the last path segment of the
        // EXTRA_OUTPUT uri, before the result is delivered.
        File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), cam.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null)
        // The cached avatar changes only after the upload returns the stub's file path; the next
        // line checks the server stored that same path.
        wait { CacheKey.userInfo.data.img.contains("/files/up") }
        assertEquals(CacheKey.userInfo.data.img, api("app/workerInfo/queryWorkerInfoById", "workerId" to "1").getJSONObject("data").getString("img"))
        val rank = opens(a, a.v(R.id.ll_rank), BaseWebActivity::class)
        assertEquals(agreement(14) to "我的等级", rank.getStringExtra("url") to rank.getStringExtra("title"))
        // The screen started by the change-password row is cast to ChangeLoginPwdActivity, so any
        // other screen fails here.
        val p = next(a.also { tap(a.v(R.id.ll_change_pwd)) }) as ChangeLoginPwdActivity
        tap(p.v(R.id.tv_tip_code))
        // The stub records the last code it sent for each phone, which lets the test type the real
        // code.
        wait { Stands.backend.lastCode("13800000001") != null }
        // Two seconds pass so the countdown has begun before its label and disabled state are
        // checked.
        passSeconds(2)
        assertEquals("短信验证码已发送至绑定手机号138****0001", p.tv(R.id.tv_hint))
        assertTrue(p.tv(R.id.tv_tip_code).endsWith("秒后重新获取") && !p.v(R.id.tv_tip_code).isEnabled)
        p.type(R.id.et_login_code, Stands.backend.lastCode("13800000001"))
        p.type(R.id.et_login_pwd, "654321")
        tap(p.v(R.id.tv_sure_login))
        wait { p.isFinishing }
        // The new password logs in with code 0 only if the server stored it.
        assertEquals(0, login("654321"))
    }

    @Test
    fun qrCodeShowsTheWorkerIdAndIsSaved() {
        loginAs(1)
        val a = launch<MineQrCodeActivity>()
        // The QR image arrives asynchronously, so the test waits for a drawable before reading its
        // pixels.
        wait { a.findViewById<ImageView>(R.id.iv_ar).drawable != null }
        val b = (a.findViewById<ImageView>(R.id.iv_ar).drawable as BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        assertEquals("?XHXC=1", qr(px, b.width, b.height))
        tap(a.v(R.id.tv_sure_login))
        // Saving must leave exactly one file starting with qrcode_ in the external pictures
        // directory; single throws on none or several.
        val f = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single { it.name.startsWith("qrcode_") }
        // Read back with ImageIO so the stored file, not the in-memory bitmap, is decoded.
        val img = ImageIO.read(f)
        assertEquals("?XHXC=1", qr(img.getRGB(0, 0, img.width, img.height, null, 0, img.width), img.width, img.height))
    }

    @Test
    fun earningsShowTotalsPerPeriodAndDetailsForAChosenRange() {
        loginAs(1)
        // Reads the server's totals for one period type, so each tab is checked against the
        // backend instead of fixed numbers.
        fun e(t: Int) = api("queryEarningsByType", "workerId" to "1", "type" to "$t").getJSONObject("data")
        val a = launch<EarningActivity>()
        // The overall total has a space after the currency sign, unlike the detail screen's total.
        wait { a.tv(R.id.tv_all_money) == "¥ 103.00" && a.tv(R.id.tv_bs) == "共计3笔" }
        // Each period tab, once tapped, must show the server money and count for its type and be
        // drawn at full alpha.
        for ((id, t) in listOf(R.id.tv_week to 3, R.id.tv_month to 4, R.id.tv_today to 2)) {
            tap(a.v(id))
            wait { a.tv(R.id.tv_money) == "¥" + e(t).getString("money") && a.tv(R.id.tv_money_num) == "${e(t).getInt("bs")}笔" }
            assertEquals(1f, a.v(id).alpha)
        }
        val d = next(a.also { tap(a.v(R.id.tv_detail)) }) as EarningDetailActivity
        // The detail range opens from yesterday to today.
        assertEquals(day(1) to day(0), d.tv(R.id.tv_start_time) to d.tv(R.id.tv_end_time))
        tap(d.v(R.id.tv_start_time))
        // The date picker lives in a dialog, so its views are searched from the dialog window's
        // decor view.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -10) }
        all(root).filterIsInstance<DatePicker>().single().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        all(root).single { it is TextView && it.text.toString() == "确认" }.performClick()
        assertEquals(day(10), d.tv(R.id.tv_start_time))
        tap(d.v(R.id.tv_query))
        wait { d.tv(R.id.tv_earning_total) == "¥103.00" && d.tv(R.id.tv_bs) == "3笔" }
        val f = d.earningDetailFragment
        // free serves as both an adapter index and a row index, which holds because all three rows
        // fit the laid-out area in adapter order.
        val r = rows(f.view!!)
        // Type 3 rows carry the free-wash reward label and open nothing when clicked.
        val free = f.adapter.data.indexOfFirst { it.type == 3 }
        assertEquals("免费洗车奖励", r[free].findViewById<TextView>(R.id.tv_name).text.toString())
        r[free].performClick()
        assertNull(shadowOf(d).nextStartedActivity)
        // Picks row 0 unless it is the free row, then row 1; that row must open the order screen
        // with its item id.
        val i = (0..2).first { it != free }
        assertEquals(f.adapter.data[i].id, opens(d, r[i], OrderActivity::class).getIntExtra("orderId", 0))
    }

    @Test
    fun myOrdersListsEachTabInStepWithSwiping() {
        loginAs(1)
        val a = launch<MineOrderActivity>()
        wait { a.allFragment.adapter.data.size == 6 }
        val vp = a.findViewById<ViewPager>(R.id.viewpager)
        // Setting the pager page directly must move the highlight: the chosen tab at alpha 1, the
        // others at 0.6.
        vp.currentItem = 2
        assertEquals(listOf(0.6f, 0.6f, 1f, 0.6f), listOf(R.id.tv_all, R.id.tv_wait, R.id.tv_over, R.id.tv_cancel).map { a.v(it).alpha })
        wait { a.overFragment.adapter.data.map { it.status }.toSet() == setOf("服务完成") && a.overFragment.adapter.data.size == 2 }
        tap(a.v(R.id.tv_cancel))
        // Tapping a tab label must move the pager to that tab's page, here 3.
        assertEquals(3, vp.currentItem)
        wait { a.cancelFragment.adapter.data.map { it.id } == listOf(106) }
        tap(a.v(R.id.tv_wait))
        // Sorted, because only the members of this tab are checked, not their order.
        wait { a.waitFragment.adapter.data.map { it.id }.sorted() == listOf(101, 102, 103) }
    }

    @Test
    fun messagesShowAsTextOpenNoticesAndClear() {
        loginAs(1)
        val a = launch<MineMsgActivity>()
        val f = a.mineMsgFragment
        wait { f.adapter.data.size == 3 }
        val r = rows(f.view!!)
        // The first row must show its title on its own line, then the body with its HTML tags
        // removed.
        assertTrue(texts(r[0]).startsWith("新订单提醒\n") && texts(r[0]).contains("您有一个新的洗车订单，请及时处理。") && !texts(r[0]).contains("<p>"))
        assertTrue(texts(r[1]).startsWith("系统资讯\n") && texts(r[1]).contains("春节期间服务安排"))
        // Opening a notice passes its raw HTML as the url extra of the web screen.
        assertEquals("<p>春节期间照常接单，服务费上浮10%。</p>", opens(a, r[1], BaseWebActivity::class).getStringExtra("url"))
        // The right title-bar action clears all messages after confirmation; the empty-state view
        // must then show, and the server list must be empty too.
        tap(a.tv_Right)
        pop(R.id.tv_two_sure)
        wait { f.adapter.data.isEmpty() && f.view!!.findViewById<View>(R.id.ll_nothing).visibility == View.VISIBLE }
        assertEquals(0, api("news/queryMyNewsByWorkerId", "workerId" to "1").getJSONArray("data").length())
    }

    @Test
    fun reviewsShowLitStarsAndReadOnlyPhotosTwentyAPage() {
        loginAs(1)
        val a = launch<MineEvalActivity>()
        val f = a.mineEvalFragment
        wait { f.adapter.data.size == 2 }
        // pageSize is private in BaseRecyclerFragment, so reflection reads it to check that this
        // list pages by twenty.
        assertEquals(20, BaseRecyclerFragment::class.java.getDeclaredField("pageSize").apply { isAccessible = true }.get(f))
        val r = rows(f.view!!)
        // Each review row holds its own star list; a star counts as lit when its drawable came
        // from the icon_star resource, giving five and four here.
        val lit = r.map { row -> rows(row).count { shadowOf((it.findViewById<ImageView>(R.id.tv_star)).drawable).createdFromResId == R.mipmap.icon_star } }
        assertEquals(listOf(5, 4), lit)
        assertTrue(texts(r[0]).contains("洗得很干净，师傅很专业！"))
        val img = rows(r[0], R.id.recycler_view_img)
        val head = opens(a, img[1].findViewById(R.id.iv_img), HeadActivity::class)
        // The viewer gets delete set to "1" and the review's two photo paths joined by commas.
        assertEquals("1", head.getStringExtra("delete"))
        assertEquals(2, head.getStringExtra("data")!!.split(",").size)
    }

    @Test
    fun settingsShowAndClearTheImageCacheOfferTheUpdateAndLogOut() {
        loginAs(1)
        val dir = Glide.getPhotoCacheDir(app)!!
        // 2048 bytes written into Glide's photo cache must read as 2KB on the screen.
        File(dir, "img").writeBytes(ByteArray(2048))
        val a = launch<SettingActivity>()
        assertEquals(listOf("张师傅", "2KB", "1.0.0"), listOf(R.id.tv_name, R.id.tv_num_h, R.id.tv_version_code).map { a.tv(it) })
        tap(a.v(R.id.ll_clear))
        pop(R.id.tv_two_sure)
        // The label drops to 0KB right after confirming, while the real cache size is polled until
        // clearing finishes.
        assertEquals("0KB", a.tv(R.id.tv_num_h))
        wait { GlideCacheUtil.getInstance().getCacheSize(app) == "0KB" }
        // The stub's first versions row is set above the installed 1.0.0, so the check offers an
        // update.
        Stands.backend.set("versions", 0, "version", "1.1")
        tap(a.v(R.id.ll_version))
        wait { popText() == "有新版本是否更新" }
        pop(R.id.tv_two_sure)
        // Confirming the update must queue exactly one DownloadManager request.
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount)
        tap(a.v(R.id.tv_login_out))
        pop(R.id.tv_two_sure)
        assertTrue(a.isFinishing && CacheKey.userId.isEmpty())
        assertEquals(LoginActivity::class.java.name, started(a).component!!.className)
    }

    @Test
    fun aboutOpensItsPagesAndAccountDeletionStopsTheLogin() {
        loginAs(1)
        val a = launch<AboutActivity>()
        // Each row opens the web screen with the content of its agreement type; only type 1 also
        // passes a hint of "1".
        for ((id, t, title) in listOf(Triple(R.id.ll_ys, 3, "隐私政策"), Triple(R.id.ll_yh, 2, "用户协议"), Triple(R.id.ll_gy, 1, "关于我们"))) {
            val i = opens(a, a.v(id), BaseWebActivity::class)
            assertEquals(listOf(agreement(t), title, if (t == 1) "1" else null), listOf("url", "title", "hint").map { i.getStringExtra(it) })
        }
        // Deletion runs through two screens: the first confirms in a popup, the second asks for an
        // SMS code.
        val d = next(a.also { tap(a.v(R.id.ll_zx)) }) as DelAcountActivity
        tap(d.v(R.id.tv_sure))
        pop(R.id.tv_two_del)
        val s = next(d) as DelAcountSureActivity
        tap(s.v(R.id.tv_login_get_code))
        wait { Stands.backend.lastCode("13800000001") != null }
        s.type(R.id.et_login_code, Stands.backend.lastCode("13800000001"))
        tap(s.v(R.id.tv_sure_login))
        pop(R.id.tv_two_del)
        assertEquals(LoginActivity::class.java.name, started(s).component!!.className)
        // After deletion, the old password must no longer log in with code 0.
        assertNotEquals(0, login("123456"))
    }

    @Test
    fun webPagesLoadAUrlOrShowHtmlWithTitleAndHint() {
        val a = launch<AboutActivity>()
        // An address is loaded as a URL, and a hint of "1" makes the bottom hint visible.
        BaseWebActivity.to(a, "http://127.0.0.1/page", "网页", "1")
        val w = next(a)
        assertEquals("http://127.0.0.1/page", shadowOf(w.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("网页" to View.VISIBLE, w.tv(R.id.tv_base_title) to w.v(R.id.tv_hint_bottom).visibility)
        // HTML content is loaded as data whose body ends with the given markup, and without a hint
        // the bottom hint is gone.
        VideoActivity.to(a, "<p>视频</p>", "教学视频")
        val v = next(a)
        assertTrue(shadowOf(v.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.endsWith("<body><p>视频</p>"))
        assertEquals("教学视频" to View.GONE, v.tv(R.id.tv_base_title) to v.v(R.id.tv_hint_bottom).visibility)
        // a link to the page's own site stays in the page; one to another site goes to the browser
        for ((page, link) in listOf(w to "http://127.0.0.1/next", w to "https://outside.example/", v to "https://outside.example/")) {
            val web = page.findViewById<WebView>(R.id.webView)
            // Called directly, as the web view would call it for a clicked link; outside links
            // start a browser intent carrying the link, same-site ones load in the web view.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
            // nextStartedActivity pops the queue, so each pass sees only the start made by its own
            // link, and none for the same-site link.
            val browser = shadowOf(page).nextStartedActivity
            assertEquals(link, if (link.contains("outside")) browser.dataString else shadowOf(web).lastLoadedUrl)
        }
        // A null content must still open the screen with its title.
        VideoActivity.to(a, null, "教学视频")
        assertEquals("教学视频", next(a).tv(R.id.tv_base_title))
    }

    @Test
    fun badCodesAndPasswordsAreRefusedAndTheVersionCheckFollowsTheServer() {
        loginAs(1)
        val p = launch<ChangeLoginPwdActivity>()
        // The three cases hit separate checks in turn: a code that is too short, a password that
        // is too short, and a well-formed code the server rejects.
        for ((code, pwd, msg) in listOf(Triple("12", "654321", "请输入正确的验证码"), Triple("1234", "12345", "请输入正确的密码"), Triple("0000", "654321", "验证码错误"))) {
            p.type(R.id.et_login_code, code); p.type(R.id.et_login_pwd, pwd)
            tap(p.v(R.id.tv_sure_login))
            wait { ShadowToast.getTextOfLatestToast() == msg }
        }
        // No refused attempt may close the screen, and the original password must still log in.
        assertFalse(p.isFinishing)
        assertEquals(0, login("123456"))
        val s = launch<DelAcountSureActivity>()
        // A three-digit code is refused only after the confirmation popup.
        s.type(R.id.et_login_code, "123")
        tap(s.v(R.id.tv_sure_login))
        pop(R.id.tv_two_del)
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast())
        val set = launch<SettingActivity>()
        // A version equal to the installed one reports being current; a newer one with mandatory
        // set to 1 asks for a forced upgrade.
        for ((version, mandatory, text) in listOf(Triple("1.0.0", 0, "当前APP版本已是最新版，无需更新！"), Triple("2.0", 1, "版本已过时，是否强制升级?"))) {
            Stands.backend.set("versions", 0, "version", version); Stands.backend.set("versions", 0, "mandatory", "$mandatory")
            tap(set.v(R.id.ll_version))
            // Searches the whole view tree of the latest popup for the expected text, and keeps
            // polling while no popup exists.
            wait { shadowOf(app).latestPopupWindow?.contentView?.let { all(it) }?.any { it is TextView && it.text.toString() == text } == true }
        }
    }
}
