/*
 * Immutable user profile that also defines the status, role and state codes as int constants. Five
 * text fields arrive as byte arrays and are decoded once in the constructor through JniHelper.
 * Getters, toJson and getAvatarUrlByLength all read the stored fields directly.
 */
package com.solrevia.core.user;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public final class User extends ElnoniaObject {
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_BUSY = 2;
    public static final int STATUS_LEAVE = 3;

    /**
     * Source-retained and memberless like Role and State below. The compiler discards it, so
     * nothing checks that an int is one of the STATUS_ values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    /**
     * Role codes are not contiguous: the two sentinels are negative and the real roles run from 1
     * to 4. Code must compare against these constants rather than assume a range.
     */
    public static final int ROLE_UNKNOWN = -9;
    public static final int ROLE_NONE = -1;
    public static final int ROLE_ADMIN = 1;
    public static final int ROLE_MEMBER = 2;
    public static final int ROLE_GUEST = 3;
    public static final int ROLE_VISITOR = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Role {}

    public static final int STATE_OK = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_INACTIVED = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    private final String mUid;
    private final String mUsername;
    private final String mDisplayName;
    private final String mAvatarUrl;
    private final String mDescription;
    private final String mEmail;
    private final String mPinyin;
    private final String mPhoneNumber;
    private final int mStatus;

    /**
     * Takes the same first nine parameters, in the same order, as Member's constructor. Uid,
     * pinyin and phone number are stored as given; the other text fields are decoded from bytes.
     */
    public User(
            String uid,
            byte[] username,
            byte[] displayName,
            byte[] avatarUrl,
            byte[] description,
            byte[] email,
            String pinyin,
            String phoneNumber,
            int status) {

        mUid = uid;
        mUsername = JniHelper.stringFromByteArray(username);
        mDisplayName = JniHelper.stringFromByteArray(displayName);
        mAvatarUrl = JniHelper.stringFromByteArray(avatarUrl);
        mDescription = JniHelper.stringFromByteArray(description);
        mEmail = JniHelper.stringFromByteArray(email);
        mPinyin = pinyin;
        mPhoneNumber = phoneNumber;
        mStatus = status;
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

    /**
     * Writes eight profile fields under short keys such as "name", "desc" and "avatar", and
     * returns the object as a string; status is not written. org.json's put removes the key when
     * the value is null, so null fields are absent rather than written as null. If put throws, the
     * trace is printed and the fields added so far are still returned.
     */
    public String toJson() {
        JSONObject user = new JSONObject();
        try {
            user.put("uid", mUid);
            user.put("name", mUsername);
            user.put("display_name", mDisplayName);
            user.put("desc", mDescription);
            user.put("avatar", mAvatarUrl);
            user.put("email", mEmail);
            user.put("name_pinyin", mPinyin);
            user.put("phone", mPhoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user.toString();
    }

    /**
     * Case-insensitive match against the default file name; a null avatar yields false.
     */
    public boolean isDefaultAvatar() {
        return "default_avatar.png".equalsIgnoreCase(mAvatarUrl);
    }

    /**
     * Same bucketing as Member's version: lengths up to 40 give 40, 41 to 80 give 80, and anything
     * larger gives 160. For example, 120 yields URL_AVATAR + "/160/" + the avatar name, while the
     * default avatar name is returned without any prefix.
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
