/*
 * WeChat token callback with accessToken, expiresIn, openId and refreshToken; the argument-free
 * onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiWeChatAccessTokenResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(String accessToken, int expiresIn, String openId, String refreshToken);
}
