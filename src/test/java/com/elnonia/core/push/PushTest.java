package com.elnonia.core.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Kept for erin's uid, which the store's list of clients is looked up by.
     */
    private Store.UserRecord mErin;
    /**
     * The project's id, which the push's "p" field carries and the opened task's intent must show.
     */
    private String mApollo;
    /**
     * The task whose id the push's "ei" field carries.
     */
    private Store.TaskRecord mDraft;

    @Before
    public void setUp() {
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        Store.UserRecord bob = Store.get().addUser("bob", "secret2", "44", "7700900556");
        mApollo = Seed.project("Apollo", mErin.uid, bob.uid);
        mDraft = Seed.task(mApollo, Seed.list(mApollo, "Todo"), "Draft", bob.uid, mErin.uid);
    }

    @Test
    public void registeredDeviceShowsPushOutsideQuietHoursAsSettingsAllowAndTapOpensTask() {
        Context app = RuntimeEnvironment.getApplication();
        AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(500);
        // the device's push registration id was sent on sign-in
        String regId = JPushInterface.getRegistrationID(app);
        assertTrue(regId.length() > 0);
        // The store lists the registration id among erin's clients, so sign-in sent it to the
        // server.
        assertTrue(Store.get().clients(mErin.uid).contains(regId));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = WtSharedPreferences.getSharedPreferences(app);
        // Hours wrap with % 24: at hour 0 the first quiet window runs from 23 to 1, across
        // midnight, where hour - 1 would give -1.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // notifications on, with their text shown
        prefs.edit().putBoolean("notify", true).putBoolean("notify_show_info", true).commit();

        // quiet hours from an hour ago to an hour from now: nothing shows
        quietHours(prefs, (hour + 23) % 24, (hour + 1) % 24);
        push(app);
        assertEquals(0, pushed(nm).size());

        // quiet hours later today, but assignments turned off: nothing shows
        quietHours(prefs, (hour + 2) % 24, (hour + 3) % 24);
        // commit writes at once, so the receiver reads the new value when the next push arrives.
        prefs.edit().putBoolean("notify_mytask", false).commit();
        push(app);
        assertEquals(0, pushed(nm).size());

        // assignments on: the push shows, and a tap opens the task
        prefs.edit().putBoolean("notify_mytask", true).commit();
        push(app);
        // Exactly 1 holds only because the first two pushes posted nothing; had either of them
        // shown, this count would be 2 or more.
        assertEquals(1, pushed(nm).size());
        android.app.Notification shown = pushed(nm).get(0);
        assertEquals("bob", shadowOf(shown).getContentTitle().toString());
        // The tap is played by sending the intent saved in the notification's PendingIntent as a
        // broadcast.
        app.sendBroadcast(shadowOf(shown.contentIntent).getSavedIntent());
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 3000);
        assertEquals(mDraft.id, details.getIntent().getStringExtra("taskId"));
        assertEquals(mApollo, details.getIntent().getStringExtra("projectId"));
    }

    /** Quiet from the first hour to the second, as the notify settings keep them. */
    private static void quietHours(SharedPreferences prefs, int from, int to) {
        prefs.edit().putInt("startHour", from).putInt("startM", 0)
                .putInt("endHour", to).putInt("endM", 0).commit();
    }

    /** The broadcast that the push SDK sends for a message: bob assigned erin a task. */
    private void push(Context app) {
        // setPackage limits the broadcast to this app's own receivers.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_TITLE, "bob");
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "assigned you Draft");
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"isNotification\":true,\"t\":\"task_assign\","
                + "\"n\":\"n1\",\"ei\":\"" + mDraft.id + "\",\"et\":\"task\",\"p\":\"" + mApollo + "\"}");
        app.sendBroadcast(push);
        // Gives the receiver time to post a notification before the test counts them.
        AppRunner.waitFor(200);
    }

    /** The notifications shown besides the resident one. */
    private static java.util.List<android.app.Notification> pushed(NotificationManager nm) {
        java.util.List<android.app.Notification> shown = new java.util.ArrayList<>();
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            // Notifications with the ongoing flag are skipped, so the counts reflect pushes only.
            if ((n.flags & android.app.Notification.FLAG_ONGOING_EVENT) == 0) {
                shown.add(n);
            }
        }
        return shown;
    }
}
