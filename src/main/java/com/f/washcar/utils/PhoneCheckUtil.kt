package com.f.washcar.utils

object PhoneCheckUtil {

    /**
     * For example, "12345678901" matches, while a leading "+" or any spaces do not.
     */
    private val MOBILE = Regex("^1\\d{10}$")

    /**
     * True for a mainland mobile number: exactly 11 digits, the first one 1.
     */
    fun phoneCheck(phone: String): Boolean {
        return MOBILE.matches(phone)
    }
}
