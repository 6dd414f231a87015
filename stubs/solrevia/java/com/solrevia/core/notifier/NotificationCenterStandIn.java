/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of NotificationCenter, bound by com.solrevia.standin.NativeBindings, served from the
 * Store.
 */
package com.solrevia.core.notifier;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * NotificationCenter's natives. The cache holds the stored notifications sent to the signed-in
 * user, newest first.
 */
public final class NotificationCenterStandIn {
    private NotificationCenterStandIn() {
    }

    public static Notification[] nativeFetchNotificationsByRead(NotificationCenter self,
                                                                long nativeCenter, boolean read) {
        List<Notification> found = new ArrayList<>();
        for (Store.Item item : mine(nativeCenter)) {
            Notification notification = (Notification) item.value;
            if (notification.isRead() == read) {
                found.add(notification);
            }
        }
        return found.toArray(new Notification[0]);
    }

    public static Notification[] nativeFetchPendingNotifications(NotificationCenter self,
                                                                 long nativeCenter) {
        return pending(nativeCenter);
    }

    /**
     * Replies with up to numPerPage notifications of the read type, stored before starredAt
     * (0 for the newest), newest first.
     */
    public static void nativeGetNotifications(final NotificationCenter self, long nativeCenter,
                                              long starredAt, int numPerPage, int readType,
                                              boolean isMentionedMeOnly) {
        final boolean signedIn = Store.get().sessionOfManager(nativeCenter) != null;
        final List<Notification> page = new ArrayList<>();
        for (Store.Item item : mine(nativeCenter)) {
            Notification notification = (Notification) item.value;
            boolean typeMatches = readType == Notification.READTYPE_ALL
                    || notification.isRead() == (readType == Notification.READTYPE_READ);
            if (page.size() < numPerPage && typeMatches
                    && (starredAt <= 0 || item.storedAt < starredAt)) {
                page.add(notification);
            }
        }
        Store.reply(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    self.onGetNotifications(true, "", page.toArray(new Notification[0]));
                } else {
                    self.onGetNotifications(false, WebApiError.PERMISSION_DENIED,
                            new Notification[0]);
                }
            }
        });
    }

    public static void nativeGetPendingNotifications(final NotificationCenter self,
                                                     long nativeCenter) {
        final boolean signedIn = Store.get().sessionOfManager(nativeCenter) != null;
        final Notification[] pending = pending(nativeCenter);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    self.onGetPendingNotifications(true, "", pending);
                } else {
                    self.onGetPendingNotifications(false, WebApiError.PERMISSION_DENIED,
                            new Notification[0]);
                }
            }
        });
    }

    private static Notification[] pending(long nativeCenter) {
        List<Notification> found = new ArrayList<>();
        for (Store.Item item : mine(nativeCenter)) {
            Notification notification = (Notification) item.value;
            if (notification.isPending()) {
                found.add(notification);
            }
        }
        return found.toArray(new Notification[0]);
    }

    /** The user's notifications, newest first; none when not signed in. */
    private static List<Store.Item> mine(long nativeCenter) {
        Store store = Store.get();
        List<Store.Item> items;
        synchronized (store) {
            Store.Session session = store.sessionOfManager(nativeCenter);
            items = store.items(Store.KIND_NOTIFICATION, session == null ? null : session.uid);
        }
        Collections.reverse(items);
        return items;
    }
}
