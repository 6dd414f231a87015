/*
 * Varargs string callback, so any number of strings may arrive; the bare onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiWithStringsResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(String... strings);
}
