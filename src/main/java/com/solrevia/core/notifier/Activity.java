/*
 * Pairs an Action with the display data shown for it: the target app name, the sender display name
 * and the sender avatar URL, each decoded with new String(byte[]) in the platform default charset,
 * so all three arrays must be non-null. Unlike Notification it has no id and no read or pending
 * state.
 */
package com.solrevia.core.notifier;

import com.solrevia.core.base.ElnoniaObject;

public final class Activity extends ElnoniaObject {
    private final String mTargetAppName;
    private final String mSenderDisplayName;
    private final String mSenderAvatarUrl;
    private final Action mAction;

    Activity(byte[] targetAppName,
             byte[] senderDisplayName,
             byte[] senderAvatarUrl,
             Action action) {
        mTargetAppName = new String(targetAppName);
        mSenderDisplayName = new String(senderDisplayName);
        mSenderAvatarUrl = new String(senderAvatarUrl);
        mAction = action;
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
}
