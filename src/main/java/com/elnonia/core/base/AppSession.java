package com.elnonia.core.base;

import com.elnonia.data.entity.UserInfo;
import com.solrevia.core.user.User;

/**
 * The older screens' view of the session ({@link HbSessionContext}): user is the signed-in user,
 * read afresh on each getInstance().
 */
public class AppSession {

    private static final AppSession sInstance = new AppSession();

    public UserInfo user;

    public static AppSession getInstance() {
        User me = HbSessionContext.getInstance().getUserMe();
        UserInfo user = new UserInfo();
        user.uid = me.getUid();
        user.name = me.getDisplayName();
        user.username = me.getUsername();
        user.title = me.getDescription();
        user.avatar = me.getAvatarUrl();
        sInstance.user = user;
        return sInstance;
    }
}
