/*
 * Checks the ongoing notification that the app keeps in the status bar. It is present after
 * sign-in, and it disappears and returns as the settings toggle is clicked twice. Its content
 * intent and its inflated add button both lead to MainActivity, the second with AddTaskFragment in
 * the container. The resident helper finds the notification by its FLAG_ONGOING_EVENT bit, so
 * other notifications posted in the meantime do not disturb the checks.
 */
package com.elnonia.ui.external.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.fragments.AddTaskFragment;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotifyTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    @Test
    public void residentNotificationTurnsOffAndOnAndItsButtonsOpenMainAndNewTask() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // on by default
        assertNotNull(resident(nm));

        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        TextView toggle = settings.findViewById(R.id.tv_resident);
        toggle.performClick();
        // There is no wait between the click and the check, so each click must post or cancel the
        // notification synchronously.
        assertNull(resident(nm));
        toggle.performClick();
        Notification resident = resident(nm);
        assertNotNull(resident);

        // a tap on it opens the main screen
        resident.contentIntent.send();
        AppRunner.until(MainActivity.class, 2000);

        // its add button opens the new-task form there
        FrameLayout shade = new FrameLayout(app);
        // The RemoteViews are inflated into a throwaway FrameLayout so the add button exists as a
        // real view that performClick can trigger. Adding it to a parent also gives it layout
        // params.
        View content = resident.contentView.apply(app, shade);
        shade.addView(content);
        content.findViewById(R.id.img_add).performClick();
        MainActivity withForm = AppRunner.until(MainActivity.class, 2000);
        AppRunner.waitFor(300);
        // The 300 ms wait gives the fragment transaction time to commit before findFragmentById
        // looks in layout_container.
        assertTrue(withForm.getFragmentManager().findFragmentById(R.id.layout_container)
                instanceof AddTaskFragment);
    }

    /** The ongoing notification, or null when none shows. */
    private static Notification resident(NotificationManager nm) {
        // Returns the first notification in the shadow's list that has the ongoing bit set, or
        // null when none has it, as when the setting is off.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                return n;
            }
        }
        return null;
    }
}
