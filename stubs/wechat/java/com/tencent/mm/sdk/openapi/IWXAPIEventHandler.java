/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.*), which is not served on Maven Central.
 * Written from the app's callers (wxapi.WeChatUtils, wxapi.WXEntryActivity).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Gets what IWXAPI.handleIntent finds in an intent from WeChat.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
