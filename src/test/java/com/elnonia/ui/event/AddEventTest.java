/*
 * Walks one user through creating events under Robolectric. From the main menu's add submenu, a
 * weekly event with an attendee is validated, saved, and then checked in the store, on its details
 * screen and in the calendar's day view. A one-off event is then added from the calendar's own add
 * action. setUp seeds two users and a project holding both, so the attendee picker has a member to
 * offer. shownAt rebuilds the text the event screens use for a time, so the details can be
 * compared with the saved start and end.
 */
package com.elnonia.ui.event;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.ui.fragments.AddEventFragment;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEventTest {
    /**
     * Uids of the two seeded users. An event is queried per user in the Store, and it shows up
     * under an attendee's uid once that attendee is added.
     */
    private String mErin;
    private String mFinn;

    @Before
    public void setUp() {
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        mFinn = Store.get().addUser("finn", "secret2", "44", "7700900556").uid;
        // The project is seeded with both uids, so the second user can be offered as an attendee.
        Seed.project("Garden", mErin, mFinn);
    }

    @Test
    public void addRepeatingEventWithAttendeeFromMainMenuShowsOnItsDays() {
        // a tall screen: the agenda lists fit, so no list needs a smooth scroll to its row
        RuntimeEnvironment.setQualifiers("h1600dp");
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        com.elnonia.ui.task.TaskScreens.subMenu(main, R.id.actionbar_add, R.id.actionbar_add_event);
        // The add form is a fragment placed in the main activity's layout_container, so its views
        // are read from the fragment's root. Its project field starts on the only seeded project.
        AddEventFragment form = (AddEventFragment) main.getFragmentManager()
                .findFragmentById(R.id.layout_container);
        View v = form.getView();
        assertEquals("Garden", ((TextView) v.findViewById(R.id.tv_projectname)).getText().toString());

        // a blank title is refused
        ((EditText) v.findViewById(R.id.et_title)).setText("  ");
        // A title of spaces only counts as blank. The form shows the empty-name toast and stores
        // no event for the user.
        v.findViewById(R.id.btn_finish).performClick();
        assertEquals(main.getString(R.string.error_eventnamenull), ShadowToast.getTextOfLatestToast());
        assertTrue(Store.get().items(Store.KIND_EVENT, mErin).isEmpty());

        ((EditText) v.findViewById(R.id.et_title)).setText("Planting");
        ((EditText) v.findViewById(R.id.et_desc)).setText("North bed");

        // repeat weekly
        v.findViewById(R.id.layout_repeat).performClick();
        ((RadioGroup) v.findViewById(R.id.rg_repeat)).getChildAt(2).performClick();
        // Child 2 of the repeat radio group is the choice whose label reads weekly, as this check
        // confirms.
        assertEquals(main.getString(R.string.repeat_weekly),
                ((TextView) v.findViewById(R.id.tv_repeat)).getText().toString());

        // an end before the start is refused: the end stays half an hour after the start
        String end = ((TextView) v.findViewById(R.id.tv_end)).getText().toString();
        // The end label is remembered before the date dialog opens, so it can be compared after a
        // refused choice. The dialog is a fragment tagged dialog_date, and its DatePicker is found
        // inside the dialog's window.
        v.findViewById(R.id.layout_end).performClick();
        AppRunner.waitFor(100);
        DialogFragment date = (DialogFragment) main.getFragmentManager()
                .findFragmentByTag("dialog_date");
        // Yesterday falls before a start on today, so confirming it must leave the end label
        // exactly as it was.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ViewFinder.find(date.getDialog().getWindow().getDecorView(), DatePicker.class).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) date.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(100);
        assertEquals(end, ((TextView) v.findViewById(R.id.tv_end)).getText().toString());

        // attendees: pick finn among the project's members
        v.findViewById(R.id.layout_subscribers).performClick();
        // The member picker is its own activity. Once it finishes, its result code and intent are
        // handed back to main by hand through receiveResult, so the form sees the choice.
        MembersActivity members = AppRunner.until(MembersActivity.class, 2000);
        ListView list = members.findViewById(R.id.lv);
        AppRunner.waitFor(100);
        Screens.tapRow(list, "finn");
        members.findViewById(R.id.btn_finish).performClick();
        assertTrue(members.isFinishing());
        shadowOf(main).receiveResult(members.getIntent(), shadowOf(members).getResultCode(),
                shadowOf(members).getResultIntent());
        AppRunner.waitFor(100);
        // The picked member joins the one already shown, giving two children in the attendee
        // strip.
        assertEquals(2, ((ViewGroup) v.findViewById(R.id.layout_subscribers_)).getChildCount());

        // save: the event's details open
        v.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(300);
        // Saving starts EventDetailsActivity and removes the form fragment. Screens.nextStarted
        // returns the started intent, which is built into a live activity further down.
        Intent details = Screens.nextStarted();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertFalse(form.isAdded());
        // finn attends it; it lasts half an hour
        assertEquals(1, Store.get().items(Store.KIND_EVENT, mFinn).size());
        Event saved = (Event) Store.get().items(Store.KIND_EVENT, mFinn).get(0).value;
        // The end was never moved, so the saved event spans exactly 30 minutes: 30 × 60 × 1000 =
        // 1800000 ms.
        assertEquals(1800000, saved.getEnd() - saved.getStart());
        // they show its real start and end
        EventDetailsActivity shown = (EventDetailsActivity) AppRunner.build(details);
        AppRunner.waitFor(300);
        TextView start = shown.findViewById(R.id.tv_start);
        // A positive width shows the start text is laid out on screen, not only set.
        assertTrue(start.getWidth() > 0);
        assertEquals(shownAt(saved.getStart()), start.getText().toString());
        assertEquals(shownAt(saved.getEnd()),
                ((TextView) shown.findViewById(R.id.tv_end)).getText().toString());

        // the calendar shows it today and a week on, not the day after tomorrow (made after
        // half past eleven, it runs into tomorrow)
        EventsActivity calendar = Screens.openCalendar(main);
        AppRunner.waitFor(300);
        EventDayFragment day = calendar.getFragmentDay();
        ViewPager pager = day.getView().findViewById(R.id.viewpager);
        // currentList reads the list on the pager's current page. That page changes as other days
        // are tapped, so the list is fetched again before each check.
        assertTrue(Screens.texts(Screens.currentList(pager)).contains("Planting"));
        // dayCell counts cells from today, so 2 is the day after tomorrow and 7 is the same
        // weekday a week on.
        Screens.dayCell(day, 2).performClick();
        AppRunner.waitFor(200);
        assertFalse(Screens.texts(Screens.currentList(pager)).contains("Planting"));
        Screens.dayCell(day, 7).performClick();
        AppRunner.waitFor(200);
        assertTrue(Screens.texts(Screens.currentList(pager)).contains("Planting"));

        // from the calendar's "+": a one-off event on the day shown, listed there at once
        Toolbar toolbar = calendar.findViewById(R.id.toolbar);
        // The calendar's add action opens the same form in the calendar's own layout_container, so
        // v is taken afresh from there.
        toolbar.getMenu().performIdentifierAction(R.id.actionbar_add, 0);
        AppRunner.waitFor(300);
        v = calendar.getFragmentManager().findFragmentById(R.id.layout_container).getView();
        ((EditText) v.findViewById(R.id.et_title)).setText("Harvest");
        v.findViewById(R.id.layout_repeat).performClick();
        ((RadioGroup) v.findViewById(R.id.rg_repeat)).getChildAt(0).performClick();
        v.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(500);
        // The shown day is still the one a week on, where the weekly event already appears. The
        // new event joins that list without the calendar being reopened.
        assertTrue(Screens.texts(Screens.currentList(pager)).contains("Harvest"));
        assertTrue(Screens.texts(Screens.currentList(pager)).contains("Planting"));
    }

    /** A time as the event screens show it: day/month/year, weekday, hour:minute. */
    private static String shownAt(long time) {
        // Both formats use the default time zone and locale. Day and month carry no leading zero
        // while HH:mm pads the hour, so 9:05 shows as 09:05. DateUtil.getWeek supplies the weekday
        // text between the two parts.
        return new SimpleDateFormat("d/M/yyyy").format(time) + " " + DateUtil.getWeek(time) + " "
                + new SimpleDateFormat("HH:mm").format(time);
    }
}
