/*
 * Array-of-objects callback, which ADManager uses for ad results; the bare onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiWithObjectsResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(Object[] objects);
}
