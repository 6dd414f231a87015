/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of UserManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.user;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

/**
 * UserManager's natives. The cache of a signed-in user holds that user and everyone who shares a
 * team or project with them.
 */
public final class UserManagerStandIn {
    private UserManagerStandIn() {
    }

    /** Null when the user is not in the cache, or the manager's director is not signed in. */
    public static User nativeFetchUserFromCacheByUid(UserManager self, long handler, String uid) {
        Store store = Store.get();
        synchronized (store) {
            Store.Session session = store.sessionOfManager(handler);
            if (session == null || uid == null) {
                return null;
            }
            for (Store.UserRecord user : store.knownUsers(session.uid)) {
                if (user.uid.equals(uid)) {
                    return user(user);
                }
            }
            return null;
        }
    }

    /** Builds the core object for a stored user; online while the user has a session. */
    public static User user(Store.UserRecord user) {
        int status = Store.get().isOnline(user.uid) ? User.STATUS_ONLINE : User.STATUS_OFFLINE;
        return new User(user.uid, Store.bytes(user.username), Store.bytes(user.displayName),
                Store.bytes(user.avatarUrl), Store.bytes(user.description), Store.bytes(user.email),
                Store.text(user.pinyin), Store.text(user.phoneNumber), status);
    }

    /** Keeps the signed-in user's choice; PERMISSION_DENIED when the director is not signed in. */
    public static void nativeSetShowNotificationPreviewText(final UserManager self, long handler,
                                                            boolean show) {
        final Store.Session session = Store.get().sessionOfManager(handler);
        if (session != null) {
            Store.get().setShowPreviewText(session.uid, show);
        }
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onSetShowNotificationPreviewText(session != null,
                        session != null ? "" : WebApiError.PERMISSION_DENIED);
            }
        });
    }
}
