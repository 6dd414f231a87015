/*
 * Immutable record of one user's membership in a team or a project, holding role, state, type,
 * permission and join time. The identifier arrives as bytes and is converted to a string once, in
 * the constructor, through JniHelper.
 */
package com.solrevia.core.user;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Membership extends ElnoniaObject {
    /**
     * Values that mType holds and getType is annotated to return.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEAM = 1;
    public static final int TYPE_PROJECT = 2;

    /**
     * Source-retained marker with no members. It tags getType's return value in source, but the
     * compiler drops it and it enforces no value set by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private final String mUid;
    private final String mIdentifier;
    private final int mRole;
    private final int mState;
    private final int mType; // Project Or Team
    private final int mPermission;
    private final long mJoinAt;

    /**
     * Package-private, so Java code outside com.solrevia.core.user cannot construct a Membership
     * directly.
     */
    Membership(String uid, byte[] identifier, int role, int state, int type, int permission, long joinAt) {
        mUid = uid;
        mIdentifier = JniHelper.stringFromByteArray(identifier);
        mRole = role;
        mState = state;
        mType = type;
        mPermission = permission;
        mJoinAt = joinAt;
    }

    public String getUid() {
        return mUid;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public int getRole() {
        return mRole;
    }

    public int getState() {
        return mState;
    }

    @Type
    public int getType() {
        return mType;
    }

    public int getPermission() {
        return mPermission;
    }

    public long getJoinAt() {
        return mJoinAt;
    }
}
