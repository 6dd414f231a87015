/*
 * Checks the calendar's day and month views under Robolectric against a project that setUp seeds
 * before each test: a task due at 18:00 today, a weekly event that began a week ago, and a one-off
 * event tomorrow. The tests open the calendar from the main screen and move between days, and
 * between the week strip and the month grid. They check which rows appear and which occurrence or
 * task each row opens. The last two tests check layout by drawing the window into a bitmap.
 * fitsIn, left and showsOnlyTheGround measure views in window coordinates for those checks.
 */
package com.elnonia.ui.event;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventSeeds;
import com.solrevia.core.project.Seed;
import com.solrevia.core.task.TaskManager;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Ids and records kept from setUp, so the tests can compare them with what the screens open
     * and list.
     */
    private String mUid;
    private String mProject;
    private Store.TaskRecord mTask;
    private Event mStandup;

    @Before
    public void setUp() {
        AppState.reset();
        mUid = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        mProject = Seed.project("Garden", mUid);
        mTask = Seed.task(mProject, Seed.list(mProject, "Todo"), "Water roses", mUid, mUid);
        // The due time is set on the task record after seeding, placing the task at 18:00 today so
        // it lands on today's agenda.
        mTask.due = Screens.at(0, 18);
        // a weekly event that began a week ago, and a one-off event tomorrow
        mStandup = EventSeeds.addEvent(mProject, "Standup", Screens.at(-7, 9), Screens.at(-7, 9) + 1800000,
                Event.REPEAT_WEEK, mUid);
        EventSeeds.addEvent(mProject, "Review", Screens.at(1, 14), Screens.at(1, 15),
                Event.REPEAT_NONE, mUid);
    }

    @Test
    public void dayAndMonthViewsShowEventsAndTasksAndKeepTheMode() {
        // a tall screen: the month's agenda fits, so no list needs a smooth scroll to its row
        RuntimeEnvironment.setQualifiers("h1600dp");
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        EventsActivity calendar = Screens.openCalendar(main);
        AppRunner.waitFor(500);

        // day view: today's task and today's occurrence of the weekly event
        EventDayFragment day = calendar.getFragmentDay();
        assertNotNull(day);
        ViewPager pager = day.getView().findViewById(R.id.viewpager);
        ListView list = Screens.currentList(pager);
        assertTrue(Screens.texts(list).contains("Water roses"));
        assertTrue(Screens.texts(list).contains("Standup"));
        assertFalse(Screens.texts(list).contains("Review"));

        // open the event and the task
        Screens.tapRow(list, "Standup");
        Intent opened = Screens.nextStarted();
        assertEquals(EventDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // An occurrence of a repeating event opens with an id made of the event id, an underscore,
        // and that occurrence's start in milliseconds, here 9:00 today.
        assertEquals(mStandup.getEventId() + "_" + Screens.at(0, 9), opened.getStringExtra("eId"));
        Screens.tapRow(list, "Water roses");
        opened = Screens.nextStarted();
        assertEquals(TaskDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mTask.id, opened.getStringExtra("taskId"));

        // tick the task done from the agenda: the store has it done
        CheckBox done = Screens.rowWithText(list, "Water roses").findViewById(R.id.cb_complete);
        done.performClick();
        AppRunner.waitFor(300);
        // The tick reaches the task manager's cache. Index 0 is the task, because the user has
        // just this one.
        assertTrue(TaskManager.getInstance().fetchMyTasksFromCache()[0].isCompleted());

        // tap tomorrow in the week strip: the day shows tomorrow's event only
        View tomorrow = Screens.dayCell(day, 1);
        tomorrow.performClick();
        AppRunner.waitFor(300);
        list = Screens.currentList(pager);
        assertTrue(Screens.texts(list).contains("Review"));
        assertFalse(Screens.texts(list).contains("Standup"));

        // the week strip switches to the month grid
        day.getView().findViewById(R.id.calendar_image_switch).performClick();
        AppRunner.waitFor(200);
        // isShown is true only when the view and all its ancestors are visible, so this checks
        // that the month grid is really on screen.
        assertTrue(day.getView().findViewById(R.id.viewpager_whole_month).isShown());

        // month view: every weekly occurrence of this month, grouped by day
        com.elnonia.ui.task.TaskScreens.subMenu(calendar, R.id.actionbar_more, R.id.actionbar_event_month);
        EventMonthFragment month = calendar.getFragmentMonth();
        assertNotNull(month);
        assertTrue(month.isVisible());
        AppRunner.waitFor(500);
        ListView monthList = Screens.currentList(
                (ViewPager) month.getView().findViewById(R.id.viewpager));
        // Counts the weekly occurrences that fall in the current calendar month. k covers day
        // offsets -7, 0, 7 … 42, which starts at the event's first occurrence and runs past the
        // end of any month. On the 20th of a 30-day month, offsets -7, 0 and 7 land in the month
        // while 14 moves into the next, so the expected count is 3.
        int weekly = 0;
        Calendar now = Calendar.getInstance();
        for (int k = 0; k < 8; k++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Screens.at(-7 + 7 * k, 9));
            if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                weekly++;
            }
        }
        assertEquals(weekly, Screens.countRows(monthList, "Standup"));
        // The task appears once, on its single due day.
        assertEquals(1, Screens.countRows(monthList, "Water roses"));

        // the mode is kept: the next visit opens the month view
        calendar.finish();
        // onDestroy is driven by hand through Instrumentation, so the calendar goes through its
        // destruction before it is opened again. The chosen mode must outlive that for the next
        // visit to start with a month fragment and no day fragment.
        new Instrumentation().callActivityOnDestroy(calendar);
        AppRunner.waitFor(100);
        calendar = Screens.openCalendar(main);
        AppRunner.waitFor(300);
        assertNotNull(calendar.getFragmentMonth());
        assertNull(calendar.getFragmentDay());
    }

    @Test
    public void theMonthsTodayButtonShowsItsWordOnlyWithItselfAndATapOnTheWordComesBackToThisMonth() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        EventsActivity calendar = Screens.openCalendar(main);
        AppRunner.waitFor(300);
        com.elnonia.ui.task.TaskScreens.subMenu(calendar, R.id.actionbar_more, R.id.actionbar_event_month);
        AppRunner.waitFor(500);
        View month = calendar.getFragmentMonth().getView();
        View today = month.findViewById(R.id.img_gonow);
        // On the current month the today button is invisible. The pixel check also proves its
        // container draws nothing but the background there, so the word beside it is not drawn
        // either.
        assertEquals(View.INVISIBLE, today.getVisibility());
        assertTrue(showsOnlyTheGround(calendar, (View) today.getParent()));

        // Walks the strip's cells until one whose tag_month differs from this month, a day of a
        // neighbouring month shown in the grid, which the grid is expected to hold.
        ViewGroup strip = month.findViewById(R.id.layout_day);
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        int other = 0;
        while ((Integer) strip.getChildAt(other).getTag(R.id.tag_month) == thisMonth) {
            other++;
        }
        strip.getChildAt(other).performClick();
        // Tapping a day of another month makes the today button seen. Tapping its word brings the
        // grid back to this month, and the button hides again.
        assertTrue(ViewFinder.isSeen(today));
        ViewFinder.tapAt(ViewFinder.withText((View) today.getParent(), main.getString(R.string.event_today)));
        assertEquals(View.INVISIBLE, today.getVisibility());
    }

    @Test
    public void atALargeFontTheDayViewsTodayAndMonthWordsFitApartAndTodaysRedDateReadsOnItsTile() {
        // A font scale of 1.3 enlarges the text so the words could outgrow their squares. Tomorrow
        // is selected so the today button appears and today's tile is no longer the selected one.
        RuntimeEnvironment.setFontScale(1.3f);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        EventsActivity calendar = Screens.openCalendar(main);
        AppRunner.waitFor(300);
        EventDayFragment day = calendar.getFragmentDay();
        Screens.dayCell(day, 1).performClick();
        AppRunner.waitFor(300);

        View today = day.getView().findViewById(R.id.img_gonow);
        View month = day.getView().findViewById(R.id.calendar_image_switch);
        assertTrue(ViewFinder.isSeen(today));
        assertTrue(fitsIn(ViewFinder.withText((View) today.getParent(), main.getString(R.string.event_today)), today));
        assertTrue(fitsIn(ViewFinder.withText((View) month.getParent(), main.getString(R.string.str_month_view)), month));
        // The month switch must start right of the today button's right edge, so the two never
        // overlap.
        assertTrue(left(month) > left(today) + today.getWidth());

        // today's date, no longer selected, is red on a plain tile that still shows on the page
        View todayTile = Screens.dayCell(day, 0);
        // The pixel just inside the tile's top-left corner must differ from the one just outside
        // it, so the tile stands out from the page. The red date must reach a ViewFinder.contrast
        // of at least 3 against that tile colour.
        Bitmap window = AppRunner.draw(calendar.getWindow().getDecorView());
        int[] at = new int[2];
        todayTile.getLocationInWindow(at);
        int tile = window.getPixel(at[0] + 1, at[1] + 1);
        assertTrue(tile != window.getPixel(at[0] - 1, at[1] + 1));
        assertTrue(ViewFinder.contrast(tile, main.getResources().getColor(R.color.red)) >= 3);
    }

    /** Whether the word is drawn whole inside the square. */
    private static boolean fitsIn(TextView word, View square) {
        // measureText gives the width the text needs at the paint's current size, and it must not
        // exceed the view's width. The view's horizontal span must also lie within the square's.
        // Only x is compared, so vertical fit is not checked here.
        return word.getPaint().measureText(word.getText().toString()) <= word.getWidth()
                && left(word) >= left(square) && left(word) + word.getWidth() <= left(square) + square.getWidth();
    }

    /**
     * Left edge in window coordinates, the one frame that all the layout checks share.
     */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /**
     * Whether the window shows, where the view lies, only the colour of the ground just left of it
     * (each channel within 2 of it, what drawing a colour's edges over itself may round to).
     */
    private static boolean showsOnlyTheGround(Activity activity, View view) {
        // ground is read one pixel left of the view's top-left corner, so the view must not touch
        // the window's left edge. The shift loop compares the low three bytes of each ARGB pixel,
        // blue, green and red, and ignores alpha. Any channel more than 2 away ends the scan with
        // false. For example, ground 0xFFFAFAFA against pixel 0xFFF8FBFA differs by 2, 1 and 0 and
        // passes.
        Bitmap window = AppRunner.draw(activity.getWindow().getDecorView());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int ground = window.getPixel(at[0] - 1, at[1]);
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                int pixel = window.getPixel(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    if (Math.abs((pixel >> shift & 0xFF) - (ground >> shift & 0xFF)) > 2) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
