/*
 * Keeps one shared static builder for a persistent notification that opens MainActivity.
 * initResidentNotify must run first: until it does, show, dismiss and update each find no builder
 * and do nothing. update redraws custom RemoteViews with new text and an add button, posts the
 * notification, then shows or cancels it according to the stored ongoing preference and logs
 * which. Posting and cancelling all use the same ID, so they address one notification.
 */
package com.elnonia.core.view;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.ui.main.MainActivity;

public class ResidentNotifyHandler {

    /**
     * Shared by all callers and created once; later init calls reuse it and overwrite its
     * settings.
     */
    private static Notification.Builder mBuilder;

    @TargetApi(16)
    public static void initResidentNotify(Context context) {
        if (mBuilder == null) {
            mBuilder = new Notification.Builder(context);
        }

        mBuilder.setSmallIcon(R.drawable.img_notif);
        Intent resultIntent = new Intent(context, MainActivity.class);
        // Request code 0 is the tap target for the whole notification; the add button below uses
        // 1.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE));
        mBuilder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away and tapping it leaves
        // it in place.
        mBuilder.setOngoing(true);
    }

    public static void dismiss(Context context) {
        if (mBuilder != null) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(R.id.notf_ongoing);
        }
    }

    public static void show(Context context) {
        if (mBuilder != null) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(R.id.notf_ongoing, mBuilder.getNotification());
        }
    }

    public static void update(Context context, String text) {
        if (mBuilder != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notif_ongoing);
            // Attached before being filled; the views are read when the notification is built
            // below, after the text and click target are set.
            mBuilder.setContent(views);

            views.setTextViewText(R.id.tv_content, text);

            Intent intent_add = new Intent(context, MainActivity.class);
            intent_add.putExtra("type_from", MainActivity.TYPE_FROM_NEW_TASK);
            intent_add.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Its own request code: with the same one it would be the content intent's
            // PendingIntent, which differs only in its extras.
            PendingIntent pending_add = PendingIntent.getActivity(context, 1, intent_add,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.img_add, pending_add);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = mBuilder.getNotification();
            // The priority field exists only from API 16 on.
            if (Build.VERSION.SDK_INT >= 16) {
                notification.priority = Notification.PRIORITY_MIN;
            }
            mNotificationManager.notify(R.id.notf_ongoing, notification);

            // After posting, the preference decides the final state: on re-posts through show, off
            // cancels the notification just posted.
            if (WtSharedPreferences.isOngoing(context)) {
                AnalyticsAgent.onLogEvent(EventNames.settings_advanced_ongoing_on);
                show(context);
            } else {
                AnalyticsAgent.onLogEvent(EventNames.settings_advanced_ongoing_off);
                dismiss(context);
            }
        }
    }
}
