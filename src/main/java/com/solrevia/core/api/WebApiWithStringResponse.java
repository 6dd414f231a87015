/*
 * Single-string success callback; the argument-free onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiWithStringResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(String string);
}
