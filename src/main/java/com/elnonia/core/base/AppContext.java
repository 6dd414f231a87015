package com.elnonia.core.base;

/**
 * The older screens' view of the app's state: the signed-in user (uid, name, avatar), which is
 * the session's user cache.
 */
public class AppContext {
    private static final AppContext sInstance = new AppContext();

    /** The signed-in user; refreshed from the session on every getInstance. */
    public UserCache user;

    public static AppContext getInstance() {
        sInstance.user = HbSessionContext.getInstance().userCache;
        return sInstance;
    }
}
