/*
 * Requests pages of activity records through native calls and routes each result back to a
 * listener the caller supplies. Each request kind keeps its own listener field. The public get
 * method stores the listener, then starts the native call with the inherited mNativeHandler. The
 * matching on-method later reports success with the activities and a has-more flag, or failure
 * with a reason.
 */
package com.solrevia.core.notifier;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiWithObjectsHasMoreResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class ActivityManager extends CoreObject {
    /**
     * Holds only the most recent listener, so a second getAllActivities call made before the
     * callback replaces the first listener, and that one result reaches only the newer listener.
     */
    @Nullable
    private WebApiWithObjectsHasMoreResponse mGetAllActivitiesResponse;
    @Nullable
    private WebApiWithObjectsHasMoreResponse mGetUserActivitiesByUidResponse;

    /**
     * Returns the instance that the Director singleton holds rather than creating one.
     */
    public static ActivityManager getInstance() {
        return Director.getInstance().getActivityManager();
    }

    @Override
    public void dispose() {

    }

    private native void nativeGetAllActivities(long nativeDirector, int page, int numPerPage);
    public void getAllActivities(int page,
                                 int numPerPage,
                                 @Nullable WebApiWithObjectsHasMoreResponse response) {
        mGetAllActivitiesResponse = response;
        nativeGetAllActivities(mNativeHandler, page, numPerPage);
    }

    /**
     * Invoked when the request finishes, and the result is dropped if the stored listener is null.
     * The field is not cleared afterwards, so a later call of this method reaches the same
     * listener again.
     */
    public void onGetAllActivities(boolean succeed, String reason,
                                   Object[] activities, boolean hasMore) {
        if (mGetAllActivitiesResponse != null) {
            if (succeed) {
                mGetAllActivitiesResponse.onSuccess(activities, hasMore);
            } else {
                mGetAllActivitiesResponse.onFailure(reason);
            }
        }
    }

    private native void nativeGetUserActivitiesByUid(long nativeDirector, String uid, int page,
                                                int numPerPage);
    public void getUserActivitiesByUid(String uid,
                                       int page,
                                       int numPerPage,
                                       @Nullable WebApiWithObjectsHasMoreResponse response) {
        mGetUserActivitiesByUidResponse = response;
        nativeGetUserActivitiesByUid(mNativeHandler, uid, page, numPerPage);
    }

    public void onGetUserActivitiesByUid(boolean succeed, String reason,
                                         Object[] activities, boolean hasMore) {
        if (mGetUserActivitiesByUidResponse != null) {
            if (succeed) {
                mGetUserActivitiesByUidResponse.onSuccess(activities, hasMore);
            } else {
                mGetUserActivitiesByUidResponse.onFailure(reason);
            }
        }
    }
}
