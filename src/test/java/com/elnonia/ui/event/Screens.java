package com.elnonia.ui.event;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.R;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.ui.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the calendar screens, for the events tests. */
final class Screens {
    private Screens() {
    }

    /** Taps the events header of the dashboard (today's date) and returns the calendar. */
    static EventsActivity openCalendar(MainActivity main) {
        String header = DateUtil.parseTimeYearMonthDayDashboard(System.currentTimeMillis());
        View row = rowWithText(main.findViewById(R.id.rv), header);
        assertNotNull("dashboard shows the events header", row);
        row.performClick();
        return AppRunner.until(EventsActivity.class, 3000);
    }

    /** The page of a pager that is selected (where the pager scrolls to). */
    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** The agenda list on the pager's current page. */
    static ListView currentList(ViewPager pager) {
        return (ListView) currentPage(pager).findViewById(R.id.lv);
    }

    /** Texts of the visible views under a view, in layout order. */
    static List<String> texts(View view) {
        return AppRunner.visibleTexts(view);
    }

    /** How many times a text shows under a view. */
    static int count(View view, String text) {
        int n = 0;
        for (String shown : texts(view)) {
            if (shown.equals(text)) {
                n++;
            }
        }
        return n;
    }

    /** How many rows of a list's adapter show this text (rows off screen included). */
    static int countRows(ListView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** The direct child of a list that shows this text, or null. */
    static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(ListView list, String text) {
        View row = rowWithText(list, text);
        assertNotNull("the list shows " + text, row);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A time days from today at the given hour. */
    static long at(int days, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The week strip's cell for a day from today (today sits at index DAY_OF_WEEK + 6). */
    static View dayCell(EventDayFragment day, int days) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 6;
        return ((ViewGroup) day.getView().findViewById(R.id.layout_day)).getChildAt(today + days);
    }

    /** The next activity the app started, without building it. */
    static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
