/*
 * Builds and shows the app's modal UI pieces: full-width Dialogs from a layout, dimmed EasyPopup
 * windows with one or two buttons, option and date pickers, and a three-wheel city picker. Every
 * popup helper starts from getPopupwindow, which inflates a layout and sets up outside touch and
 * dimming. The helpers then wire buttons by view id inside that layout. Results reach callers
 * through plain Kotlin lambdas or the picker libraries' listener interfaces when the user
 * confirms. Nothing is kept between calls; each call builds a fresh instance and either shows it
 * or returns it.
 */
package com.f.washcar.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.sinata.xldutils.utils.DensityUtil
import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.invisible

import com.f.washcar.R
import com.f.washcar.utils.EasePopup.EasyPopup
import com.f.washcar.utils.citypickerview.picker.widget.builder.OptionsPickerBuilder
import com.f.washcar.utils.citypickerview.picker.widget.builder.TimePickerBuilder
import com.f.washcar.utils.citypickerview.picker.widget.listener.OnOptionsSelectListener
import com.f.washcar.utils.citypickerview.picker.widget.listener.OnTimeSelectListener
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.style.citypickerview.CityPickerView

import java.util.Calendar
import java.util.Date

object DialogUtil {
    /**
     * Shows a cancelable dialog styled with R.style.dialogFullScreen and returns it already
     * visible; a null context throws at the !! before anything is created.
     */
    fun getDialog(
        mContext: Context?,
        layout: Int
    ): Dialog {
        var mChargeNumDialog = Dialog(mContext!!, R.style.dialogFullScreen)
        // The no-title feature has to be requested before setContentView, or the platform throws.
        mChargeNumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        var rechargeNumView = LayoutInflater.from(mContext).inflate(layout, null)
        mChargeNumDialog.setContentView(rechargeNumView)
        mChargeNumDialog.setCanceledOnTouchOutside(true)
        mChargeNumDialog.setCancelable(true)
        mChargeNumDialog.show()

        // Inflated with a null parent, the view has no layout params until setContentView puts it
        // in the window's content frame, so this cast only works after that call; the width is
        // then set to the device width in pixels.
        var params = rechargeNumView.layoutParams as FrameLayout.LayoutParams
        params.width = DensityUtil.getDeviceWidth(mContext)
        return mChargeNumDialog
    }

    /**
     * Same steps as the overload above, but the caller chooses the theme instead of
     * R.style.dialogFullScreen.
     */
    fun getDialog(
        mContext: Context?,
        layout: Int,
        style: Int
    ): Dialog {
        var mChargeNumDialog = Dialog(mContext!!, style)
        mChargeNumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        var rechargeNumView = LayoutInflater.from(mContext).inflate(layout, null)
        mChargeNumDialog.setContentView(rechargeNumView)
        mChargeNumDialog.setCanceledOnTouchOutside(true)
        mChargeNumDialog.setCancelable(true)
        mChargeNumDialog.show()

        var params = rechargeNumView.layoutParams as FrameLayout.LayoutParams
        params.width = DensityUtil.getDeviceWidth(mContext)
        return mChargeNumDialog
    }

    /**
     * 一个按钮
     */
    fun getOneButtonDialog(showCenterView: View, context: Context, content: String,sureText:String, isShowClose: Boolean, ok: () -> Unit): EasyPopup {
        // Unlike getDelAndSureDialog, this popup is shown at once, centered on showCenterView, and
        // returned so the caller can dismiss it. The close icon only dismisses, while the confirm
        // button dismisses first and then runs ok.
        var pop = getPopupwindow(context, R.layout.pop_pub)
        pop.contentView.findViewById<ImageView>(R.id.iv_one_close).clickDelay {
            pop.dismiss()
        }
        pop.contentView.findViewById<TextView>(R.id.tv_one_sure).clickDelay {
            pop.dismiss()
            ok()
        }
        pop.contentView.findViewById<TextView>(R.id.tv_content).text = content
        pop.contentView.findViewById<TextView>(R.id.tv_one_sure).text = sureText
        // When isShowClose is false, the close icon is hidden and confirm is the only button left.
        if (!isShowClose) {
            pop.contentView.findViewById<ImageView>(R.id.iv_one_close).invisible()
        }
        pop.showCenter(showCenterView)
        return pop
    }

    /**
     * 两个按钮dialog
     */
    fun getDelAndSureDialog(
        context: Context,
        sureString: String,
        cancelString: String,
        content: String,
        isShowClose: Boolean,
        cancel: () -> Unit,
        ok: () -> Unit
    ): EasyPopup {
        // Returned without being shown, so the caller must show it; both button labels come from
        // the arguments, so one layout serves any confirm and cancel pair.
        var pop = getPopupwindow(context, R.layout.pop_sure_and_del)
        pop.contentView.findViewById<TextView>(R.id.tv_two_del).text = cancelString
        pop.contentView.findViewById<TextView>(R.id.tv_two_sure).text = sureString
        pop.contentView.findViewById<ImageView>(R.id.iv_del_sure_close).clickDelay {
            pop.dismiss()
        }
        pop.contentView.findViewById<TextView>(R.id.tv_two_sure).clickDelay {
            pop.dismiss()
            ok()
        }
        // Cancel runs its callback before dismissing, the reverse of the confirm button's order;
        // the close icon dismisses without calling either callback.
        pop.contentView.findViewById<TextView>(R.id.tv_two_del).clickDelay {
            cancel()
            pop.dismiss()
        }
        pop.contentView.findViewById<TextView>(R.id.tv_content_del_sure).text = content
        if (!isShowClose) {
            pop.contentView.findViewById<ImageView>(R.id.iv_del_sure_close).invisible()
        }
        return pop
    }


    fun getView(rechargeDialog: Dialog): View {
        // The !! throws a NullPointerException if the dialog has no window.
        return rechargeDialog.window!!.decorView
    }

    /**
     * 获取弹出框
     */
    fun getPopupwindow(mContext: Context, layout: Int): EasyPopup {
        // Inflated with no parent; this root becomes the popup's contentView, which the button
        // helpers search with findViewById.
        val view: View = View.inflate(mContext, layout, null)
        // Dims the screen behind the popup with black at a dim value of 0.4; apply() ends the
        // builder chain and yields the configured popup.
        var pop = EasyPopup.create(mContext).setContentView(view)
            .setOutsideTouchable(true)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .setDimColor(Color.BLACK).apply()
        return pop
    }


    /**
     * 条件选择器一个条件
     */
    fun <T> getOptionListDialog(context: Context, list: List<T>, listener: OnOptionsSelectListener) {
        // One-wheel picker: the list fills the only wheel and the picker is shown at once, with
        // selections going to the listener.
        var pw = OptionsPickerBuilder(context, listener)
            .setTitleText("选择地区")
            .setCancelColor(ContextCompat.getColor(context, R.color.black))
            .setDividerColor(ContextCompat.getColor(context, R.color.white))
            .setSubmitColor(ContextCompat.getColor(context, R.color.main_yellow))
            .setBgColor(ContextCompat.getColor(context, R.color.white))
            .setTitleBgColor(ContextCompat.getColor(context, R.color.white))
            .build<T>(1)
        pw.setPicker(list)//一条数据
        pw.show()
    }

    /**
     * 条件选择器两个条件
     */
    fun <T> getOptionListDialog(context: Context, list: List<T>, listTwo: List<T>, listener: OnOptionsSelectListener) {
        var pw = OptionsPickerBuilder(context, listener)
            .setTitleText("选择地区")
            .setCancelColor(ContextCompat.getColor(context, R.color.black))
            .setDividerColor(ContextCompat.getColor(context, R.color.white))
            .setSubmitColor(ContextCompat.getColor(context, R.color.main_yellow))
            .setBgColor(ContextCompat.getColor(context, R.color.white))
            .setTitleBgColor(ContextCompat.getColor(context, R.color.white))
            .build<T>(1)
        // Two wheels, fed from list and listTwo; the styling is the same as in the one-wheel
        // overload.
        pw.setNPicker(list, listTwo)//两条数据
        pw.show()
    }


    fun getTimePicker(context: Context, startTime: Calendar, endTime: Calendar, select: (time: Date) -> Unit) {
        // The picked date goes straight to select, and the view argument from the listener is
        // ignored. Choices are limited to the range from startTime to endTime, and the wheels open
        // on endTime.
        var timePickerView = TimePickerBuilder(context, OnTimeSelectListener { date, v ->
            select(date)
        })
            .setTitleText("")
            .setBgColor(ContextCompat.getColor(context, R.color.white))
            .setCancelColor(ContextCompat.getColor(context, R.color.black_333333))
            .setSubmitColor(ContextCompat.getColor(context, R.color.black_333333))
            .setRangDate(startTime, endTime)
            .setDate(endTime)
            .setSubmitText("确认")
            .setLineSpacingMultiplier(2f)
            .build()
        timePickerView.show()
    }


    fun getPubTimePicker(context: Context,select: (time: Date) -> Unit) {
        // Both calendars start at the current moment. Only startTime is moved back to 1900, so the
        // range runs from 1900 up to the time of the call, and the picker opens on that time.
        val startTime: Calendar = Calendar.getInstance()
        val endTime: Calendar = Calendar.getInstance()
        startTime.set(1900, 1, 1)
        getTimePicker(context, startTime, endTime,select)
    }

    /**
     * 获取城市选择器
     */
    fun getCityDialog(context: Context,listener:OnCityItemClickListener) {
        // Shows province, city and district wheels, each set to scroll cyclically, preset to the
        // province, city and district given below. The config is applied before showCityPicker so
        // the shown wheels use it, and the listener is attached after showing.
        var cityPicker = CityPickerView()
        cityPicker.init(context)
        val cityConfig: CityConfig = CityConfig.Builder()
            .title("选择城市")
            .titleTextSize(18)
            .titleTextColor("#585858")
            .titleBackgroundColor("#FFFFFF")
            .confirTextColor("#585858")
            .confirmText("确定")
            .confirmTextSize(16)
            .cancelTextColor("#585858")
            .cancelText("取消")
            .cancelTextSize(16)
            .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
            .showBackground(true)
            .visibleItemsCount(7) //显示几行
            .province("浙江省")
            .city("杭州市")
            .district("滨江区")
            .provinceCyclic(true) //省份滚轮是否可以循环滚动
            .cityCyclic(true) //城市滚轮是否可以循环滚动
            .districtCyclic(true) //区县滚轮是否循环滚动
            .drawShadows(false) //滚轮不显示模糊效果
            .setLineColor("#bcb6b6") //中间横线的颜色
            .setLineHeigh(1) //中间横线的高度
            .setShowGAT(true)
            .build()
        cityPicker.setConfig(cityConfig)
        cityPicker.showCityPicker()
        cityPicker.setOnCityItemClickListener(listener)
    }
}
