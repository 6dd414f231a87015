/*
 * Holds one calendar event as a fixed set of values passed in a single package-private constructor
 * call. Text values that arrive as byte arrays are turned into Strings once, through
 * JniHelper.stringFromByteArray; these are the name, description, location and the three colours.
 * Ids, member lists and times are stored exactly as given. Every getter returns its field
 * directly, so the two String arrays are shared with whoever built the Event and with every
 * caller.
 */
package com.solrevia.core.calendar;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

public final class Event extends ElnoniaObject {

    /**
     * Codes for mRepeated. The constructor stores the repeat int without checking that it is one
     * of these.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_DAY = 1;
    public static final int REPEAT_WEEK = 2;
    public static final int REPEAT_MONTH = 3;
    public static final int REPEAT_YEAR = 4;

    private final String mEventId;
    private final String mRecurrenceId;
    private final String mName;
    private final String mDescription;
    private final int mRepeated;
    private final String mLocation;
    /**
     * Start and end are kept as given, with no check that start comes before end.
     */
    private final long mStart;
    private final long mEnd;
    private final String mTextColor;
    private final String mBorderColor;
    private final String mBackgroundColor;
    private final boolean mMyEvent;
    private final String mProjectId;
    private final boolean mDeleted;
    private final long mLastUpdatedAt;
    private final String mLastUpdatedBy;
    private final long mCreatedAt;
    private final String mCreator;
    private final String[] mViewingMembers;
    private final String[] mAttachments;

    /**
     * Package-private, so only code in this package can build an Event from Java. The byte[]
     * parameters are decoded here rather than on each getter call.
     */
    Event(String eid, String rid, byte[] name, byte[] description, int repeat, byte[] location,
          long startAt, long endAt, byte[] textColor, byte[] borderColor, byte[] backgroundColor,
          boolean isMyEvent, String projId, boolean deleted, long lastUpdatedAt, String lastUpdatedBy,
          long createdAt, String creator, String[] viewingMembers, String[] attachments) {
        mEventId = eid;
        mRecurrenceId = rid;
        // Decoding happens now, so any cost or failure in stringFromByteArray falls on
        // construction, not on the getters.
        mName = JniHelper.stringFromByteArray(name);
        mDescription = JniHelper.stringFromByteArray(description);
        mRepeated = repeat;
        mLocation = JniHelper.stringFromByteArray(location);
        mStart = startAt;
        mEnd = endAt;
        mTextColor = JniHelper.stringFromByteArray(textColor);
        mBorderColor = JniHelper.stringFromByteArray(borderColor);
        mBackgroundColor = JniHelper.stringFromByteArray(backgroundColor);
        mMyEvent = isMyEvent;
        mProjectId = projId;
        mDeleted = deleted;
        mLastUpdatedAt = lastUpdatedAt;
        mLastUpdatedBy = lastUpdatedBy;
        mCreatedAt = createdAt;
        mCreator = creator;
        // The arrays are kept by reference, not copied, so later changes to the passed arrays show
        // up in this Event.
        mViewingMembers = viewingMembers;
        mAttachments = attachments;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getRecurrenceId() {
        return mRecurrenceId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getRepeated() {
        return mRepeated;
    }

    public String getLocation() {
        return mLocation;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public String getBorderColor() {
        return mBorderColor;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public boolean isMyEvent() {
        return mMyEvent;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public long getLastUpdatedAt() {
        return mLastUpdatedAt;
    }

    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public String getCreator() {
        return mCreator;
    }

    public String[] getViewingMembers() {
        return mViewingMembers;
    }

    public String[] getAttachments() {
        return mAttachments;
    }
}
