/*
 * Shared helpers for posting requests through HttpManager and for main-thread timing. Each
 * callNet-style extension can show the host's dialog, posts the map to the api through a
 * MyObserver built from the host, and on success dismisses the dialog before passing the raw
 * response string to the caller's lambda. Variants with a second lambda also forward errors. Timer
 * helpers start a one-second CountDownTimer that reports whole seconds to a callback and ends with
 * 0.
 */
package com.f.washcar.netUtls

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View

import cn.sinata.xldutils.utils.Base64

import com.f.washcar.base.MyBaseActivity
import com.f.washcar.base.MyBaseFragment
import com.f.washcar.utils.Cache.CacheKey

/**
 * Runs clickAction on the main thread after time milliseconds, whatever thread calls this.
 */
fun delayTo(time: Long, clickAction: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
        override fun run() {
            clickAction()
        }
    }, time)
}

fun MyBaseActivity.callNet(api: String, map: HashMap<String, Any>, clickAction: (String) -> Unit) {
    callNet(true, api, map, clickAction)
}

fun MyBaseActivity.callNet(
    showDialog: Boolean,
    api: String,
    map: HashMap<String, Any>,
    clickAction: (String) -> Unit
) {
    // The same flag gates both showing and dismissing, so passing false leaves the dialog
    // untouched on success.
    if (showDialog)
        this.showDialog()
    HttpManager.getInstance().post(api, map, object : MyObserver(this) {
        override fun success(responseString: String) {
            if (showDialog)
                this@callNet.dismissDialog()
            clickAction(responseString)
        }
    })
}

/**
 * Fragment form; always shows the dialog and has no error callback.
 */
fun MyBaseFragment.callNet(api: String, map: HashMap<String, Any>, clickAction: (String) -> Unit) {
    this.showDialog()
    HttpManager.getInstance().post(api, map, object : MyObserver(this) {
        override fun success(responseString: String) {
            this@callNet.dismissDialog()
            clickAction(responseString)
        }
    })
}

fun getAppId(): String {
    val data = CacheKey.getKeyStr("appid")
    if (data.length == 0) {
        return ""
    } else return data
}

fun getBase64Str(s: String): String {
    // Encodes the UTF-8 bytes of s, and trim strips any leading or trailing whitespace from the
    // encoded text; the !! throws if the encoder returns null.
    val b = Base64.encode(s.toByteArray(), 0)
    return b!!.decodeToString().trim()
}

fun getBase64StrD(s: String): String {
    // Reverse of getBase64Str: the decoded bytes are read as UTF-8, so bytes that are not valid
    // UTF-8 come out as replacement characters.
    val b = Base64.decode(s.toByteArray(), 0)
    return b!!.decodeToString().trim()
}

fun MyBaseActivity.callNet(
    api: String,
    map: HashMap<String, Any>,
    clickAction: (String) -> Unit,
    clickActionError: (String) -> Unit
) {
    this.showDialog()
    HttpManager.getInstance()
        .post(api, map, object : MyObserver(this) {
            override fun success(responseString: String) {
                this@callNet.dismissDialog()
                clickAction(responseString)
            }

            // super.onError runs first, then only msg reaches clickActionError; in this file
            // dismissDialog is called only from success.
            override fun onError(code: Int, msg: String, resposeString: String) {
                super.onError(code, msg, resposeString)
                clickActionError(msg)
            }
        })
}

fun MyBaseActivity.callNetDriver(
    api: String,
    map: HashMap<String, Any>,
    clickAction: (String) -> Unit,
    clickActionError: (String) -> Unit
) {
    this.showDialog()
    HttpManager.getInstance()
        .post(api, map, object : MyObserver(this) {
            override fun success(responseString: String) {
                this@callNetDriver.dismissDialog()
                clickAction(responseString)
            }

            // Unlike the other error variants, this skips super.onError and passes the raw
            // response string instead of msg.
            override fun onError(code: Int, msg: String, resposeString: String) {
                clickActionError(resposeString)
            }
        })
}

fun MyBaseFragment.callNet(
    api: String,
    map: HashMap<String, Any>,
    clickAction: (String) -> Unit,
    clickActionError: (String) -> Unit
) {
    this.showDialog()
    HttpManager.getInstance().post(api, map, object : MyObserver(this) {
        override fun success(responseString: String) {
            this@callNet.dismissDialog()
            clickAction(responseString)
        }

        override fun onError(code: Int, msg: String, resposeString: String) {
            super.onError(code, msg, resposeString)
            clickActionError(msg)
        }
    })
}

fun MyBaseFragment.callNetNone(
    api: String,
    map: HashMap<String, Any>,
    clickAction: (String) -> Unit,
    clickActionError: (String) -> Unit
) {
    this.showDialog()
    HttpManager.getInstance().post(api, map, object : MyObserver(this) {
        override fun success(responseString: String) {
            this@callNetNone.dismissDialog()
            clickAction(responseString)
        }

        override fun onError(code: Int, msg: String, resposeString: String) {
            super.onError(code, msg, resposeString)
            clickActionError(msg)
        }
    })
}

fun callNet(
    context: Context,
    api: String,
    map: HashMap<String, Any>,
    clickAction: (String) -> Unit
) {
    // No dialog and no error callback; the observer is built from the plain context.
    HttpManager.getInstance().post(api, map, object : MyObserver(context) {
        override fun success(responseString: String) {
            clickAction(responseString)
        }
    })
}


fun getMapByAny(): HashMap<String, Any> {
    val map: HashMap<String, Any> = hashMapOf()
    return map
}

fun createView(layout: Int, context: Context): View {
    // With a null root, the root's layout_ attributes are not applied until the view is added to a
    // parent.
    return LayoutInflater.from(context).inflate(layout, null)
}

fun timeOver(click: (Int) -> Unit): CountDownTimer {
    val timer by lazy {
        // Sixty-second countdown whose ticks floor the remaining time, so 59600 ms left reports
        // 59. The caller owns the returned timer and must cancel it to stop callbacks.
        object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                click(0)
            }

            override fun onTick(millisUntilFinished: Long) {
                click((millisUntilFinished / 1000).toInt())
            }
        }

    }
    timer.start()
    return timer
}

fun timeOver(timeDown: Long, click: (Int) -> Unit): CountDownTimer {
    val timer by lazy {
        // Ticks round up, so click receives 0 once, from onFinish.
        object : CountDownTimer(timeDown, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 999 rounds up, so 1500 ms reports 2 and 1 ms reports 1.
                click(((millisUntilFinished + 999) / 1000).toInt())
            }

            override fun onFinish() {
                click(0)
            }
        }

    }
    timer.start()
    return timer
}

fun timeStart(click: (Int) -> Unit): CountDownTimer {
    val timer by lazy {
        object : CountDownTimer(100 * 1000L, 1000L) {
            override fun onFinish() {
                click(0)
            }

            override fun onTick(millisUntilFinished: Long) {
                // reports elapsed seconds rather than remaining ones
                val s = (100 * 1000 - millisUntilFinished.toInt()) / 1000
                click(s)
            }
        }

    }
    timer.start()
    return timer
}
