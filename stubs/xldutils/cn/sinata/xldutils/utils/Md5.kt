// Stand-in for the xldutils library: Md5 digest helper.
package cn.sinata.xldutils.utils

import java.security.MessageDigest

object Md5 {
    /** Lower-case hex MD5 of the UTF-8 bytes of [s]. */
    @JvmStatic
    fun getMd5Value(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
