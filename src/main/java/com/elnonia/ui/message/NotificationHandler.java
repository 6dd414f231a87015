package com.elnonia.ui.message;

import com.solrevia.core.notifier.NotificationCenter;

/**
 * The older detail screens' handling of the notification that opened them: it is marked read
 * through the notification center.
 */
public class NotificationHandler {

    public void markAsRead(String nid) {
        if (nid != null) {
            NotificationCenter.getInstance().markNotificationAsRead(nid, null);
        }
    }

    public void handleNotification(String nid) {
        markAsRead(nid);
    }
}
