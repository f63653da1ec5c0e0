package com.f.washcar.utils.payutil

/** The map Alipay's payV2 returns: "resultStatus" ("9000" = paid), "result", "memo". */
class PayResult(rawResult: Map<String?, String?>) {
    /**
     * A missing key gives an empty string, never null.
     */
    val resultStatus: String = rawResult["resultStatus"] ?: ""
    val result: String = rawResult["result"] ?: ""
    val memo: String = rawResult["memo"] ?: ""
}
