/*
 * Success callback delivering task lists with their tasks; the bare onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiGetListsOfTasksByProjectIdResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(Object[] lists, Object[] tasks);
}
