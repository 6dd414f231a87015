/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.*), which is not served on Maven Central.
 * Written from the app's callers (wxapi.WeChatUtils, wxapi.WXEntryActivity).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays an installed WeChat with an account signed in. A sign-in request (SendAuth.Req) is answered
 * a moment later by starting the app's wxapi.WXEntryActivity with an intent that handleIntent turns
 * into a SendAuth.Resp carrying the request's state and, when the person agrees, a fresh code for
 * that account (redeemCode plays WeChat's server side of the exchange). Share requests and responses to
 * WeChat are recorded (sentRequests) and written to the log.
 */
public final class WeChatStandIn implements IWXAPI {

    private static final String TAG = "wechat";
    private static final String EXTRA_COMMAND = "wx_command";
    private static final String COMMAND_AUTH_RESP = "auth_resp";

    private static final Set<String> sRegisteredAppIds = new HashSet<String>();
    private static final List<Object> sSent = new ArrayList<Object>();

    private static final Map<String, Account> sCodes = new HashMap<String, Account>();
    private static Account sAccount = newAccount("WeChat user");
    private static int sAnswer = BaseResp.ErrCode.ERR_OK;

    private final Context mContext;
    private final String mAppId;

    /**
     * A WeChat account: what WeChat's server tells an app that redeems a code granted for it.
     */
    public static final class Account {
        public final String openId;
        public final String unionId;
        public final String nickName;
        public final String headImgUrl;

        Account(String openId, String unionId, String nickName, String headImgUrl) {
            this.openId = openId;
            this.unionId = unionId;
            this.nickName = nickName;
            this.headImgUrl = headImgUrl;
        }
    }

    WeChatStandIn(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    /**
     * Signs a new WeChat account in on this device (new ids, the nickname given); sign-in
     * requests are granted for it from now on.
     */
    public static synchronized Account signInAs(String nickName) {
        sAccount = newAccount(nickName);
        return sAccount;
    }

    /**
     * What the person answers at WeChat's sign-in prompt: BaseResp.ErrCode.ERR_OK (agree, the
     * default), ERR_USER_CANCEL or ERR_AUTH_DENIED.
     */
    public static synchronized void setAnswer(int errCode) {
        sAnswer = errCode;
    }

    /**
     * WeChat's server side of the code exchange: the account a code was granted for, once;
     * null for a code it never granted or one already used.
     */
    public static synchronized Account redeemCode(String code) {
        return code == null ? null : sCodes.remove(code);
    }

    private static Account newAccount(String nickName) {
        return new Account(newCode(), newCode(), nickName, "https://wx.example/head/" + newCode());
    }

    /**
     * Every request and response the app handed to WeChat so far, oldest first.
     */
    public static List<Object> sentRequests() {
        synchronized (sSent) {
            return Collections.unmodifiableList(new ArrayList<Object>(sSent));
        }
    }

    @Override
    public boolean registerApp(String appId) {
        synchronized (sRegisteredAppIds) {
            sRegisteredAppIds.add(appId);
        }
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            Log.w(TAG, "request refused: arguments missing");
            return false;
        }
        synchronized (sRegisteredAppIds) {
            if (!sRegisteredAppIds.contains(mAppId)) {
                Log.w(TAG, "request refused: app id " + mAppId + " is not registered");
                return false;
            }
        }
        synchronized (sSent) {
            sSent.add(req);
        }
        if (req instanceof SendAuth.Req) {
            final SendAuth.Req auth = (SendAuth.Req) req;
            Log.i(TAG, "sign-in request, scope " + auth.scope);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    answerAuth(auth);
                }
            });
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            Log.i(TAG, "share to scene " + share.scene + ": " + share.message.title + " / "
                    + share.message.description);
        }
        return true;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        if (resp == null) {
            return false;
        }
        synchronized (sSent) {
            sSent.add(resp);
        }
        Log.i(TAG, "response to WeChat, transaction " + resp.transaction);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || intent.getExtras() == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (COMMAND_AUTH_RESP.equals(extras.getString(EXTRA_COMMAND))) {
            handler.onResp(new SendAuth.Resp(extras));
            return true;
        }
        return false;
    }

    /**
     * The user agreed: the app's entry activity gets a one-time code.
     */
    private void answerAuth(SendAuth.Req req) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = req.transaction;
        resp.state = req.state;
        synchronized (WeChatStandIn.class) {
            resp.errCode = sAnswer;
            if (sAnswer == BaseResp.ErrCode.ERR_OK) {
                resp.code = newCode();
                sCodes.put(resp.code, sAccount);
            }
        }
        Log.i(TAG, "sign-in answered " + resp.errCode + ", code " + resp.code);

        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString(EXTRA_COMMAND, COMMAND_AUTH_RESP);
        String pkg = mContext.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private static String newCode() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
