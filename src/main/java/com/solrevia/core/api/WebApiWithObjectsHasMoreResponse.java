/*
 * Paged variant: the array-only onSuccess is emptied, so subclasses implement only the form with
 * hasMore, which is annotated for a worker thread.
 */
package com.solrevia.core.api;

import android.support.annotation.WorkerThread;

public abstract class WebApiWithObjectsHasMoreResponse extends WebApiWithObjectsResponse {
    @Override
    public void onSuccess(Object[] objects) {}
    @WorkerThread
    public abstract void onSuccess(Object[] objects, boolean hasMore);
}
