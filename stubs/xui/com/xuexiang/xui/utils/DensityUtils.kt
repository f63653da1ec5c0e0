// Stand-in for the XUI library: DensityUtils.dp2px.
package com.xuexiang.xui.utils

import android.content.res.Resources
import com.xuexiang.xui.XUI

object DensityUtils {
    /** [dpValue] dp in pixels, rounded, by the initialised app's display metrics. */
    @JvmStatic
    fun dp2px(dpValue: Float): Int =
        (dpValue * (XUI.app?.resources ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()
}
