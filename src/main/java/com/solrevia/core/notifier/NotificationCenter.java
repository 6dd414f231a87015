/*
 * Exposes notification storage in two styles. The cache methods call native code synchronously and
 * return at once, giving a Notification array, a single Notification or null, or a boolean from
 * the single-nid updates. The request methods are asynchronous: each stores its listener in a
 * dedicated field, then starts a native call with the inherited mNativeHandler. The matching
 * on-method later calls onSuccess, with the notification objects for fetches, or onFailure with a
 * reason. A null listener means the result is dropped.
 */
package com.solrevia.core.notifier;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class NotificationCenter extends CoreObject {
    /**
     * Each listener field holds one caller per request kind. Repeating a request before its
     * callback replaces the listener, and the field is not cleared after delivery.
     */
    @Nullable
    private WebApiWithObjectsResponse mGetNotificationsResponse;
    @Nullable
    private WebApiWithObjectsResponse mGetPendingNotificationsResponse;
    @Nullable
    private WebApiResponse mMarkNotificationsAsReadResponse;
    @Nullable
    private WebApiResponse mMarkNotificationAsReadResponse;
    @Nullable
    private WebApiResponse mMarkNotificationAsPendingByIdResponse;
    @Nullable
    private WebApiResponse mMarkBundleNotificationsAsReadResponse;
    @Nullable
    private WebApiResponse mMarkBundleNotificationsAsPendingResponse;

    /**
     * Returns the instance owned by the Director singleton.
     */
    public static NotificationCenter getInstance() {
        return Director.getInstance().getNotificationCenter();
    }

    @Override
    public void dispose() {

    }

    private native void nativeUpdateBundleNotificationsAsReadInCache(long nativeCenter,
                                                                     String[] nids,
                                                                     boolean read);
    /**
     * Passes all nids and a single read flag to native code in one call and returns nothing,
     * unlike the single-nid updates below, which return a boolean.
     */
    public void updateBundleNotificationsAsReadInCache(String[] nids, boolean read) {
        nativeUpdateBundleNotificationsAsReadInCache(mNativeHandler, nids, read);
    }

    private native boolean nativeUpdateNotificationPendingInCache(long nativeCenter,
                                                                  String nid, boolean pending);
    /**
     * Returns whatever boolean the native update reports for this nid.
     */
    public boolean updateNotificationPendingInCache(String nid, boolean pending) {
        return nativeUpdateNotificationPendingInCache(mNativeHandler, nid, pending);
    }

    private native boolean nativeUpdateNotificationReadInCache(long nativeCenter,
                                                               String nid, boolean read);
    public boolean updateNotificationReadInCache(String nid, boolean read) {
        return nativeUpdateNotificationReadInCache(mNativeHandler, nid, read);
    }

    private native Notification[] nativeFetchNotificationsByRead(long nativeCenter, boolean read);
    /**
     * Synchronous, with no listener involved: the array built by native code is returned directly,
     * in contrast to getNotifications.
     */
    public Notification[] fetchNotificationsByRead(boolean read) {
        return nativeFetchNotificationsByRead(mNativeHandler, read);
    }

    private native Notification[] nativeFetchPendingNotifications(long nativeCenter);
    public Notification[] fetchPendingNotifications() {
        return nativeFetchPendingNotifications(mNativeHandler);
    }

    private native Notification[] nativeFetchNotificationsFromCache(long nativeCenter);
    public Notification[] fetchNotificationsFromCache() {
        return nativeFetchNotificationsFromCache(mNativeHandler);
    }

    @Nullable
    private native Notification nativeFetchNotificationFromCacheByNid(long nativeCenter, String nid);
    @Nullable
    public Notification fetchNotificationFromCacheByNid(String nid) {
        return nativeFetchNotificationFromCacheByNid(mNativeHandler, nid);
    }

    private native void nativeGetNotifications(long nativeCenter, long starredAt, int numPerPage,
                                               int readType, boolean isMentionedMeOnly);
    /**
     * readType should be one of Notification's READTYPE codes, which lint checks through the
     * ReadType annotation; starredAt, numPerPage and isMentionedMeOnly go to native code
     * unchanged. The listener is stored before the native call so that a callback arriving during
     * or right after that call finds it.
     */
    public void getNotifications(long starredAt, int numPerPage, @Notification.ReadType int readType, boolean isMentionedMeOnly,
                                 @Nullable WebApiWithObjectsResponse response) {
        mGetNotificationsResponse = response;
        nativeGetNotifications(mNativeHandler, starredAt, numPerPage, readType, isMentionedMeOnly);
    }

    /**
     * Delivers to the listener stored by the latest getNotifications call, passing notifications
     * on as Object[] without casting or checking it.
     */
    public void onGetNotifications(boolean succeed, String reason, Object[] notifications) {
        if (mGetNotificationsResponse != null) {
            if (succeed) {
                mGetNotificationsResponse.onSuccess(notifications);
            } else {
                mGetNotificationsResponse.onFailure(reason);
            }
        }
    }

    private native void nativeGetPendingNotifications(long nativeCenter);
    public void getPendingNotifications(@Nullable WebApiWithObjectsResponse response) {
        mGetPendingNotificationsResponse = response;
        nativeGetPendingNotifications(mNativeHandler);
    }

    public void onGetPendingNotifications(boolean succeed, String reason,
                                          Object[] notifications) {
        if (mGetPendingNotificationsResponse != null) {
            if (succeed) {
                mGetPendingNotificationsResponse.onSuccess(notifications);
            } else {
                mGetPendingNotificationsResponse.onFailure(reason);
            }
        }
    }

    private native void nativeMarkNotificationsAsRead(long nativeCenter, boolean isMentionedMeOnly);
    /**
     * isMentionedMeOnly is the only argument, and unlike markNotificationAsRead this call names no
     * nid.
     */
    public void markNotificationsAsRead(boolean isMentionedMeOnly, @Nullable WebApiResponse response) {
        mMarkNotificationsAsReadResponse = response;
        nativeMarkNotificationsAsRead(mNativeHandler, isMentionedMeOnly);
    }

    public void onMarkNotificationsAsRead(boolean succeed, String reason) {
        if (mMarkNotificationsAsReadResponse != null) {
            if (succeed) {
                mMarkNotificationsAsReadResponse.onSuccess();
            } else {
                mMarkNotificationsAsReadResponse.onFailure(reason);
            }
        }
    }

    private native void nativeMarkNotificationAsRead(long nativeCenter, String nid);
    public void markNotificationAsRead(String nid, @Nullable WebApiResponse response) {
        mMarkNotificationAsReadResponse = response;
        nativeMarkNotificationAsRead(mNativeHandler, nid);
    }

    public void onMarkNotificationAsRead(boolean succeed, String reason) {
        if (mMarkNotificationAsReadResponse != null) {
            if (succeed) {
                mMarkNotificationAsReadResponse.onSuccess();
            } else {
                mMarkNotificationAsReadResponse.onFailure(reason);
            }
        }
    }

    private native void nativeMarkNotificationAsPendingById(long nativeCenter, String nid,
                                                            boolean pending);
    /**
     * pending is passed through, so the same call can either set or clear the pending state for
     * one nid.
     */
    public void markNotificationAsPendingById(String nid, boolean pending, @Nullable WebApiResponse response) {
        mMarkNotificationAsPendingByIdResponse = response;
        nativeMarkNotificationAsPendingById(mNativeHandler, nid, pending);
    }

    public void onMarkNotificationAsPendingById(boolean succeed, String reason) {
        if (mMarkNotificationAsPendingByIdResponse != null) {
            if (succeed) {
                mMarkNotificationAsPendingByIdResponse.onSuccess();
            } else {
                mMarkNotificationAsPendingByIdResponse.onFailure(reason);
            }
        }
    }

    private native void nativeMarkBundleNotificationsAsRead(long nativeCenter, String[] nids);
    /**
     * Sends every nid in one native call, and the callback reports a single success or failure for
     * the whole set.
     */
    public void markBundleNotificationsAsRead(String[] nids, @Nullable WebApiResponse response) {
        mMarkBundleNotificationsAsReadResponse = response;
        nativeMarkBundleNotificationsAsRead(mNativeHandler, nids);
    }

    public void onMarkBundleNotificationsAsRead(boolean succeed, String reason) {
        if (mMarkBundleNotificationsAsReadResponse != null) {
            if (succeed) {
                mMarkBundleNotificationsAsReadResponse.onSuccess();
            } else {
                mMarkBundleNotificationsAsReadResponse.onFailure(reason);
            }
        }
    }

    private native void nativeMarkAllNotificationsAsPending(long nativeCenter);
    public void markBundleNotificationsAsPending(WebApiResponse response) {
        mMarkBundleNotificationsAsPendingResponse = response;
        nativeMarkAllNotificationsAsPending(mNativeHandler);
    }

    /**
     * Reads mMarkBundleNotificationsAsPendingResponse, the field that
     * markBundleNotificationsAsPending fills, so these two methods must keep using the same field.
     */
    public void onMarkAllNotificationsAsPending(boolean succeed, String reason) {
        if (mMarkBundleNotificationsAsPendingResponse != null) {
            if (succeed) {
                mMarkBundleNotificationsAsPendingResponse.onSuccess();
            } else {
                mMarkBundleNotificationsAsPendingResponse.onFailure(reason);
            }
        }
    }
}
