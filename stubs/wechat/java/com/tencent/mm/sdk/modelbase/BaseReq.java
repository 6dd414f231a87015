/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.*), which is not served on Maven Central.
 * Written from the app's callers (wxapi.WeChatUtils, wxapi.WXEntryActivity).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * A request that the app sends to WeChat, or that WeChat sends to the app.
 */
public abstract class BaseReq {

    static final String KEY_TRANSACTION = "wx_transaction";

    /** pairs a response with its request */
    public String transaction;

    /** whether the request carries what WeChat needs to act on it */
    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
