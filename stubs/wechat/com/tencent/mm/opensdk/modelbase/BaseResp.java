// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelbase.BaseResp): WeChat's answer.
// errCode 0 = done, -2 = cancelled by the user.
package com.tencent.mm.opensdk.modelbase;

/**
 * Only errCode here; the SDK's BaseResp also carries errStr.
 */
public abstract class BaseResp {
    public int errCode;
}
