/*
 * Sign-in callback receiving the user, the access token and the secret; the bare onSuccess is
 * empty.
 */
package com.solrevia.core.api;

public abstract class WebApiSignInResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(Object user, String accessToken, String accessSecret);
}
