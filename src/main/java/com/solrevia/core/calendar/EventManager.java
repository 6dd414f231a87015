/*
 * Gives one entry point to calendar events whose work lives in native code, reached through the
 * instance Director returns. Cache reads and deletes are synchronous: each passes mNativeHandler
 * and its arguments to a native method and returns the result directly. Other requests are split
 * in two. A public method stores the caller's response in a field kept for that one operation,
 * then starts the native request, and the paired on-method later hands the outcome to that stored
 * response. Each operation holds one response at a time and never clears it, so a newer request of
 * the same kind replaces the older caller's response.
 */
package com.solrevia.core.calendar;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EventManager extends CoreObject {

    /**
     * Scope codes for moveEventToTrash. DELETE_TYPE lets tooling flag other ints, but the value
     * reaches native code unchanged.
     */
    public static final int DELETE_EVENT_TYPE_CURRENT = 1;

    public static final int DELETE_EVENT_TYPE_FROM_NOW = 2;

    public static final int DELETE_EVENT_TYPE_ALL = 3;

    /**
     * One response slot per asynchronous operation. Null means the outcome is dropped, since each
     * on-method checks for null before calling anything.
     */
    @Nullable
    private WebApiWithObjectsResponse mGetMyTodayEventsResponse;

    @Nullable
    private WebApiWithObjectsResponse mGetEventsByProjectIdResponse;

    @Nullable
    private WebApiWithObjectsResponse mGetMyEventsFromTimeResponse;

    @Nullable
    private WebApiWithObjectResponse mGetEventByIdResponse;

    @Nullable
    private WebApiWithObjectResponse mAddEventResponse;

    @Nullable
    private WebApiResponse mEditEventByIdResponse;

    @Nullable
    private WebApiResponse mMoveEventToTrashResponse;

    @Nullable
    private WebApiResponse mSetViewingMembersResponse;

    @Nullable
    private WebApiResponse mAddViewingMembersResponse;

    @Nullable
    private WebApiResponse mRemoveViewingMemberResponse;

    @Nullable
    private WebApiResponse mDetachAttachmentResponse;

    /**
     * Does not create an instance; it returns whatever Director holds, so its lifetime is managed
     * there.
     */
    public static EventManager getInstance() {
        return Director.getInstance().getEventManager();
    }

    /**
     * Left empty, so disposing this object releases nothing on the native side from here.
     */
    @Override
    public void dispose() {

    }

    /**
     * Reads only the local cache and sends no request. It may return null, as the annotation
     * allows.
     */
    @Nullable
    public Event fetchEventFromCacheByEventId(String eventId) {
        return nativeFetchEventFromCacheByEventId(mNativeHandler, eventId);
    }

    /**
     * Synchronous cache lookup by project. The returned array is built natively and not checked
     * here.
     */
    public Event[] fetchEventsFromCacheByProjectId(String projectId) {
        return nativeFetchEventsFromCacheByProjectId(mNativeHandler, projectId);
    }

    /**
     * ByTime and ThroughTime take the same bounds but call separate native queries. The bounds are
     * forwarded with no check that startAt is at most endAt.
     */
    public Event[] fetchEventsFromCacheByTime(long startAt, long endAt) {
        return nativeFetchEventsFromCacheByTime(mNativeHandler, startAt, endAt);
    }

    public Event[] fetchEventsFromCacheThroughTime(long startAt, long endAt) {
        return nativeFetchEventsFromCacheThroughTime(mNativeHandler, startAt, endAt);
    }

    /**
     * Same range handling as the two methods above, but through the My variants of the native
     * range queries.
     */
    public Event[] fetchMyEventsFromCacheByTime(long startAt, long endAt) {
        return nativeFetchMyEventsFromCacheByTime(mNativeHandler, startAt, endAt);
    }

    public Event[] fetchMyEventsFromCacheThroughTime(long startAt, long endAt) {
        return nativeFetchMyEventsFromCacheThroughTime(mNativeHandler, startAt, endAt);
    }

    /**
     * Returns synchronously like the cache reads and may return null.
     */
    @Nullable
    public Event fetchMyEventByEventId(String eventId) {
        return nativeFetchMyEventByEventId(mNativeHandler, eventId);
    }

    /**
     * Removes cached events for the range and returns nothing, so callers get no count or
     * confirmation.
     */
    public void deleteEventsFromCacheByTime(long startAt, long endAt) {
        nativeDeleteEventsFromCacheByTime(mNativeHandler, startAt, endAt);
    }

    public void deleteEventsFromCacheThroughTime(long startAt, long endAt) {
        nativeDeleteEventsFromCacheThroughTime(mNativeHandler, startAt, endAt);
    }

    /**
     * The response is stored before the native call so that, should native code report back at
     * once, onGetMyTodayEvents already sees it.
     */
    public void getMyTodayEvents(@Nullable WebApiWithObjectsResponse response) {
        mGetMyTodayEventsResponse = response;
        nativeGetMyTodayEvents(mNativeHandler);
    }

    /**
     * On success the events array goes to onSuccess and msg is ignored; on failure only msg goes
     * to onFailure. The response stays stored afterwards, so a second call here reports to it
     * again.
     */
    public void onGetMyTodayEvents(boolean success, String msg, Object[] events) {
        if (mGetMyTodayEventsResponse != null) {
            if (success) {
                mGetMyTodayEventsResponse.onSuccess(events);
            } else {
                mGetMyTodayEventsResponse.onFailure(msg);
            }
        }
    }

    /**
     * from and to are forwarded unchanged, and the result comes back through
     * onGetEventsByProjectId.
     */
    public void getEventsByProjectId(String projectId, long from, long to, @Nullable WebApiWithObjectsResponse response) {
        mGetEventsByProjectIdResponse = response;
        nativeGetEventsByProjectId(mNativeHandler, projectId, from, to);
    }

    public void onGetEventsByProjectId(boolean success, String msg, Object[] events) {
        if (mGetEventsByProjectIdResponse != null) {
            if (success) {
                mGetEventsByProjectIdResponse.onSuccess(events);
            } else {
                mGetEventsByProjectIdResponse.onFailure(msg);
            }
        }
    }

    /**
     * Stores into mGetMyEventsFromTimeResponse, which onGetMyEventsFromTime reads, so the two
     * names differ but belong together.
     */
    public void getEventsFromTime(long from, long to, @Nullable WebApiWithObjectsResponse response) {
        mGetMyEventsFromTimeResponse = response;
        nativeGetEventsFromTime(mNativeHandler, from, to);
    }

    public void onGetMyEventsFromTime(boolean success, String msg, Object[] events) {
        if (mGetMyEventsFromTimeResponse != null) {
            if (success) {
                mGetMyEventsFromTimeResponse.onSuccess(events);
            } else {
                mGetMyEventsFromTimeResponse.onFailure(msg);
            }
        }
    }

    /**
     * Single-object variant: the result is delivered through onGetEventById as one Object, not an
     * array.
     */
    public void getEventById(String eventId, String projectId, @Nullable WebApiWithObjectResponse response) {
        mGetEventByIdResponse = response;
        nativeGetEventById(mNativeHandler, eventId, projectId);
    }

    /**
     * The event arrives as Object and is passed on uncast, so the receiver decides its type.
     */
    public void onGetEventById(boolean success, String msg, Object event) {
        if (mGetEventByIdResponse != null) {
            if (success) {
                mGetEventByIdResponse.onSuccess(event);
            } else {
                mGetEventByIdResponse.onFailure(msg);
            }
        }
    }

    /**
     * repeated is forwarded without checking it against any repeat codes. The created event comes
     * back through onAddEvent.
     */
    public void addEvent(String projectId, String name, String location, String[] viewingMembers,
                         long startAt, long endAt, int repeated, @Nullable WebApiWithObjectResponse response) {
        mAddEventResponse = response;
        nativeAddEvent(mNativeHandler, projectId, name, location, viewingMembers, startAt, endAt, repeated);
    }

    /**
     * As with the other on-methods, a null stored response means the new event is silently
     * dropped.
     */
    public void onAddEvent(boolean success, String msg, Object event) {
        if (mAddEventResponse != null) {
            if (success) {
                mAddEventResponse.onSuccess(event);
            } else {
                mAddEventResponse.onFailure(msg);
            }
        }
    }

    /**
     * Sends the name, location, description and times. Repeat and viewing members are not part of
     * this call.
     */
    public void editEventById(String eventId, String projectId, String name, String location,
                              String description, long startAt, long endAt,
                              @Nullable WebApiResponse response) {
        mEditEventByIdResponse = response;
        nativeEditEventById(mNativeHandler, eventId, projectId, name, location, description, startAt, endAt);
    }

    /**
     * The result carries no object, only success or a failure message.
     */
    public void onEditEventById(boolean success, String msg) {
        if (mEditEventByIdResponse != null) {
            if (success) {
                mEditEventByIdResponse.onSuccess();
            } else {
                mEditEventByIdResponse.onFailure(msg);
            }
        }
    }

    /**
     * type is checked only by tooling, since DELETE_TYPE has source retention, so any int reaches
     * nativeMoveEventToTrash.
     */
    public void moveEventToTrash(String eventId, String projectId, String rid, long startAt,
                                 @EventManager.DELETE_TYPE int type, @Nullable WebApiResponse response) {
        mMoveEventToTrashResponse = response;
        nativeMoveEventToTrash(mNativeHandler, eventId, projectId, rid, startAt, type);
    }

    public void onMoveEventToTrash(boolean success, String msg) {
        if (mMoveEventToTrashResponse != null) {
            if (success) {
                mMoveEventToTrashResponse.onSuccess();
            } else {
                mMoveEventToTrashResponse.onFailure(msg);
            }
        }
    }

    /**
     * addViewingMembers, removeViewingMember and setViewingMembers each keep their own response
     * field, so they can be pending at the same time without replacing each other.
     */
    public void addViewingMembers(String[] viewingMembers, String eventId, String projectId, @Nullable WebApiResponse response) {
        mAddViewingMembersResponse = response;
        nativeAddViewingMembers(mNativeHandler, viewingMembers, eventId, projectId);
    }

    public void onAddViewingMembers(boolean success, String msg) {
        if (mAddViewingMembersResponse != null) {
            if (success) {
                mAddViewingMembersResponse.onSuccess();
            } else {
                mAddViewingMembersResponse.onFailure(msg);
            }
        }
    }

    /**
     * Takes a single uid, unlike the array-based add and set methods.
     */
    public void removeViewingMember(String uid, String eventId, String projectId, @Nullable WebApiResponse response) {
        mRemoveViewingMemberResponse = response;
        nativeRemoveViewingMember(mNativeHandler, uid, eventId, projectId);
    }

    public void onRemoveViewingMember(boolean success, String msg) {
        if (mRemoveViewingMemberResponse != null) {
            if (success) {
                mRemoveViewingMemberResponse.onSuccess();
            } else {
                mRemoveViewingMemberResponse.onFailure(msg);
            }
        }
    }

    /**
     * fileId, eventId and projectId are forwarded as given, and the outcome goes to
     * onDetachAttachment.
     */
    public void detachAttachment(String fileId, String eventId, String projectId, @Nullable WebApiResponse response) {
        mDetachAttachmentResponse = response;
        nativeDetachAttachment(mNativeHandler, fileId, eventId, projectId);
    }

    public void onDetachAttachment(boolean success, String msg) {
        if (mDetachAttachmentResponse != null) {
            if (success) {
                mDetachAttachmentResponse.onSuccess();
            } else {
                mDetachAttachmentResponse.onFailure(msg);
            }
        }
    }

    public void setViewingMembers(String[] viewingMembers, String eventId, String projectId, @Nullable WebApiResponse response) {
        mSetViewingMembersResponse = response;
        nativeSetViewingMembers(mNativeHandler, viewingMembers, eventId, projectId);
    }

    /**
     * Package-private, unlike the other on-methods, which are public, so only code in this package
     * can deliver this result from Java.
     */
    void onSetViewingMembers(boolean success, String msg) {
        if (mSetViewingMembersResponse != null) {
            if (success) {
                mSetViewingMembersResponse.onSuccess();
            } else {
                mSetViewingMembersResponse.onFailure(msg);
            }
        }
    }

    /**
     * Every native method takes mNativeHandler first, so this object needs a valid handle before
     * any public method is used.
     */
    @Nullable
    private native Event nativeFetchEventFromCacheByEventId(long nativeHandler, String eventId);
    private native Event[] nativeFetchEventsFromCacheByProjectId(long nativeHandler, String projectId);
    private native Event[] nativeFetchEventsFromCacheByTime(long nativeHandler, long startAt, long endAt);
    private native Event[] nativeFetchEventsFromCacheThroughTime(long nativeHandler, long startAt, long endAt);
    private native Event[] nativeFetchMyEventsFromCacheByTime(long nativeHandler, long startAt, long endAt);
    private native Event[] nativeFetchMyEventsFromCacheThroughTime(long nativeHandler, long startAt, long endAt);
    @Nullable
    private native Event nativeFetchMyEventByEventId(long nativeHandler, String eventId);
    private native void nativeDeleteEventsFromCacheByTime(long nativeHandler, long startAt, long endAt);
    private native void nativeDeleteEventsFromCacheThroughTime(long nativeHandler, long startAt, long endAt);
    private native void nativeGetMyTodayEvents(long nativeHandler);
    private native void nativeGetEventsByProjectId(long nativeHandler, String projectId, long from, long to);
    private native void nativeGetEventsFromTime(long nativeHandler, long from, long to);
    private native void nativeGetEventById(long nativeHandler, String eventId, String projectId);
    private native void nativeAddEvent(long nativeHandler, String projectId, String name, String location, String[] viewingMembers, long startAt, long endAt, int repeated);
    private native void nativeEditEventById(long nativeHandler, String eventId, String projectId, String name, String location, String description, long startAt, long endAt);
    private native void nativeMoveEventToTrash(long nativeHandler, String eventId, String projectId, String rid, long startAt, int type);
    private native void nativeAddViewingMembers(long nativeHandler, String[] viewingMembers, String eventId, String projectId);
    private native void nativeRemoveViewingMember(long nativeHandler, String uid, String eventId, String projectId);
    private native void nativeDetachAttachment(long nativeHandler, String fileId, String eventId, String projectId);
    private native void nativeSetViewingMembers(long nativeHandler, String[] viewingMembers, String eventId, String projectId);

    /**
     * SOURCE retention means the annotation is dropped at compile time. It only lets lint flag
     * ints outside the three delete codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            DELETE_EVENT_TYPE_CURRENT,
            DELETE_EVENT_TYPE_FROM_NOW,
            DELETE_EVENT_TYPE_ALL
    })
    public @interface DELETE_TYPE {}
}
