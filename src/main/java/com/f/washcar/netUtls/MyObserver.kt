package com.f.washcar.netUtls

import android.content.Context
import android.widget.Toast
import com.f.washcar.base.MyBaseActivity
import com.f.washcar.base.MyBaseFragment
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Every call's answer goes through here. owner is the MyBaseActivity, MyBaseFragment or Context
 * that made the call. A body {code, msg} with code == Api.SUCCESS goes to success; any other code,
 * or a failed request (code -1), goes to onError.
 */
abstract class MyObserver(private val owner: Any) : Observer<ResponseBody> {

    abstract fun success(responseString: String)

    /** Default: toasts msg and dismisses the owner's loading dialog. */
    open fun onError(code: Int, msg: String, resposeString: String) {
        // A fragment's context is null once it is detached, and then no toast is shown.
        val context: Context? = if (owner is MyBaseFragment) owner.context else owner as? Context
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        when (owner) {
            is MyBaseActivity -> owner.dismissDialog()
            is MyBaseFragment -> owner.dismissDialog()
        }
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: ResponseBody) {
        // string() reads the whole body and closes it, so the body cannot be read a second time.
        val body = t.string()
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            onError(-1, "数据解析失败", body)
            return
        }
        // A body without a code counts as -1, so it goes to onError rather than to success.
        val code = json.optInt("code", -1)
        if (code == Api.SUCCESS) success(body) else onError(code, json.optString("msg"), body)
    }

    /**
     * The request itself failed, so there is no body and resposeString is empty.
     */
    override fun onError(e: Throwable) {
        onError(-1, e.message ?: e.toString(), "")
    }

    override fun onComplete() {
    }
}
