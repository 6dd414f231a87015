/*
 * Represents one notification entry: an id, an array of ids, read and pending flags, display names
 * decoded from bytes, the Action behind it, and a local flag. Read and pending are the only
 * mutable fields, and they change through setters. The ReadType and TargetType constant groups
 * define int codes for callers; ReadType is the one that NotificationCenter.getNotifications
 * takes.
 */
package com.solrevia.core.notifier;

import android.support.annotation.IntDef;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Notification extends ElnoniaObject {
    public static final int READTYPE_UNREAD = 0;
    public static final int READTYPE_READ = 1;
    /**
     * READTYPE_ALL is 2, a third value beyond the two states a read flag can hold, so the codes
     * act as a filter choice rather than as a per-item state.
     */
    public static final int READTYPE_ALL = 2;

    @IntDef({
            READTYPE_UNREAD,
            READTYPE_READ,
            READTYPE_ALL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReadType {
    }

    public static final int TARGETTYPE_TEAM = 0;
    public static final int TARGETTYPE_PROJECT = 1;
    public static final int TARGETTYPE_ENTITY = 2;
    public static final int TARGETTYPE_UNKNOWN = 3;

    @IntDef({
            TARGETTYPE_TEAM,
            TARGETTYPE_PROJECT,
            TARGETTYPE_ENTITY,
            TARGETTYPE_UNKNOWN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TargetType {
    }

    private final String mNid;
    /**
     * getNids returns this array itself, not a copy, so writes a caller makes to it change what
     * this object holds.
     */
    private final String[] mNids;
    private boolean mRead;
    private boolean mPending;
    private final String mTargetAppName;
    private final String mSenderDisplayName;
    private final String mSenderAvatarUrl;
    private final Action mAction;
    private final boolean mLocal;

    /**
     * targetAppName and senderDisplayName go through new String(byte[]) and must be non-null,
     * while senderAvatarUrl goes through JniHelper.stringFromByteArray.
     */
    Notification(String nid,
                 String[] nids,
                 boolean read,
                 boolean pending,
                 byte[] targetAppName,
                 byte[] senderDisplayName,
                 byte[] senderAvatarUrl,
                 Action action,
                 boolean local) {
        mNid = nid;
        mNids = nids;
        mRead = read;
        mPending = pending;
        mTargetAppName = new String(targetAppName);
        mSenderDisplayName = new String(senderDisplayName);
        mSenderAvatarUrl = JniHelper.stringFromByteArray(senderAvatarUrl);
        mAction = action;
        mLocal = local;
    }

    public String getNid() {
        return mNid;
    }

    public String[] getNids() {
        return mNids;
    }

    public boolean isRead() {
        return mRead;
    }

    public boolean isPending() {
        return mPending;
    }

    public String getTargetAppName() {
        return mTargetAppName;
    }

    public String getSenderDisplayName() {
        return mSenderDisplayName;
    }

    public String getSenderAvatarUrl() {
        return mSenderAvatarUrl;
    }

    public Action getAction() {
        return mAction;
    }

    public boolean isLocal() {
        return mLocal;
    }

    /**
     * Changes only this object's field. NotificationCenter.updateNotificationReadInCache is a
     * separate call that takes an nid and a flag for the cache.
     */
    public void setRead(boolean read) {
        mRead = read;
    }

    public void setPending(boolean pending) {
        mPending = pending;
    }
}
