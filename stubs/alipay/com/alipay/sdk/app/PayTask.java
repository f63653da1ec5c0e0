// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service: no payment is made.
// payV2 answers unpaid (resultStatus "6001", user cancelled). Only a test's own call may set a
// different answer for the next payV2 call, through PayTask.nextResultStatus (used once).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** For tests: the resultStatus of the next payV2 answer (e.g. "9000"); cleared when used. */
    public static volatile String nextResultStatus;
    /** For tests: the last order string passed to payV2 (its out_trade_no names the order). */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * showLoading is ignored and no payment page opens, where the Alipay SDK shows both.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        Map<String, String> answer = new HashMap<>();
        if (status == null) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "用户取消");
        } else {
            answer.put("resultStatus", status);
            answer.put("result", orderInfo == null ? "" : orderInfo);
            answer.put("memo", "");
        }
        return answer;
    }
}
