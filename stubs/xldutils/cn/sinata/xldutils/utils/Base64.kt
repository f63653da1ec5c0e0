// Stand-in for the xldutils library: Base64 helper over android.util.Base64.
package cn.sinata.xldutils.utils

object Base64 {
    @JvmStatic
    fun encode(input: ByteArray, flags: Int): ByteArray? = android.util.Base64.encode(input, flags)

    @JvmStatic
    fun decode(input: ByteArray, flags: Int): ByteArray? = android.util.Base64.decode(input, flags)
}
