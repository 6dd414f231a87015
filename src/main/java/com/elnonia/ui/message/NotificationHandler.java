package com.elnonia.ui.message;

/**
 * The older detail screens' handling of the notification that opened them: it is marked read
 * through {@link NotifierUtil#httpMarkNotificationAsRead}.
 */
public class NotificationHandler {

    public void markAsRead(String nid) {
        if (nid != null) {
            NotifierUtil.httpMarkNotificationAsRead(nid);
        }
    }

    public void handleNotification(String nid) {
        markAsRead(nid);
    }
}
