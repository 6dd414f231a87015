/*
 * Drives the reminder flow on the event and task details screens from start to end. Each test sets
 * a reminder through the date dialog and the time dialog, checks the alarm that AlarmManager got,
 * and fires that alarm's pending intent. It then follows the reminder screen's go button back to a
 * details screen. setUp seeds one project holding an event that starts tomorrow at 10:00 and a
 * task, both for erin, and each test signs in from the launcher before building a details screen
 * with the ids in its extras. Alarms are read from Robolectric's shadow of AlarmManager.
 */
package com.elnonia.ui.uipublic;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventSeeds;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    /**
     * The seeded event; its end time is what the event reminder is expected to trigger at.
     */
    private Event mVisit;
    /**
     * The seeded task, created by erin and assigned to her.
     */
    private Store.TaskRecord mWater;

    @Before
    public void setUp() {
        AppState.reset();
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        String garden = Seed.project("Garden", erin);
        // The start is tomorrow at exactly 10:00:00.000, so the event lies in the future whatever
        // time the test runs; it ends 1800000 ms, that is 30 minutes, later.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // REPEAT_NONE is what lets the test expect no further alarm once the reminder has been
        // shown.
        mVisit = EventSeeds.addEvent(garden, "Nursery visit",
                start.getTimeInMillis(), start.getTimeInMillis() + 1800000, Event.REPEAT_NONE,
                erin);
        mWater = Seed.task(garden, Seed.list(garden, "Todo"), "Water the roses", erin, erin);
    }

    @Test
    public void eventReminderFiresShowsTheEventAndOpensIt() {
        // The tall screen qualifier is set before sign-in, so every screen built in this test uses
        // it.
        RuntimeEnvironment.setQualifiers("h1600dp");
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        EventDetailsActivity details = (EventDetailsActivity) AppRunner.build(new Intent(main,
                EventDetailsActivity.class).putExtra("type", 1).putExtra("eId", mVisit.getEventId())
                .putExtra("projectId", mVisit.getProjectId()));
        AppRunner.waitFor(300);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));

        // a reminder set and then cancelled (the date picker's cancel) leaves no alarm
        setReminder(details);
        // Confirming the time dialog schedules an alarm at once.
        assertNotNull(alarms.getNextScheduledAlarm());
        details.findViewById(R.id.layout_remind).performClick();
        AppRunner.waitFor(100);
        DialogFragment date = (DialogFragment) details.getFragmentManager()
                .findFragmentByTag("dialog_date");
        ((AlertDialog) date.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(100);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(details.getString(R.string.not_set_remind),
                ((TextView) details.findViewById(R.id.tv_remind)).getText().toString());

        // set it again
        setReminder(details);

        // the alarm is set for the event's end; it fires
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // With both pickers left at their opening values, the trigger is the event's end: tomorrow
        // at 10:30.
        assertEquals(mVisit.getEnd(), alarm.triggerAtTime);
        try {
            // Sending the pending intent does what the system does when the alarm time comes; a
            // failure to send becomes an assertion error, so the test fails instead of declaring
            // the checked exception.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // until waits up to 2000 ms for the reminder screen to come up.
        RemindActivity remind = AppRunner.until(RemindActivity.class, 2000);
        assertEquals("Nursery visit",
                ((TextView) remind.findViewById(R.id.tv_content)).getText().toString());
        // a one-time reminder is done once shown
        assertNull(alarms.getNextScheduledAlarm());

        // "go" opens the event
        remind.findViewById(R.id.btn_go).performClick();
        // idle runs the main looper so the click's activity start is recorded before it is read.
        AppRunner.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The opened screen gets the same eId extra that the first details screen was built with.
        assertEquals(mVisit.getEventId(), opened.getStringExtra("eId"));
    }

    @Test
    public void taskReminderFiresShowsTheTaskAndOpensIt() {
        RuntimeEnvironment.setQualifiers("h1600dp");
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        TaskDetailsActivity details = (TaskDetailsActivity) AppRunner.build(new Intent(main,
                TaskDetailsActivity.class).putExtra("type", 2).putExtra("taskId", mWater.id)
                .putExtra("projectId", mWater.projectId));
        AppRunner.waitFor(300);

        // a reminder for tomorrow at this time: the date picker opens today, at this time
        details.findViewById(R.id.layout_remind).performClick();
        AppRunner.waitFor(100);
        DialogFragment date = (DialogFragment) details.getFragmentManager()
                .findFragmentByTag("dialog_date");
        DatePicker picker = ViewFinder.find(date.getDialog().getWindow().getDecorView(),
                DatePicker.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Only the date moves, so the time picker still opens at the current time of day; a run at
        // 15:20 gives a reminder for tomorrow at 15:20.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH));
        ViewGroup content = (ViewGroup) picker.getParent();
        // The time button is found as the sibling right after the DatePicker, so this depends on
        // that order in the dialog's layout.
        content.getChildAt(content.indexOfChild(picker) + 1).performClick();
        AppRunner.waitFor(100);
        DialogFragment time = (DialogFragment) details.getFragmentManager()
                .findFragmentByTag("dialog_time");
        // The time dialog comes from the material date-time picker library, so its OK button id
        // lives in that library's R class.
        time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        AppRunner.waitFor(100);

        // it fires and shows the task
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Only a future trigger is checked, since the exact time depends on when the test runs.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        RemindActivity remind = AppRunner.until(RemindActivity.class, 2000);
        assertEquals("Water the roses",
                ((TextView) remind.findViewById(R.id.tv_content)).getText().toString());
        // The title joins the task and remind strings with nothing between them.
        assertEquals(remind.getString(R.string.task) + remind.getString(R.string.remind),
                ((TextView) remind.findViewById(R.id.tv_title)).getText().toString());

        // "go" opens the task
        remind.findViewById(R.id.btn_go).performClick();
        AppRunner.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mWater.id, opened.getStringExtra("taskId"));
    }

    /**
     * Sets a reminder on the details screen: the date picker, its time button, then the time
     * picker's OK (the pickers open at the event's end).
     */
    private static void setReminder(EventDetailsActivity details) {
        details.findViewById(R.id.layout_remind).performClick();
        AppRunner.waitFor(100);
        DialogFragment date = (DialogFragment) details.getFragmentManager()
                .findFragmentByTag("dialog_date");
        // Fails at once if clicking the remind row did not show the date dialog under its tag.
        assertNotNull(date);
        View picker = ViewFinder.find(date.getDialog().getWindow().getDecorView(),
                DatePicker.class);
        ViewGroup content = (ViewGroup) picker.getParent();
        content.getChildAt(content.indexOfChild(picker) + 1).performClick();
        AppRunner.waitFor(100);
        DialogFragment time = (DialogFragment) details.getFragmentManager()
                .findFragmentByTag("dialog_time");
        assertNotNull(time);
        time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        AppRunner.waitFor(100);
        // The remind row no longer reads not set, which shows the reminder was saved before the
        // caller inspects the alarm.
        assertTrue(!details.getString(R.string.not_set_remind).equals(
                ((TextView) details.findViewById(R.id.tv_remind)).getText().toString()));
    }
}
