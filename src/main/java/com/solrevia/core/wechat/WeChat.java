/*
 * Immutable value holding an access token, its expiry amount, a creation time and an open id, as
 * returned by WeChatManager's cache lookup; each field is set once in the constructor and only
 * read back.
 */
package com.solrevia.core.wechat;

import com.solrevia.core.base.ElnoniaObject;

public class WeChat extends ElnoniaObject {

    private final String mAccessToken;
    private final int mExpiresIn;
    private final long mCreatedAt;
    private final String mOpenId;

    /**
     * No argument is checked, so null strings or zero times are stored unchanged.
     */
    public WeChat(String accessToken, int expiresIn, long createdAt, String openId) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
        mCreatedAt = createdAt;
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public int getExpiresIn() {
        return mExpiresIn;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
