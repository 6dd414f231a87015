/*
 * Success callback with info, teams and projects; the bare onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiGetInfoResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(Object info, Object[] teams, Object[] projects);
}
