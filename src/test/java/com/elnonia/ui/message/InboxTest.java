package com.elnonia.ui.message;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Notification;
import com.solrevia.core.notifier.NotificationCenterStandIn;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    /**
     * erin's user record; its uid selects her notifications in invitationOf.
     */
    private Store.UserRecord mErin;
    private String mApollo;
    /**
     * The task named "Task 1", created first and so the oldest; the test uses it to find its
     * invitation and to check the task screen's extras.
     */
    private Store.TaskRecord mFirst;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        Store.UserRecord bob = Store.get().addUser("bob", "secret2", "44", "7700900556");
        mApollo = Seed.project("Apollo", mErin.uid, bob.uid);
        String todo = Seed.list(mApollo, "Todo");
        // bob asks erin to watch 21 tasks: more than one page of the inbox's watch list
        for (int i = 1; i <= 21; i++) {
            Store.TaskRecord task = Seed.task(mApollo, todo, "Task " + i, bob.uid);
            if (i == 1) {
                mFirst = task;
            }
            // Each notification is sent by bob to erin alone, about one task, with the project id
            // as a further argument.
            NotificationCenterStandIn.notifyUsers(bob.uid, Action.TYPE_INVITED_TO_WATCH_TASK, 1,
                    task.id, task.name, mApollo, "", Collections.singleton(mErin.uid));
            // The 3 ms pause keeps consecutive notifications from being created in the same
            // millisecond.
            Thread.sleep(3);
        }
    }

    @Test
    public void pushOpensInboxThatPagesTogglesHandledAndOpensItems() {
        AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);

        // a push that no screen of its own takes opens the inbox's watch list when tapped
        Context app = RuntimeEnvironment.getApplication();
        // notifications on, quiet hours later today
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // Quiet hours run from two hours after now to three hours after now, wrapped by % 24. At
        // hour 23, for example, start is (23 + 2) % 24 = 1 and end is (23 + 3) % 24 = 2, so the
        // current hour always lies outside the window.
        com.elnonia.core.base.WtSharedPreferences.getSharedPreferences(app).edit()
                .putBoolean("notify", true).putBoolean("notify_watch", true)
                .putInt("startHour", (hour + 2) % 24).putInt("startM", 0)
                .putInt("endHour", (hour + 3) % 24).putInt("endM", 0).commit();
        // setPackage limits the broadcast to the app's own receivers. The extra is a JSON string
        // that carries the project id in two of its fields.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_TITLE, "bob");
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "removed you from Apollo");
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"isNotification\":true,\"t\":\"project_member_remove\","
                + "\"n\":\"n1\",\"ei\":\"" + mApollo + "\",\"et\":\"project\",\"p\":\"" + mApollo + "\"}");
        app.sendBroadcast(push);
        AppRunner.waitFor(200);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // pushed leaves out ongoing notifications, so the count of 1 excludes the resident
        // notification.
        assertEquals(1, pushed(nm).size());
        PendingIntent tap = pushed(nm).get(0).contentIntent;
        // The tap's PendingIntent wraps a broadcast, so sending its saved intent stands in for the
        // user tapping the notification.
        app.sendBroadcast(shadowOf(tap).getSavedIntent());
        InboxActivity inbox = AppRunner.until(InboxActivity.class, 3000);
        assertEquals(inbox.getString(R.string.msg_watch),
                inbox.getSupportActionBar().getTitle().toString());
        AppRunner.waitFor(500);

        // first page: the newest 20, and a "more" button for the rest
        ListView lv = inbox.findViewById(R.id.lv);
        // Footer views, including the "more" row, are subtracted, so 20 of the 21 invitations show
        // on the first page.
        assertEquals(20, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        // Scrolling first makes the wanted rows exist as views, since withText only finds rows
        // that are currently laid out.
        lv.setSelection(0);
        AppRunner.waitFor(50);
        // Task 21 is the newest, so it must be at the top; the failure message lists the visible
        // texts.
        assertNotNull(AppRunner.visibleTexts(inbox).toString(), ViewFinder.withText(lv, "Task 21"));
        lv.setSelection(lv.getAdapter().getCount() - 1);
        AppRunner.waitFor(50);
        View more = ViewFinder.withText(lv, inbox.getString(R.string.loading_more));
        assertNotNull(more);
        more.performClick();
        AppRunner.waitFor(500);
        // After "more" is tapped, all 21 rows are loaded and the list holds no further page.
        assertEquals(21, lv.getAdapter().getCount() - lv.getFooterViewsCount());

        // long press: the invitation about Task 1 is marked handled on the server
        lv.setSelection(lv.getAdapter().getCount() - 1);
        AppRunner.waitFor(50);
        View task1 = ViewFinder.withText(lv, "Task 1");
        assertNotNull(task1);
        ViewFinder.longPressListRow(task1);
        AppRunner.waitFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the dialog's content entry toggles the handled state on the server, so the
        // first round marks Task 1 handled and the second round marks it pending again.
        dialog.findViewById(R.id.tv_content).performClick();
        AppRunner.waitFor(500);
        assertFalse(invitationOf(mFirst.id).isPending());
        // and then unhandled again
        AppRunner.waitFor(50);
        ViewFinder.longPressListRow(ViewFinder.withText(lv, "Task 1"));
        AppRunner.waitFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content).performClick();
        AppRunner.waitFor(500);
        assertTrue(invitationOf(mFirst.id).isPending());

        // a tap opens the task with the extras its screen reads
        ViewFinder.tapListRow(ViewFinder.withText(lv, "Task 1"));
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        // The task screen must receive the task id, the project id and a type of 2 as extras.
        assertEquals(mFirst.id, details.getIntent().getStringExtra("taskId"));
        assertEquals(mApollo, details.getIntent().getStringExtra("projectId"));
        assertTrue(details.getIntent().getIntExtra("type", 0) == 2);
    }

    /**
     * Scans erin's notification items for a watch invitation whose target id equals the task id;
     * if none matches it throws AssertionError instead of returning null.
     */
    private Notification invitationOf(String taskId) {
        for (Store.Item item : Store.get().items(Store.KIND_NOTIFICATION, mErin.uid)) {
            Notification notification = (Notification) item.value;
            if (notification.getAction().getType() == Action.TYPE_INVITED_TO_WATCH_TASK
                    && taskId.equals(notification.getAction().getTargetApplicationId())) {
                return notification;
            }
        }
        throw new AssertionError("no invitation about " + taskId);
    }

    /** The notifications shown besides the resident one. */
    private static java.util.List<android.app.Notification> pushed(NotificationManager nm) {
        java.util.List<android.app.Notification> shown = new java.util.ArrayList<>();
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            // The bitwise test keeps only notifications without FLAG_ONGOING_EVENT, which drops
            // the resident notification.
            if ((n.flags & android.app.Notification.FLAG_ONGOING_EVENT) == 0) {
                shown.add(n);
            }
        }
        return shown;
    }
}
