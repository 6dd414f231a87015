/*
 * WeChat profile callback with openId, nickname, headImgUrl and unionId; the bare onSuccess does
 * nothing.
 */
package com.solrevia.core.api;

public abstract class WebApiWeChatUserProfileResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(String openId, String nickname, String headImgUrl, String unionId);
}
