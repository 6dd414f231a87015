/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.*), which is not served on Maven Central.
 * Written from the app's callers (wxapi.WeChatUtils, wxapi.WXEntryActivity).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {

    /** registers the app id with WeChat; needed before sendReq */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** hands a request to WeChat; false when it cannot be sent */
    boolean sendReq(BaseReq req);

    /** answers a request that WeChat sent */
    boolean sendResp(BaseResp resp);

    /**
     * Reads a request or response that WeChat put into the intent that started the app's
     * WXEntryActivity and passes it to the handler; false when the intent is not from WeChat.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
