/*
 * Immutable snapshot of one person's profile combined with one team or project membership. It
 * carries the same profile fields as User plus the identifier, role, state, type, permission and
 * join time fields of Membership. Text that arrives as byte arrays is converted to strings once,
 * in the constructor, through JniHelper. After that, every getter returns a stored value.
 */
package com.solrevia.core.user;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

public final class Member extends ElnoniaObject {
    public static final int NON_ACCEPTANCE = 10;

    private final String mUid;
    private final String mUsername;
    private final String mDisplayName;
    private final String mAvatarUrl;
    private final String mDescription;
    private final String mEmail;
    private final String mPinyin;
    private final String mPhoneNumber;
    private final int mStatus;

    private final String mIdentifier;
    private final int mRole;
    private final int mState;
    private final int mType;
    private final int mPermission;
    private final long mJoinAt;

    /**
     * Uid, pinyin and phone number arrive as ready strings; username, display name, avatar,
     * description, email and identifier arrive as byte arrays and are decoded here. Many adjacent
     * parameters share a type, so the compiler will not catch swapped arguments.
     */
    public Member(
            String uid,
            byte[] username,
            byte[] displayName,
            byte[] avatarUrl,
            byte[] description,
            byte[] email,
            String pinyin,
            String phoneNumber,
            int status,
            byte[] identifier,
            int role,
            int state,
            int type,
            int permission,
            long joinAt
    ) {
        mUid = uid;
        mUsername = JniHelper.stringFromByteArray(username);
        mDisplayName = JniHelper.stringFromByteArray(displayName);
        mAvatarUrl = JniHelper.stringFromByteArray(avatarUrl);
        mDescription = JniHelper.stringFromByteArray(description);
        mEmail = JniHelper.stringFromByteArray(email);
        mPinyin = pinyin;
        mPhoneNumber = phoneNumber;
        mStatus = status;

        mIdentifier = JniHelper.stringFromByteArray(identifier);
        mRole = role;
        mState = state;
        mType = type;
        mPermission = permission;
        mJoinAt = joinAt;
    }

    public long getJoinAt() {
        return mJoinAt;
    }

    public String getUid() {
        return mUid;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public int getStatus() {
        return mStatus;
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

    public int getType() {
        return mType;
    }

    public int getPermission() {
        return mPermission;
    }

    /**
     * Compares the stored avatar name with the default file name, ignoring case, so
     * "DEFAULT_AVATAR.PNG" also matches. A null avatar yields false, because equalsIgnoreCase
     * returns false for null.
     */
    public boolean isDefaultAvatar() {
        return "default_avatar.png".equalsIgnoreCase(mAvatarUrl);
    }

    /**
     * Maps any requested length onto one of three size buckets and joins it to the URL_AVATAR
     * constant; the default avatar name is returned bare. For example, 50 is above 40 and at most
     * 80, so the result is URL_AVATAR + "/80/" + the avatar name. A length of 0 or a negative one
     * falls to 40, and 500 falls to 160.
     */
    public String getAvatarUrlByLength(int length) {
        String avatarUrlByLength;
        if (isDefaultAvatar()) {
            avatarUrlByLength = mAvatarUrl;
        } else {
            int defaultAvatarLength;
            if (length <= 40) {
                defaultAvatarLength = 40;
            } else if (length <= 80) {
                defaultAvatarLength = 80;
            } else {
                defaultAvatarLength = 160;
            }
            avatarUrlByLength = com.elnonia.core.base.Constants.URL_AVATAR + "/"
                    + String.valueOf(defaultAvatarLength) + "/" + mAvatarUrl;
        }
        return avatarUrlByLength;
    }
}
