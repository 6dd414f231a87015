/*
 * Bridges WeChat account requests between Java callers and native code. Each public request method
 * stores the caller's callback in a field for its kind, then calls a native method with the
 * inherited mNativeHandler. Results come back through the public on... methods, one per request
 * kind, which route to onSuccess or onFailure of whichever callback is stored at that moment. Only
 * the cache lookup returns its result directly instead of through a callback.
 */
package com.solrevia.core.wechat;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWeChatAccessTokenResponse;
import com.solrevia.core.api.WebApiWeChatUserProfileResponse;
import com.solrevia.core.api.WebApiWechatBindInfoResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class WeChatManager extends CoreObject {

    /**
     * Each request kind keeps exactly one pending callback. Starting a second request of the same
     * kind before the first answers replaces it, so both results reach the newer callback (for a
     * code request, only the first result does).
     */
    private WebApiWeChatAccessTokenResponse mGetAccessTokenByCodeResponse;
    private WebApiWeChatAccessTokenResponse mGetAccessTokenByRefreshResponse;
    private WebApiWeChatUserProfileResponse mGetUserProfileByAccessTokenResponse;
    private WebApiResponse mBindWechatNickNameResponse;
    private WebApiWechatBindInfoResponse mWechatBindInfoResponse;
    private WebApiWeChatUserProfileResponse mWechatAuthorizeAvaliableAccessTokenResponse;

    /**
     * Returns the instance held by Director, so every caller shares the same pending callbacks; no
     * instance is created here.
     */
    public static WeChatManager getInstance() {
        return Director.getInstance().getWeChatManager();
    }

    @Override
    public void dispose() {
        // After this, a code result arriving later is dropped by onGetAccessTokenByCode; the other
        // callbacks stay in place.
        mGetAccessTokenByCodeResponse = null;
    }

    public WeChat fetchWechatFromCache() {
        // Passes the native result straight through, so callers receive null as-is and must check
        // it before calling any getter.
        return nativeFetchWechatFromCache(mNativeHandler);
    }

    public void getAccessTokenByCode(String code, WebApiWeChatAccessTokenResponse response) {
        // Stored before the native call, so a result delivered during that call still finds this
        // callback.
        mGetAccessTokenByCodeResponse = response;
        nativeGetAccessTokenByCode(mNativeHandler, code);
    }

    // Get Access_token By Code
    public void onGetAccessTokenByCode(boolean success, String error, String accessToken, int expiresIn, String refreshToken, String openId) {
        // A result with no registered callback is dropped silently. The field is cleared before
        // dispatch, so a later result is dropped unless a new request has been started.
        WebApiWeChatAccessTokenResponse response = mGetAccessTokenByCodeResponse;
        mGetAccessTokenByCodeResponse = null;
        if (response != null) {
            if (success) {
                response.onSuccess(accessToken, expiresIn, refreshToken, openId);
            } else {
                response.onFailure(error);
            }
        }
    }

    public void getAccessTokenByRefresh(String refreshToken, WebApiWeChatAccessTokenResponse response) {
        mGetAccessTokenByRefreshResponse = response;
        nativeGetAccessTokenByRefresh(mNativeHandler, refreshToken);
    }

    public void onGetAccessTokenByRefresh(boolean success, String error, String accessToken, int expiresIn, String refreshToken, String openId) {
        // Unlike the code callback, this field is not cleared after dispatch, so every later
        // refresh result reaches the same callback until a new request replaces it.
        if (mGetAccessTokenByRefreshResponse != null) {
            if (success) {
                // On success the error string is ignored; on failure the token fields are ignored.
                mGetAccessTokenByRefreshResponse.onSuccess(accessToken, expiresIn, refreshToken, openId);
            } else {
                mGetAccessTokenByRefreshResponse.onFailure(error);
            }
        }
    }

    /**
     * The access token and open id can come from getAccessTokenByCode or getAccessTokenByRefresh.
     */
    public void getUserProfileByAccessToken(String accessToken, String openId, WebApiWeChatUserProfileResponse response) {
        mGetUserProfileByAccessTokenResponse = response;
        nativeGetUserProfileByAccessToken(mNativeHandler, accessToken, openId);
    }

    public void onGetUserProfileByAccessToken(boolean success, String error, String openId, String header, String nickName, String unionId) {
        if (mGetUserProfileByAccessTokenResponse != null) {
            if (success) {
                // The header value is forwarded as a string without interpretation.
                mGetUserProfileByAccessTokenResponse.onSuccess(openId, header, nickName, unionId);
            } else {
                mGetUserProfileByAccessTokenResponse.onFailure(error);
            }
        }
    }

    /**
     * The unionId and openId can come from a prior onGetUserProfileByAccessToken result.
     */
    public void bindWechatNickName(String unionId, String openId, String nickName, WebApiResponse response) {
        mBindWechatNickNameResponse = response;
        nativeBindWeChatNickName(mNativeHandler, unionId, openId, nickName);
    }

    public void onBindWeChatNickName(boolean success, String error) {
        if (mBindWechatNickNameResponse != null) {
            if (success) {
                // Success carries no data; only a failure passes a value, the error string.
                mBindWechatNickNameResponse.onSuccess();
            } else {
                mBindWechatNickNameResponse.onFailure(error);
            }
        }
    }

    public void getWeChatBindInfo(WebApiWechatBindInfoResponse response) {
        mWechatBindInfoResponse = response;
        // The native side gets only the handle, so the account it reports on is not chosen here.
        nativeGetWeChatBindInfo(mNativeHandler);
    }

    public void onGetWeChatBindInfo(boolean success, String error, boolean isBind, String nickName, String unionId) {
        if (mWechatBindInfoResponse != null) {
            if (success) {
                // isBind, nickName and unionId reach the callback only on success; a false isBind
                // is still a success.
                mWechatBindInfoResponse.onSuccess(isBind, nickName, unionId);
            } else {
                mWechatBindInfoResponse.onFailure(error);
            }
        }
    }

    /**
     * These natives return nothing; each takes the handle first, and their results arrive through
     * the matching on... methods.
     */
    private native void nativeGetAccessTokenByCode(long nativeHandler, String code);

    private native void nativeGetAccessTokenByRefresh(long nativeHandler, String refreshToken);

    private native void nativeGetUserProfileByAccessToken(long nativeHandler, String accessToken, String openId);

    private native void nativeBindWeChatNickName(long nativeHandler, String unionId, String openId, String nickName);

    // The Check Return Value May be NULL
    @Nullable
    private native WeChat nativeFetchWechatFromCache(long nativeHandler);

    private native void nativeGetWeChatBindInfo(long nativeHandler);
}
