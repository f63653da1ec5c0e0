// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory). No WeChat app is
// here, so this is a billing stand-in: a PayReq is answered unpaid (errCode -2, cancelled) by
// starting the app's <packageName>.wxapi.WXPayEntryActivity with the answer in its extras, as WeChat
// does. Only a test may set nextPayErrCode to 0 to make the next answer paid.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    /** Test hook: errCode of the next pay answer; reset to -2 (unpaid) after each answer. */
    public static int nextPayErrCode = -2;
    /** For tests: the last PayReq sent (its prepayId names the order the payment service would notify). */
    public static volatile PayReq lastPayReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                // Unlike the SDK, which passes the request to WeChat, this answers at once by
                // starting WXPayEntryActivity; non-pay requests just return false.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                lastPayReq = (PayReq) req;
                int errCode = nextPayErrCode;
                nextPayErrCode = -2;
                String pkg = context.getPackageName();
                Intent intent = new Intent()
                        .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                        .putExtra(EXTRA_ERR_CODE, errCode)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
