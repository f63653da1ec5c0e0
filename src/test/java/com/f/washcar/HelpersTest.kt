/*
 * Checks the shared helpers on a live screen: DialogUtil's option, date, city and full-width
 * dialogs, the SlidingButton drag threshold, the callNet error paths of activities and fragments,
 * the base64 pair and the timeStart counter. Dialog contents are reached through
 * ShadowDialog.getLatestDialog, so each check works on the dialog opened most recently. all
 * collects the views of one class below a root in layout order, and press taps the first TextView
 * in the latest dialog whose text matches exactly. badLogin gives a request the backend refuses, a
 * known phone with a wrong password.
 */
package com.f.washcar

import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import com.f.washcar.base.DialogUtil
import com.f.washcar.netUtls.*
import com.f.washcar.ui.mine.AboutActivity
import com.f.washcar.ui.mine.MineEvalActivity
import com.f.washcar.utils.citypickerview.picker.widget.listener.OnOptionsSelectListener
import com.f.washcar.utils.view.SlidingButton
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stubserver.Stands
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(Stands::class)
class HelpersTest {
    /**
     * The root itself comes first when it matches, then each child's matches in turn, so wheels[0]
     * and wheels[1] are in layout order.
     */
    private fun <T : View> all(v: View, c: Class<T>): List<T> =
        (if (c.isInstance(v)) listOf(c.cast(v)!!) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it), c) } else emptyList())

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun press(text: String) {
        all(dialog().window!!.decorView, TextView::class.java).first { it.text.toString() == text }.performClick()
        waitFor { true }
    }

    /**
     * A getter, so every use builds a new map and an addition made for one call never reaches
     * another.
     */
    private val badLogin get() = getMapByAny().apply { put("phone", "13800000001"); put("password", "wrong") }

    @Test
    fun optionPickersHandOnTheChosenIndexes() {
        val screen = launch<AboutActivity>()
        val got = mutableListOf<String>()
        val l = OnOptionsSelectListener { a, b, _, _ -> got.add("$a,$b") }
        DialogUtil.getOptionListDialog(screen, listOf("A", "B", "C"), l)
        // One wheel set to index 2 reports 2,0: the second index is 0 when there is only one list.
        all(dialog().window!!.decorView, NumberPicker::class.java).single().value = 2
        press("确定")
        // The two-list form puts the second list on wheel 1; picking 1 and 2 reports 1,2.
        DialogUtil.getOptionListDialog(screen, listOf("A", "B"), listOf("x", "y", "z"), l)
        val wheels = all(dialog().window!!.decorView, NumberPicker::class.java)
        assertEquals(listOf("x", "y", "z"), wheels[1].displayedValues.toList())
        wheels[0].value = 1; wheels[1].value = 2
        press("确定")
        assertEquals(listOf("2,0", "1,2"), got)
        // Confirming also dismisses the dialog.
        assertFalse(dialog().isShowing)
    }

    @Test
    fun timePickersKeepTheDateInTheRange() {
        val screen = launch<AboutActivity>()
        val day = SimpleDateFormat("yyyy-MM-dd")
        val got = mutableListOf<Date>()
        // Calendar months are 0-based, so the range is 10 to 20 January 2020.
        val start = Calendar.getInstance().apply { set(2020, 0, 10) }
        val end = Calendar.getInstance().apply { set(2020, 0, 20) }
        DialogUtil.getTimePicker(screen, start, end) { got.add(it) }
        val picker = all(dialog().window!!.decorView, DatePicker::class.java).single()
        // The picker opens on the range end, day 20.
        assertEquals(20, picker.dayOfMonth)
        // A date before the range, 1 June 2019, comes back as the range start 2020-01-10.
        picker.updateDate(2019, 5, 1)
        press("确认")
        DialogUtil.getPubTimePicker(screen) { got.add(it) }
        // A date far in the future comes back as today; one in 1800 is raised to 1900-02-01.
        all(dialog().window!!.decorView, DatePicker::class.java).single().updateDate(2999, 0, 1)
        press("确认")
        DialogUtil.getPubTimePicker(screen) { got.add(it) }
        all(dialog().window!!.decorView, DatePicker::class.java).single().updateDate(1800, 0, 1)
        press("确认")
        assertEquals(listOf("2020-01-10", day.format(Date()), "1900-02-01"), got.map { day.format(it) })
    }

    @Test
    fun cityDialogReportsTheConfiguredPlace() {
        val screen = launch<AboutActivity>()
        var got = ""
        DialogUtil.getCityDialog(screen, object : OnCityItemClickListener {
            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                got = "${province?.name} ${city?.name} ${district?.name}"
            }
            override fun onCancel() { got = "cancel" }
        })
        // The wait covers the city data loading before the preset place shows.
        waitFor { texts(dialog().window!!.decorView).contains("浙江省 杭州市 滨江区") }
        press("确定")
        assertEquals("浙江省 杭州市 滨江区", got)
    }

    @Test
    fun getDialogShowsTheLayoutFullWidth() {
        val screen = launch<AboutActivity>()
        val d = DialogUtil.getDialog(screen, R.layout.dialog_loading, R.style.dialogFullScreen)
        waitFor { true }
        assertTrue(d.isShowing)
        val content = d.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // Full width means the content's laid-out width equals the display width.
        assertEquals(screen.resources.displayMetrics.widthPixels, content.width)
    }

    @Test
    fun slidingButtonFiresOnlyAfterAHalfWidthDrag() {
        val screen = launch<AboutActivity>()
        val button = SlidingButton(screen)
        // 400 px wide, so half the width is 200 px.
        screen.findViewById<ViewGroup>(R.id.fl_base_content).addView(button, 400, 100)
        waitFor { button.width == 400 }
        var fired = 0
        button.onSwipeListener = { fired++ }
        // Returns the text shown mid-drag, read before ACTION_UP can fire or reset it.
        fun drag(to: Float): String {
            val t = SystemClock.uptimeMillis()
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 50f, 0))
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 50f, 0))
            val shown = button.mText
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 50f, 0))
            return shown
        }
        // A drag to 150 stays under 200 px and a drag to 250 goes past it, whether measured from
        // the press at 10 or from the left edge; only the second shows the release text and fires
        // once.
        assertEquals("出发前往预约地点", drag(150f))
        assertEquals(0, fired)
        assertEquals("松开触发", drag(250f))
        assertEquals(1, fired)
        assertEquals("出发前往预约地点", button.mText)
        // An empty text keeps the last non-empty one, so after "", "到达", "" the button still reads
        // 到达; after the release dx is back at 0.
        button.changeButtonText("")
        button.changeButtonText("到达")
        button.changeButtonText("")
        drag(300f)
        assertEquals("到达", button.mText)
        assertEquals(0f, button.dx)
    }

    @Test
    fun errorCallbacksGetTheMessageOrTheRawBody() {
        val screen = launch<AboutActivity>()
        var msg: String? = null
        // callNet shows the loading dialog at once and gives the error callback only the message;
        // the dialog is gone when the message arrives.
        screen.callNet(Api.loginByPassword, badLogin, { fail(it) }) { msg = it }
        val loading = dialog()
        assertTrue(loading.isShowing)
        waitFor { msg != null }
        assertEquals("密码错误", msg)
        assertFalse(loading.isShowing)
        var body: String? = null
        // callNetDriver gives the error callback the whole body instead, which still holds code
        // and the message.
        screen.callNetDriver(Api.loginByPassword, badLogin, { fail(it) }) { body = it }
        waitFor { body != null }
        assertTrue(body!!.contains("\"code\"") && body!!.contains("密码错误"))
    }

    @Test
    fun fragmentCallsShowAndDismissTheLoadingDialog() {
        loginAs(1)
        // Not made visible: the list's SmartRefreshLayout needs material's AppBarLayout on attach.
        val f = Robolectric.buildActivity(MineEvalActivity::class.java).create().start().get().mineEvalFragment
        // Waits out the loading dialog of the fragment's own first load, so the checks below see
        // only this test's calls.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
        val id = getMapByAny().apply { put("workerId", "1") }
        var answers = 0
        // Success and error answers alike dismiss the loading dialog the call showed.
        f.callNet(Api.queryWorkerInfoById, id) { answers++ }
        assertTrue(dialog().isShowing)
        waitFor { answers == 1 }
        assertFalse(dialog().isShowing)
        var err: String? = null
        f.callNet(Api.loginByPassword, badLogin, { fail(it) }) { err = it }
        assertTrue(dialog().isShowing)
        waitFor { err != null }
        assertFalse(dialog().isShowing)
        assertEquals("密码错误", err)
    }

    @Test
    fun base64RoundTripsAndTimeStartCountsUp() {
        launch<AboutActivity>()
        val text = "洗车 stime=1200"
        // Decoding must give back the exact text, Chinese characters and the = sign included.
        assertEquals(text, getBase64StrD(getBase64Str(text)))
        val seen = mutableListOf<Int>()
        val timer = timeStart { seen.add(it) }
        passSeconds(3)
        timer.cancel()
        // Three seconds give 0, 1, 2, 3: the counter reports 0 right away, then once per second
        // until cancel.
        assertEquals(listOf(0, 1, 2, 3), seen)
    }
}
