// Stand-in for the CityPickerView library: its short-toast helper ToastUtils.
package com.lljjcoder.style.citylist.Toast

import android.content.Context

object ToastUtils {
    @JvmStatic
    fun showShortToast(ctx: Context?, msg: String) =
        android.widget.Toast.makeText(ctx, msg, android.widget.Toast.LENGTH_SHORT).show()
}
