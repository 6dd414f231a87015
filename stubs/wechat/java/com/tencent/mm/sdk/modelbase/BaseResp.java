/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.*), which is not served on Maven Central.
 * Written from the app's callers (wxapi.WeChatUtils, wxapi.WXEntryActivity).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * WeChat's answer to a request; errCode tells how it ended.
 */
public abstract class BaseResp {

    /**
     * Outcomes of a request.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    static final String KEY_ERR_CODE = "wx_err_code";
    static final String KEY_ERR_STR = "wx_err_str";
    static final String KEY_TRANSACTION = "wx_transaction";

    public int errCode;
    public String errStr;
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
