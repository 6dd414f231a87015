/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of NotificationCenter, bound by com.solrevia.standin.NativeBindings, served from the
 * Store.
 */
package com.solrevia.core.notifier;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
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
        Store.reply(() -> {
            if (signedIn) {
                self.onGetNotifications(true, "", page.toArray(new Notification[0]));
            } else {
                self.onGetNotifications(false, WebApiError.PERMISSION_DENIED,
                        new Notification[0]);
            }
        });
    }

    public static void nativeGetPendingNotifications(final NotificationCenter self,
                                                     long nativeCenter) {
        final boolean signedIn = Store.get().sessionOfManager(nativeCenter) != null;
        final Notification[] pending = pending(nativeCenter);
        Store.reply(() -> {
            if (signedIn) {
                self.onGetPendingNotifications(true, "", pending);
            } else {
                self.onGetPendingNotifications(false, WebApiError.PERMISSION_DENIED,
                        new Notification[0]);
            }
        });
    }

    public static Notification[] nativeFetchNotificationsFromCache(NotificationCenter self,
                                                                   long nativeCenter) {
        return Store.values(mine(nativeCenter), Notification.class);
    }

    public static Notification nativeFetchNotificationFromCacheByNid(NotificationCenter self,
                                                                     long nativeCenter, String nid) {
        Store.Item item = byNid(nativeCenter, nid);
        return item == null ? null : (Notification) item.value;
    }

    public static boolean nativeUpdateNotificationReadInCache(NotificationCenter self,
                                                              long nativeCenter, String nid,
                                                              boolean read) {
        Store.Item item = byNid(nativeCenter, nid);
        if (item != null) {
            ((Notification) item.value).setRead(read);
        }
        return item != null;
    }

    public static void nativeUpdateBundleNotificationsAsReadInCache(NotificationCenter self,
                                                                    long nativeCenter,
                                                                    String[] nids, boolean read) {
        for (String nid : nids) {
            nativeUpdateNotificationReadInCache(self, nativeCenter, nid, read);
        }
    }

    public static boolean nativeUpdateNotificationPendingInCache(NotificationCenter self,
                                                                 long nativeCenter, String nid,
                                                                 boolean pending) {
        Store.Item item = byNid(nativeCenter, nid);
        if (item != null) {
            ((Notification) item.value).setPending(pending);
        }
        return item != null;
    }

    public static void nativeMarkNotificationAsRead(final NotificationCenter self,
                                                    long nativeCenter, String nid) {
        final boolean ok = nativeUpdateNotificationReadInCache(self, nativeCenter, nid, true);
        Store.reply(() -> self.onMarkNotificationAsRead(ok, ok ? "" : WebApiError.INVALID_INPUT));
    }

    public static void nativeMarkBundleNotificationsAsRead(final NotificationCenter self,
                                                           long nativeCenter, String[] nids) {
        nativeUpdateBundleNotificationsAsReadInCache(self, nativeCenter, nids, true);
        final boolean signedIn = Store.get().sessionOfManager(nativeCenter) != null;
        Store.reply(() -> self.onMarkBundleNotificationsAsRead(signedIn,
                signedIn ? "" : WebApiError.PERMISSION_DENIED));
    }

    public static void nativeMarkNotificationAsPendingById(final NotificationCenter self,
                                                           long nativeCenter, String nid,
                                                           boolean pending) {
        final boolean ok = nativeUpdateNotificationPendingInCache(self, nativeCenter, nid, pending);
        Store.reply(() ->
                self.onMarkNotificationAsPendingById(ok, ok ? "" : WebApiError.INVALID_INPUT));
    }

    /** Marks every notification of the user read (only the mentions when asked). */
    public static void nativeMarkNotificationsAsRead(final NotificationCenter self,
                                                     long nativeCenter, boolean isMentionedMeOnly) {
        final boolean signedIn = Store.get().sessionOfManager(nativeCenter) != null;
        for (Store.Item item : mine(nativeCenter)) {
            Notification notification = (Notification) item.value;
            if (!isMentionedMeOnly
                    || notification.getAction().getType() == Action.TYPE_MENTIONED_AT_COMMENT) {
                notification.setRead(true);
            }
        }
        Store.reply(() ->
                self.onMarkNotificationsAsRead(signedIn, signedIn ? "" : WebApiError.PERMISSION_DENIED));
    }

    /** Marks every pending notification of the user handled. */
    public static void nativeMarkAllNotificationsAsPending(final NotificationCenter self,
                                                           long nativeCenter) {
        final boolean signedIn = Store.get().sessionOfManager(nativeCenter) != null;
        for (Store.Item item : mine(nativeCenter)) {
            ((Notification) item.value).setPending(false);
        }
        Store.reply(() -> self.onMarkAllNotificationsAsPending(signedIn,
                signedIn ? "" : WebApiError.PERMISSION_DENIED));
    }

    /**
     * What the server does when a user acts on others: each recipient other than the actor gets a
     * new unread, pending notification of the action.
     */
    public static void notifyUsers(String actorUid, int actionType, int appType, String appId,
                                   String appName, String projectId, String details,
                                   Collection<String> recipients) {
        Store store = Store.get();
        synchronized (store) {
            Store.UserRecord actor = store.user(actorUid);
            for (String uid : new HashSet<>(recipients)) {
                if (uid.equals(actorUid) || store.user(uid) == null) {
                    continue;
                }
                String nid = store.newId();
                Action action = new Action(actionType, actorUid, appType, appId, "", projectId,
                        System.currentTimeMillis(), Store.bytes(Store.text(details)),
                        Store.bytes(""), Store.bytes(store.projectName(projectId)), Store.bytes(""),
                        Store.bytes(""));
                store.addItem(Store.KIND_NOTIFICATION, new Notification(nid, new String[]{nid},
                        false, true, Store.bytes(Store.text(appName)),
                        Store.bytes(actor == null ? "" : actor.displayName),
                        Store.bytes(actor == null ? Store.DEFAULT_AVATAR : actor.avatarUrl),
                        action, false), uid);
            }
        }
    }

    private static Store.Item byNid(long nativeCenter, String nid) {
        return Store.get().itemById(Store.KIND_NOTIFICATION, Store.uidOf(nativeCenter), nid,
                Notification::getNid);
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
            items = store.items(Store.KIND_NOTIFICATION, Store.uidOf(nativeCenter));
        }
        Collections.reverse(items);
        return items;
    }
}
