/*
 * Success callback carrying four counts: tasks, events, files and topics. The argument-free
 * onSuccess does nothing.
 */
package com.solrevia.core.api;

public abstract class WebApiOverviewNumsResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}
    public abstract void onSuccess(int numOfTasks, int numOfEvents, int numOfFiles, int numOfTopics);
}
