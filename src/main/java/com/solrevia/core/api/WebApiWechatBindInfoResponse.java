/*
 * Bind-status callback with a bound flag, openId and display name; the bare onSuccess does
 * nothing.
 */
package com.solrevia.core.api;

public abstract class WebApiWechatBindInfoResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(boolean isBound, String openId, String displayName);
}
