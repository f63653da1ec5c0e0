/*
 * Runs an Alipay payment through the SDK's PayTask on a background thread, then hands the result
 * back through a Handler so it is processed on the activity's main thread. payV2 posts a Message
 * tagged SDK_PAY_FLAG. handleMessage wraps the returned map in PayResult and calls aliPaySuccess
 * on status "9000", or shows a short toast otherwise. An SDK_AUTH_FLAG branch reports
 * authorization results in an alert dialog. Subclasses override aliPaySuccess to react to a
 * completed payment.
 */
package com.example.oktrip.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.alipay.sdk.app.PayTask
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.utils.payutil.AuthResult
import com.f.washcar.utils.payutil.PayResult
import com.lljjcoder.style.citylist.Toast.ToastUtils

    /**
     * 用于支付宝支付业务的入口
     */
    abstract class  BaseAlipayActivity:MyBaseActivity(){



        /**
         * 支付宝支付逻辑
         */
        open fun payV2(orderInfo:String?){
            // The SDK call blocks until the user finishes or leaves the payment screen, so it runs
            // off the UI thread, and its result map travels back as msg.obj.
            val payRunnable = Runnable {
                val alipay = PayTask(mContext as MyBaseActivity)
                // The second argument asks the SDK to show its own loading indicator while it
                // works.
                val result = alipay.payV2(orderInfo, true)
                val msg = Message()
                msg.run { what = SDK_PAY_FLAG;obj = result; }
                // Queues the result so handleMessage runs it on the handler's thread rather than
                // on this worker thread.
                mHandler.sendMessage(msg)
            }

            // 必须异步调用
            val payThread = Thread(payRunnable)
            payThread.start()
        }


        /**
         * Called only when the synchronous status is "9000". The default does nothing, so a
         * subclass must override it to act on success.
         */
        open fun aliPaySuccess(){

        }

        /**
         * 支付宝支付业务：入参app_id
         */
        val APPID = ""

        /**
         * 支付宝账户授权业务：入参pid值
         */
        val PID = ""
        /**
         * 支付宝账户授权业务：入参target_id值
         */
        val TARGET_ID = ""

        /** 商户私钥，pkcs8格式
        */
        val RSA2_PRIVATE = ""
        val RSA_PRIVATE = ""
        /**
         * SDK_PAY_FLAG and SDK_AUTH_FLAG are the "what" codes that route a Message to its branch
         * in mHandler.
         */
        private val SDK_PAY_FLAG = 1
        private val SDK_AUTH_FLAG = 2



        @SuppressLint("HandlerLeak")
        private val mHandler = object : Handler() {
            @SuppressWarnings("unchecked")
            override fun handleMessage(msg: Message) {
                when(msg.what){
                    SDK_PAY_FLAG ->{run {
                         // msg.obj is the Map that payV2 returned on the worker thread.
                         val payResult = PayResult(msg.obj as Map<String?, String?>)
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */

                        val resultInfo: String = payResult.result// 同步返回需要验证的信息
                        // Any status other than "9000" falls through to the "支付取消" toast.
                        val resultStatus: String = payResult.resultStatus

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            aliPaySuccess()
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            ToastUtils.showShortToast(mContext, "支付取消")
                        }
                    }}
                    SDK_AUTH_FLAG ->{run {
                           // Success needs both resultStatus "9000" and resultCode "200". Any
                           // other pair shows the failure alert with the whole AuthResult text
                           // appended.
                           val  authResult = AuthResult(msg.obj as Map<String?, String?>, true)
                        val resultStatus: String = authResult.resultStatus

                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.resultCode, "200")) {
                            showAlert(mContext, "auth success 认证成功" + authResult)
                        } else {
                            // 其他状态值则为授权失败
                            showAlert(mContext, "auth failed 认证失败" + authResult)
                        }
                    }}
                }
            }
        }

        /**
         * Overload that shows the same dialog with no dismiss listener.
         */
        open fun showAlert(ctx: Context, info: String) {
            showAlert(ctx, info, null)
        }


        /**
         * The single confirm button only dismisses the dialog. onDismiss may be null.
         */
        open fun showAlert(ctx: Context, info: String, onDismiss: DialogInterface.OnDismissListener?) {
            AlertDialog.Builder(ctx)
                    .setMessage(info)
                    .setPositiveButton("确认", null)
                    .setOnDismissListener(onDismiss)
                    .show()
        }

        /**
         * Shows a long toast, unlike the short toast used in the pay branch.
         */
        open fun showToast(ctx: Context, msg: String) {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
        }

        /**
         * Returns the literal "null" for a null bundle. Otherwise it writes one "key=>value" line
         * per key, each ending in a newline, so a bundle holding a=1 gives "a=>1\n".
         */
        open fun bundleToString(bundle: Bundle?): String {
            if (null == bundle) {
                return "null"
            }
            val sb = StringBuilder()
            for (key in bundle.keySet()) {
                sb.append(key).append("=>").append(bundle.get(key)).append("\n")
            }
            return sb.toString()
        }


}
