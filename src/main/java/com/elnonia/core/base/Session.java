package com.elnonia.core.base;

/**
 * The older screens' name for the signed-in session; the session itself is HbSessionContext.
 */
public class Session {
    private static final Session sInstance = new Session();

    public static Session getInstance() {
        return sInstance;
    }

    /** True while a user is signed in. */
    public boolean isLoggedIn() {
        return HbSessionContext.getInstance().isSignedin();
    }
}
