package com.elnonia.core.base;

import com.elnonia.data.entity.UserProfile;
import com.solrevia.core.user.User;

/**
 * The older screens' view of the app's session: the signed-in person, read from
 * {@link HbSessionContext} each time the instance is asked for, as a profile (currentUser) and as
 * the session's user cache (user).
 */
public class AppContext {
    private static final AppContext sInstance = new AppContext();

    public UserProfile currentUser;
    public UserCache user;

    public static AppContext getInstance() {
        User me = HbSessionContext.getInstance().getUserMe();
        UserProfile profile = new UserProfile();
        profile.uid = me.getUid();
        profile.name = me.getUsername();
        profile.displayName = me.getDisplayName();
        profile.avatar = me.getAvatarUrl();
        profile.status = me.getStatus();
        sInstance.currentUser = profile;
        sInstance.user = HbSessionContext.getInstance().userCache;
        return sInstance;
    }
}
