/*
 * Shared base for login screens that handles three jobs: showing or hiding a password, running a
 * resend-code countdown, and showing a privacy consent dialog on creation. The countdown runs an
 * RxJava interval on the main thread, ends when the activity is destroyed, and hands its text to
 * subclasses through two abstract hooks. The consent dialog builds its body with
 * getSpannableTextColor, which colours two ranges of the text and makes them clickable. Each click
 * requests agreement text from the server and opens it in a web page.
 */
package com.f.washcar.base.local

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.sinata.xldutils.utils.clickDelay

import com.example.emanagercar.ui.base.BaseWebActivity
import com.f.washcar.R
import com.f.washcar.base.BaseEvent
import com.f.washcar.base.DialogUtil
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.bean.AgreementBean
import com.f.washcar.netUtls.Api
import com.f.washcar.netUtls.callNet
import com.f.washcar.netUtls.getMapByAny
import com.f.washcar.utils.Cache.CacheKey
import com.trello.rxlifecycle3.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

abstract class BaseLoginActivity : MyBaseActivity() {

    //计时
    var maxTime = 60
    /**
     * Holds the running countdown so a new call to refreshTime can cancel it first; otherwise two
     * intervals would write to the same label.
     */
    private var timeDisposable: Disposable? = null

    /**
     * Called once when the countdown ends; subclasses restore the label's idle text.
     */
    abstract fun tvInit(tv_code: TextView)
    /**
     * Called on each tick with the seconds left as a string, such as "59" on the first tick when
     * maxTime is 60.
     */
    abstract fun tvIniting(tv_code: TextView, time: String)

    /**
     * 显示密码
     */
    fun showEye(imageView: ImageView, editText: EditText) {
        // The ImageView's selected state stores whether the password is visible, so each call
        // flips it.
        imageView.isSelected = !imageView.isSelected

        if (imageView.isSelected) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        //将光标移动到文字尾部
        editText.setSelection(editText.text.length)
    }

    fun refreshTime(textView: TextView) {
        if (timeDisposable != null && !timeDisposable!!.isDisposed) {
            timeDisposable!!.dispose()
        }
        // Emits 0 up to maxTime-1, one value per second, the first after one second. With maxTime
        // 60, tick 0 shows 59 and tick 58 shows 1. Tick 59 re-enables the label and calls tvInit.
        // The label stays disabled until then, which blocks repeat requests.
        timeDisposable = Observable.interval(1, TimeUnit.SECONDS).take(maxTime.toLong())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe { l: Long ->
                if (l == maxTime.toLong() - 1) {
                    textView.isEnabled = true
                    tvInit(textView)
                } else {
                    textView.isEnabled = false
                    val text = maxTime - 1 - l
                    tvIniting(textView, text.toString())
                }
            }
    }

    /**
     * 隐私政策
     */
    fun showYsDialog() {
        // Shown until the user agrees: the flag is written only on agreeing, so declining or
        // closing the app without choosing shows the dialog again next time.
        if (CacheKey.getKeyStr("isAgreen").isNotEmpty()) return
        // Runs on every onCreate until the agreement flag is set.
        val dialog = DialogUtil.getDialog(this, R.layout.item_ys)
        val view = DialogUtil.getView(dialog)
        val tv_content = view.findViewById<TextView>(R.id.tv_content)
        // The four indices are character offsets into this text for the two bracketed titles. If
        // the wording changes, they must be recounted, or the colour and tap areas will land on
        // the wrong characters.
        getSpannableTextColor(
            tv_content,
            "    欢迎使用“嘻洗车！我们非常重视您的个人信息和隐私保护。在您使用“嘻洗车服务之前，请仔细阅读" +
                    "《嘻洗车隐私政策》" +
                    "和" +
                    "《嘻洗车用户协议》" +
                    "我们将严格按照经您同意的各项条款使用您的个人信息，以便为您提供更好的服务。请点击“同意开始使用我们的产品和服务，我们将尽全力保护您的个人信息安全。",
            49,
            58,
            59,
            68
        )

        val rl_main = view.findViewById<RelativeLayout>(R.id.rl_main)
        // 消费点击，避免穿透
        rl_main.clickDelay {
        }
        val tv_none = view.findViewById<TextView>(R.id.tv_none)
        tv_none.setOnClickListener {
            dialog.dismiss()
            // Dismisses without writing the flag and broadcasts event code 10000. How a decline is
            // handled is left to its subscribers.
            EventBus.getDefault().post(BaseEvent(10000))
        }
        val tv_agreet = view.findViewById<TextView>(R.id.tv_agreet)
        tv_agreet.clickDelay {
            CacheKey.putKeyStr("isAgreen", "1")
            dialog.dismiss()
        }
    }

    /**
     * Each range gets a colour span and a click span. The colour span is EXCLUSIVE_INCLUSIVE, so
     * text inserted at the range's end would also be coloured. The click span is
     * EXCLUSIVE_EXCLUSIVE and does not grow.
     */
    open fun getSpannableTextColor(
        textView: TextView,
        text: String,
        spanStartIndex: Int,
        spanEndIndex: Int,
        spanStartIndex2: Int,
        spanEndIndex2: Int
    ) {
        val builder = SpannableStringBuilder(text)
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        val foregroundColorSpan1 =
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.green_main))
        builder.setSpan(
            foregroundColorSpan1,
            spanStartIndex,
            spanEndIndex,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        val foregroundColorSpan2 =
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.green_main))
        builder.setSpan(
            foregroundColorSpan2,
            spanStartIndex2,
            spanEndIndex2,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        //为文字设置点击
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) { //单击事件处理

                // Every tap makes a new request with type 3; nothing is cached. The response is
                // parsed as AgreementBean, and its data.content opens in the web activity.
                val map = getMapByAny()
                map.put("type", 3)
                callNet(Api.queryShowAndAgreement, map) { result ->
                    val privacyBean =
                        gson.fromJson(result, AgreementBean::class.java)
                    BaseWebActivity.to(
                        this@BaseLoginActivity,
                        privacyBean.data.content,
                        "隐私政策"
                    )
                }
            }
        }, spanStartIndex, spanEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) { //单击事件处理

                val map = getMapByAny()
                // The second range uses the same request with type 2 and a different page title.
                map.put("type", 2)
                callNet(Api.queryShowAndAgreement, map) { result ->
                    val privacyBean =
                        gson.fromJson(result, AgreementBean::class.java)
                    BaseWebActivity.to(
                        this@BaseLoginActivity,
                        privacyBean.data.content,
                        "用户协议"
                    )
                }
            }
        }, spanStartIndex2, spanEndIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = builder
        // Without LinkMovementMethod the TextView does not send taps to ClickableSpan, so neither
        // link would open.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showYsDialog()//隐私政策
    }


}
