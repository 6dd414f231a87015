/*
 * Success callback delivering a project and two user arrays; the bare onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiGetProjectInfoResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(Object project, Object[] user, Object[] users);
}
