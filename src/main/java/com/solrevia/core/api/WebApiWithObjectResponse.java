/*
 * Single-object success callback; the argument-free onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiWithObjectResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(Object object);
}
