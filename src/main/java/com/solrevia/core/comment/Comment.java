/*
 * Immutable holder for one comment's data: the package-private constructor takes every value at
 * once, and getters only read the stored fields. The text, creator display name and avatar arrive
 * as byte arrays and are turned into strings through JniHelper once, at construction. All other
 * values, including the attachments array, are stored exactly as passed.
 */
package com.solrevia.core.comment;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

public final class Comment extends ElnoniaObject {

    /**
     * Integer codes 0 to 4 for a comment's kind; nothing in this class checks that mType is one of
     * them.
     */
    public final static int UNKNOWN = 0;
    public final static int DEFAULT = 1;
    public final static int CREATE = 2;
    public final static int COMPLETE = 3;
    public final static int LOCAL = 4;

    private final String mCommentId;
    private final String mText;
    private final String mCreatorUid;
    private final String mCreatorDisplayName;
    private final String mCreatorAvatar;
    private final long mCreatedAt;
    private final String[] mAttachments;
    private final int mType;
    private final String mParentAppId;
    private final int mParentAppType;
    private final String mProjectId;

    /**
     * Package-private, so only code in com.solrevia.core.comment can create instances; the
     * byte-array parameters let callers pass raw bytes rather than Java strings.
     */
    Comment(final String commentId,
            final byte[] text,
            final String creatorUid,
            final byte[] creatorDisplayName,
            final byte[] creatorAvatar,
            final long createdAt,
            final String[] attachments,
            final int type,
            final String parentAppId,
            final int parentAppType,
            final String projectId) {
        mCommentId = commentId;
        // Converting here, once, means each later getText, getCreatorDisplayName and
        // getCreatorAvatar call returns a ready string without repeating the conversion.
        mText = JniHelper.stringFromByteArray(text);
        mCreatorUid = creatorUid;
        mCreatorDisplayName = JniHelper.stringFromByteArray(creatorDisplayName);
        mCreatorAvatar = JniHelper.stringFromByteArray(creatorAvatar);
        mCreatedAt = createdAt;
        mAttachments = attachments;
        mType = type;
        mParentAppId = parentAppId;
        mParentAppType = parentAppType;
        mProjectId = projectId;
    }

    public String getCommentId() {
        return mCommentId;
    }

    public String getText() {
        return mText;
    }

    public String getCreatorUid() {
        return mCreatorUid;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public String[] getAttachments() {
        return mAttachments;
    }

    public int getType() {
        return mType;
    }

    public String getParentAppId() {
        return mParentAppId;
    }

    public int getParentAppType() {
        return mParentAppType;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public String getCreatorDisplayName() {
        return mCreatorDisplayName;
    }

    public String getCreatorAvatar() {
        return mCreatorAvatar;
    }
}
