/*
 * Checks the main dashboard for one user: what it lists and in which order, its due badges, the
 * priority sort, ticking a task done, pull-to-refresh and opening task details. setUp seeds one
 * project list with three tasks seeded with the user's id twice: one without a due date, one due
 * three days ago and one due now. A fourth task is seeded with the id once, and an event runs from
 * now for ten minutes. The single test reads the main activity's visible texts. Private helpers
 * find a task's whole row, the dashboard fragment, and a view in the latest popup, and fire a
 * refresh.
 */
package com.elnonia.ui.task;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ViewFinder;
import com.elnonia.R;
import com.elnonia.core.view.WtCheckbox;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.main.MainActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.solrevia.core.calendar.EventSeeds;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, used to date the overdue task three
     * days back.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Store.UserRecord mErin;
    private String mApollo;
    private String mTodo;
    private Store.TaskRecord mToday;

    @Before
    public void setUp() {
        AppState.reset();
        RuntimeEnvironment.setQualifiers("h2000dp");
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mApollo = Seed.project("Apollo", mErin.uid);
        mTodo = Seed.list(mApollo, "Todo");
        // Read once, so the task due now and the event start at the same instant.
        long now = System.currentTimeMillis();
        Seed.task(mApollo, mTodo, "Someday", mErin.uid, mErin.uid);
        // The due time is set on the returned record after seeding; the test reads these records
        // directly, as the later check of mToday.completed shows.
        Seed.task(mApollo, mTodo, "Late", mErin.uid, mErin.uid).due = now - 3 * DAY;
        mToday = Seed.task(mApollo, mTodo, "Now", mErin.uid, mErin.uid);
        mToday.due = now;
        // Seeded with the user's id only once, unlike the other three tasks; the test expects the
        // dashboard to leave it out.
        Seed.task(mApollo, mTodo, "Not mine", mErin.uid);
        EventSeeds.addEvent(mApollo, "Standup", now, now + 600000, 0, mErin.uid);
    }

    @Test
    public void dashboardGroupsSortsTicksRefreshesAndOpensTasks() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        DashBoardFragment dashboard = dashboard(main);
        XRecyclerView rv = dashboard.getView().findViewById(R.id.rv);
        List<String> texts = AppRunner.visibleTexts(main);

        // today's event, then my tasks: today, overdue, upcoming, no due date
        assertTrue(texts.toString(), texts.contains("Standup"));
        // Comparing indexes in the visible texts checks that today's task comes before the overdue
        // one and that comes before the one with no due date.
        assertTrue(texts.indexOf("Now") < texts.indexOf("Late"));
        assertTrue(texts.indexOf("Late") < texts.indexOf("Someday"));
        assertTrue(!texts.contains("Not mine"));
        AppRunner.snapshot(main, "Dashboard-badges");
        // the due badges of today's and the overdue task read against their fill
        for (String name : new String[]{"Now", "Late"}) {
            TextView due = row(rv, name).findViewById(R.id.tv_date);
            int fill = ((GradientDrawable) due.getBackground()).getColor().getDefaultColor();
            assertTrue(name, ViewFinder.contrast(due.getCurrentTextColor(), fill) >= 3);
        }

        // sort by priority: the sort menu on the tasks label
        TaskScreens.tapText(rv, main.getString(R.string.dashboard_sort_tasks));
        // Tapping the tasks label opens a sort popup, so the priority entry is taken from the
        // latest popup window instead of the activity.
        View priority = popupView(R.id.tv_sort_priority);
        priority.performClick();
        AppRunner.waitFor(200);
        assertTrue(AppRunner.visibleTexts(main).contains("Now"));

        // tick a task done
        WtCheckbox box = row(rv, "Now").findViewById(R.id.cb_complete);
        box.performClick();
        AppRunner.waitFor(300);
        assertTrue(mToday.completed);

        // pull to refresh brings a task assigned meanwhile
        Seed.task(mApollo, mTodo, "Fresh", mErin.uid, mErin.uid);
        refresh(rv);
        assertTrue(AppRunner.visibleTexts(main).contains("Fresh"));

        // open a task
        TaskScreens.tapText(rv, "Late");
        // Opening a task from the dashboard starts the details screen with a type extra of 4.
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        assertEquals(4, details.getIntent().getIntExtra("type", 0));
    }

    /**
     * Climbs from the view holding the text up to the direct child of the RecyclerView, so sibling
     * views such as the due badge or the tick can be found by id.
     */
    private static View row(RecyclerView rv, String text) {
        View row = ViewFinder.withText(rv, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Searches the main activity's fragments and fails with a plain message when no dashboard is
     * attached, instead of a null pointer later.
     */
    private static DashBoardFragment dashboard(MainActivity main) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof DashBoardFragment) {
                return (DashBoardFragment) fragment;
            }
        }
        throw new AssertionError("no dashboard");
    }

    /** The view with this id in the popup window shown last. */
    private static View popupView(int id) {
        // Robolectric's application shadow keeps the latest popup window shown; both it and the
        // wanted view must exist.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View view = popup.getContentView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** A pull on the list, as XRecyclerView reports it to its listener. */
    private static void refresh(XRecyclerView rv) {
        // The listener sits in a private field, so it is read by reflection and onRefresh is
        // called just as a pull would call it; reflection failures become assertion errors, and
        // the 400 ms wait lets the reload finish.
        try {
            java.lang.reflect.Field field = XRecyclerView.class.getDeclaredField("mLoadingListener");
            field.setAccessible(true);
            ((XRecyclerView.LoadingListener) field.get(rv)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppRunner.waitFor(400);
    }
}
