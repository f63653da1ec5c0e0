// Stand-in for the xldutils library: DensityUtil screen-size helper.
package cn.sinata.xldutils.utils

import android.content.Context

object DensityUtil {
    /** Screen width in pixels. */
    @JvmStatic
    fun getDeviceWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels
}
