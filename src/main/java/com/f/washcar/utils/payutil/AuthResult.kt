package com.f.washcar.utils.payutil

/**
 * The map an Alipay authorisation returns: "resultStatus", "memo" and "result", the latter
 * "k=v&k=v" with auth_code, result_code and alipay_open_id. With removeBrackets the values lose
 * surrounding quotes and braces, e.g. result_code="200" gives 200.
 */
class AuthResult(rawResult: Map<String?, String?>, removeBrackets: Boolean) {
    /**
     * Missing keys become empty strings, never null.
     */
    val resultStatus: String = rawResult["resultStatus"] ?: ""
    val result: String = rawResult["result"] ?: ""
    val memo: String = rawResult["memo"] ?: ""
    val resultCode: String?
    val alipayOpenId: String?
    val authCode: String?

    init {
        // Each pair is split at its first '='. A pair without '=' gets an empty value.
        val fields = result.split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }
        // Only leading and trailing quotes and braces are trimmed. For example, {"abc"} gives abc.
        fun value(key: String) = fields[key]?.let { if (removeBrackets) it.trim('"', '{', '}') else it }
        resultCode = value("result_code")
        alipayOpenId = value("alipay_open_id")
        authCode = value("auth_code")
    }

    override fun toString(): String {
        return "authCode={$authCode}; resultStatus={$resultStatus}; memo={$memo}; result={$result}"
    }
}
