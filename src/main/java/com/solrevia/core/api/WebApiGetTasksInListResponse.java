/*
 * Success callback delivering one task list and its tasks; the bare onSuccess is empty.
 */
package com.solrevia.core.api;

public abstract class WebApiGetTasksInListResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(Object taskList, Object[] tasks);
}
