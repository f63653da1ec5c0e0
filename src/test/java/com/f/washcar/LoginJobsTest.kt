/*
 * Walks the entry flow from StartActivity's permission request through the GrideActivity ad page
 * and its skip countdown to LoginActivity, covering the privacy dialog, the input checks, password
 * and code login, double back to exit and resetting a forgotten password. tap moves the clock a
 * second before each click, and opened waits for a started screen and takes its intent. login
 * posts to the backend through HttpManager with the MD5 of the password, as the login screen does,
 * so a test can prove which password works after a reset without the screen. loginScreen marks the
 * terms as agreed in the cache first, so no privacy dialog covers the screen.
 */
package com.f.washcar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import cn.sinata.xldutils.utils.Md5
import com.example.emanagercar.ui.base.BaseWebActivity
import com.f.washcar.bean.AgreementBean
import com.f.washcar.bean.LoginBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.HttpManager
import com.f.washcar.netUtls.MyObserver
import com.f.washcar.ui.main.MainActivity
import com.f.washcar.ui.pub.ForgetPwdActivity
import com.f.washcar.ui.pub.GrideActivity
import com.f.washcar.ui.pub.LoginActivity
import com.f.washcar.ui.pub.StartActivity
import com.f.washcar.utils.Cache.CacheKey
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Stands

/**
 * With password 123456 this phone logs in as worker 1.
 */
private const val PHONE = "13800000001"

@RunWith(Stands::class)
class LoginJobsTest {
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)
    private fun Activity.type(id: Int, s: String) = v<TextView>(id).setText(s)
    private fun Activity.tap(id: Int) { passSeconds(1); v<View>(id).performClick() }

    /** The screen the activity opens once its call is answered. */
    private fun opened(a: Activity): Intent {
        // peek leaves the intent queued, so the nextStartedActivity below returns that same
        // intent.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /** Logs in through the app's HttpManager as LoginActivity does: the body on success, else msg. */
    private fun login(password: String): String {
        var answer: String? = null
        // The password goes out as its MD5 value, as the screen sends it.
        val map = hashMapOf<String, Any>("phone" to PHONE, "password" to Md5.getMd5Value(password))
        HttpManager.getInstance().post(Api.loginByPassword, map, object : MyObserver(RuntimeEnvironment.getApplication()) {
            override fun success(responseString: String) { answer = responseString }
            // Both outcomes land in answer, so a caller tells them apart by content, e.g. the
            // wrong-password message versus a LoginBean body.
            override fun onError(code: Int, msg: String, resposeString: String) { answer = msg }
        })
        waitFor { answer != null }
        return answer!!
    }

    private fun loginScreen(): LoginActivity {
        // isAgreen set to 1 means the terms count as accepted, so the privacy dialog stays closed.
        CacheKey.putKeyStr("isAgreen", "1")
        return launch()
    }

    @Test
    fun startAsksForThePermissionsThenOpensTheAdPage() {
        // JPush is initialized at app start, before any screen is launched.
        assertTrue(JPushInterface.initialized)
        val start = launch<StartActivity>()
        val asked = shadowOf(start).lastRequestedPermission
        // Camera and fine location must be among the permissions asked; the request itself shows
        // up as a started activity with the permission request action.
        assertTrue(asked.requestedPermissions.toList().containsAll(listOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)))
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(start).nextStartedActivity.action)
        // Granting every permission opens the ad page.
        start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(GrideActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)

        val refused = launch<StartActivity>()
        // Takes the permission-request intent off the queue, so the final null check sees only
        // screens opened after the denial.
        shadowOf(refused).nextStartedActivity
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("请允许所需权限后再使用", toast())
        assertTrue(refused.isFinishing)
        assertNull(shadowOf(refused).nextStartedActivity)
    }

    private fun adPage(): Pair<GrideActivity, TextView> {
        val gride = launch<GrideActivity>()
        // bean is set once the ad data has loaded.
        waitFor { gride.bean != null }
        // The skip button lives in the first ad page's view.
        return gride to gride.listImage[0].findViewById(R.id.btn_to)
    }

    @Test
    fun adPageCountsDownOpensTheAdAndSkipsToLogin() {
        // Copying ad row 0 gives two ads, so the pager has 2 pages.
        Stands.backend.copyRow("ads", 0)
        val (gride, skip) = adPage()
        assertEquals(2, gride.findViewById<ViewPager>(R.id.view_pager_gride).adapter!!.count)
        // The label counts down one per second, 6 to 4 in 2 seconds.
        assertEquals("跳过(6)", skip.text)
        passSeconds(2)
        assertEquals("跳过(4)", skip.text)
        gride.listImage[0].performClick()
        val ad = next(gride) as BaseWebActivity
        assertEquals("<h3>新人福利</h3><p>首月完成10单奖励50元。</p>", ad.url)
        assertEquals("新人福利", ad.titleText)
        // Skipping opens login, and the countdown must not open another screen in the 10 seconds
        // after.
        skip.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(gride).nextStartedActivity.component!!.className)
        passSeconds(10)
        assertNull(shadowOf(gride).nextStartedActivity)
    }

    @Test
    fun adPageCountdownEndingOpensTheCachedUsersMainScreenOnce() {
        loginAs(1)
        val (gride, skip) = adPage()
        // After 5 seconds nothing opens; after 10 the label reads 0 and the cached worker goes
        // straight to MainActivity, exactly once.
        passSeconds(5)
        assertNull(shadowOf(gride).nextStartedActivity)
        passSeconds(5)
        assertEquals("跳过(0)", skip.text)
        assertEquals(MainActivity::class.java.name, shadowOf(gride).nextStartedActivity.component!!.className)
        assertNull(shadowOf(gride).nextStartedActivity)
    }

    @Test
    fun adPageWithoutAdsStillMovesOnAndALeftAdPageOpensNothing() {
        // With the only ad row removed the page still loads and moves on to login after 7 seconds.
        Stands.backend.removeRow("ads", 0)
        val empty = launch<GrideActivity>()
        waitFor { empty.bean != null }
        passSeconds(7)
        assertEquals(LoginActivity::class.java.name, shadowOf(empty).nextStartedActivity.component!!.className)

        // A page paused, stopped and destroyed before its countdown ends must not open login
        // afterwards.
        val left = Robolectric.buildActivity(GrideActivity::class.java).setup()
        waitFor { left.get().bean != null }
        left.pause().stop().destroy()
        passSeconds(7)
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun privacyDialogOnTheFirstLoginScreenOpensPolicyAndAgreement() {
        val login = launch<LoginActivity>()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        // Spans are sorted by start, so link 0 is the first in the text; the policy is type 3 and
        // the agreement type 2 in queryShowAndAgreement.
        val links = (content.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).sortedBy { s.getSpanStart(it) } }
        for ((link, type, title) in listOf(Triple(links[0], "3", "隐私政策"), Triple(links[1], "2", "用户协议"))) {
            link.onClick(content)
            waitFor { shadowOf(login).peekNextStartedActivity() != null }
            val web = next(login) as BaseWebActivity
            assertEquals(title, web.titleText)
            val doc = Stands.backend.call(Api.queryShowAndAgreement, mapOf("type" to type))
            // The web screen gets the document content itself as url, which must equal the
            // backend's content for that type.
            assertEquals(Gson().fromJson(doc, AgreementBean::class.java).data.content, web.url)
        }
        // Agreeing closes the dialog and is remembered: another login screen adds no shown dialog.
        dialog.findViewById<View>(R.id.tv_agreet).performClick()
        assertFalse(dialog.isShowing)
        val shown = ShadowDialog.getShownDialogs().size
        launch<LoginActivity>()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun refusingThePrivacyTermsClosesEveryScreen() {
        val (gride, skip) = adPage()
        skip.performClick()
        val login = next(gride)
        // Refusing finishes both the login screen and the ad page behind it and is not remembered,
        // so a new login screen shows the dialog again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_none).performClick()
        assertTrue(login.isFinishing && gride.isFinishing)
        val shown = ShadowDialog.getShownDialogs().size
        launch<LoginActivity>()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun loginChecksItsInputsAndRejectsSupervisors() {
        val login = loginScreen()
        // A 10-digit phone is refused before anything else is checked.
        login.type(R.id.et_login_phone, "1380000000")
        login.type(R.id.et_login_pwd, "123456")
        login.tap(R.id.rl_sure)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.et_login_phone, PHONE)
        // A 5-digit password fails the password check.
        login.type(R.id.et_login_pwd, "12345")
        login.tap(R.id.rl_sure)
        assertEquals("请输入正确的密码", toast())
        login.type(R.id.et_login_pwd, "123456")
        // tv_dc_login switches to supervisor login, which refuses this account; tapping it again
        // switches back and restores the label.
        login.tap(R.id.tv_dc_login)
        login.tap(R.id.rl_sure)
        assertEquals("账号错误", toast())
        login.tap(R.id.tv_dc_login)
        assertEquals("督查登录>", login.v<TextView>(R.id.tv_dc_login).text)
        // Code mode hides the password row, and a 3-digit code fails the code check.
        login.tap(R.id.tv_select_mode_code)
        assertEquals(View.GONE, login.v<View>(R.id.ll_login_pwd).visibility)
        login.type(R.id.et_login_code, "123")
        login.tap(R.id.rl_sure)
        assertEquals("请输入正确的验证码", toast())
        // No loading dialog was shown and no screen opened for any refused input.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun loginByPasswordOpensMainAndCachesTheWorkerButAWrongOneStays() {
        val login = loginScreen()
        login.type(R.id.et_login_phone, PHONE)
        login.type(R.id.et_login_pwd, "654321")
        login.tap(R.id.rl_sure)
        // The wrong password ends with the backend's message as a toast and the loading dialog
        // dismissed.
        waitFor { toast() == "密码错误" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(login).nextStartedActivity)
        login.type(R.id.et_login_pwd, "123456")
        login.tap(R.id.rl_sure)
        // The right password opens MainActivity and caches the user id and the returned worker
        // info.
        assertEquals(MainActivity::class.java.name, opened(login).component!!.className)
        assertEquals("1", CacheKey.userId)
        assertEquals("张师傅", CacheKey.userInfo.data.name)
    }

    @Test
    fun loginByCodeAfterTheCodeIsSentAndCountedDown() {
        val login = loginScreen()
        login.tap(R.id.tv_select_mode_code)
        assertEquals(View.VISIBLE, login.v<View>(R.id.ll_login_code).visibility)
        login.type(R.id.et_login_phone, PHONE)
        login.tap(R.id.tv_login_get_code)
        // Once the send toast shows, the button is disabled while it counts down, and it is
        // enabled again after 60 more seconds.
        waitFor { toast() == "发送成功" }
        val button = login.v<TextView>(R.id.tv_login_get_code)
        passSeconds(1)
        assertEquals("58", button.text)
        assertFalse(button.isEnabled)
        passSeconds(60)
        assertEquals("重新获取验证码", button.text)
        assertTrue(button.isEnabled)
        // lastCode reads the code the backend sent to this phone.
        login.type(R.id.et_login_code, Stands.backend.lastCode(PHONE))
        login.tap(R.id.rl_sure)
        assertEquals(MainActivity::class.java.name, opened(login).component!!.className)
        assertEquals("1", CacheKey.userId)
    }

    @Test
    fun doubleBackWithinTwoSecondsExits() {
        val login = loginScreen()
        login.onBackPressed()
        assertEquals("再按一次退出程序", toast())
        Thread.sleep(2100) // the screen reads the wall clock
        // More than 2 seconds after the first back, this one only shows the toast again; the next
        // back comes within 2 seconds and exits.
        login.onBackPressed()
        assertFalse(login.isFinishing)
        login.onBackPressed()
        assertTrue(login.isFinishing)
    }

    @Test
    fun forgottenPasswordIsResetWithACodeThenOnlyTheNewOneLogsIn() {
        val login = loginScreen()
        login.tap(R.id.tv_forget_pwd)
        val forget = next(login) as ForgetPwdActivity
        // An 11-digit number starting with 2 still fails the phone check.
        forget.type(R.id.et_login_phone, "23800000001")
        forget.tap(R.id.tv_login_get_code)
        assertEquals("请输入正确的手机号", toast())
        forget.type(R.id.et_login_phone, PHONE)
        forget.tap(R.id.tv_login_get_code)
        waitFor { toast() == "发送成功" }
        val button = forget.v<TextView>(R.id.tv_login_get_code)
        assertFalse(button.isEnabled)
        passSeconds(61)
        assertTrue(button.isEnabled)
        // 5 characters fail the password check, then a 2-digit code fails the code check.
        forget.type(R.id.et_login_pwd, "abc12")
        forget.type(R.id.et_login_code, Stands.backend.lastCode(PHONE))
        forget.tap(R.id.tv_sure_login)
        assertEquals("请输入正确的密码", toast())
        forget.type(R.id.et_login_pwd, "abc123")
        forget.type(R.id.et_login_code, "12")
        forget.tap(R.id.tv_sure_login)
        assertEquals("请输入正确的验证码", toast())
        forget.type(R.id.et_login_code, Stands.backend.lastCode(PHONE))
        forget.tap(R.id.tv_sure_login)
        // A finished reset closes the screen; the old password then gets the error message and the
        // new one logs in as worker 1.
        waitFor { forget.isFinishing }
        assertEquals("密码错误", login("123456"))
        assertEquals(1, Gson().fromJson(login("abc123"), LoginBean::class.java).data.id)
    }

    @Test
    fun httpManagerLogsInWithTheSeededPasswordOnly() {
        // Only 123456 works for this phone; 12345678 gets the error message.
        assertEquals(1, Gson().fromJson(login("123456"), LoginBean::class.java).data.id)
        assertEquals("密码错误", login("12345678"))
    }
}
