package com.f.washcar.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.Fragment
import com.f.washcar.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the app's fragments: inflates layoutId(), then calls initView() once the view exists.
 * It receives EventBus events while its view exists.
 */
abstract class MyBaseFragment : Fragment() {
    lateinit var mContext: Context
    private var loadingDialog: Dialog? = null

    abstract fun layoutId(): Int

    open fun initView() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initView()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        dismissDialog()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(event: BaseEvent?) {
    }

    fun showDialog() {
        if (loadingDialog == null) {
            loadingDialog = Dialog(mContext).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_loading)
                setCancelable(false)
            }
        }
        if (!loadingDialog!!.isShowing) loadingDialog!!.show()
    }

    fun dismissDialog() {
        if (loadingDialog?.isShowing == true) loadingDialog!!.dismiss()
    }
}
