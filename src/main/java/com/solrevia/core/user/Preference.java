/*
 * Immutable per-user setting, keyed by uid, that records whether notification previews are shown.
 */
package com.solrevia.core.user;

import com.solrevia.core.base.ElnoniaObject;

public final class Preference extends ElnoniaObject {

    private final String mUid;
    private final boolean mShowNotificationPreview;

    /**
     * Package-private, so only Java code in this package can create instances.
     */
    Preference(String uid, boolean showNotificationPreview) {
        mUid = uid;
        mShowNotificationPreview = showNotificationPreview;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isShowNotificationPreview() {
        return mShowNotificationPreview;
    }
}
