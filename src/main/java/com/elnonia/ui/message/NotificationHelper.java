package com.elnonia.ui.message;

/**
 * The older combined detail screen's name for {@link NotificationHandler}.
 */
public class NotificationHelper extends NotificationHandler {
}
