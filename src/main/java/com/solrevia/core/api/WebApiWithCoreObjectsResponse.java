/*
 * Delivers a CoreObject list; its onSuccess is annotated for a worker thread, while the inherited
 * onFailure is annotated for the UI thread.
 */
package com.solrevia.core.api;

import android.support.annotation.WorkerThread;

import com.solrevia.core.base.CoreObject;

import java.util.List;

public abstract class WebApiWithCoreObjectsResponse extends WebApiResponse {
    @Override
    public void onSuccess() {}

    @WorkerThread
    public abstract void onSuccess(List<? extends CoreObject> coreObjectList);
}
