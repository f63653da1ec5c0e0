// Stand-in for the xldutils library: Utils (log line, app version, phone dialer).
package cn.sinata.xldutils.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object Utils {
    @JvmStatic
    fun systemErr(msg: String?) = System.err.println(msg)

    /** The app's versionName from its manifest. */
    @JvmStatic
    fun getAppVersion(ctx: Context): String =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""

    /** Opens the dialer with [phone] filled in. */
    @JvmStatic
    fun callPhone(activity: Activity, phone: String) =
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}
