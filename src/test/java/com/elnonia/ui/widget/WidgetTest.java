/*
 * Exercises the home-screen task widget through Robolectric's AppWidgetManager shadow. The widget
 * is created while the user is signed out, its add button leads through sign-in to the new-task
 * form, and its list is filled from WTWidgetService's factory. The shadow host does not fill
 * collection views, so show plays the host's part. It wraps the factory in a BaseAdapter, applies
 * each row's RemoteViews and lays the widget out at 480 by 800. setUp seeds one project with two
 * tasks for erin, one due today and one with no due time set, which the widget lists under
 * separate group headers.
 */
package com.elnonia.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.external.SigninActivity;
import com.elnonia.ui.fragments.AddTaskFragment;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Due today at 23:00, so it is listed under today's header.
     */
    private Store.TaskRecord mDraft;
    private Store.TaskRecord mSomeday;

    @Before
    public void setUp() {
        AppState.reset();
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        String apollo = Seed.project("Apollo", erin.uid);
        String todo = Seed.list(apollo, "Todo");
        mDraft = Seed.task(apollo, todo, "Draft", erin.uid, erin.uid);
        Calendar noon = Calendar.getInstance();
        // The hour and minute are set on today's date, so the due time always stays on today's
        // date.
        noon.set(Calendar.HOUR_OF_DAY, 23);
        noon.set(Calendar.MINUTE, 0);
        mDraft.due = noon.getTimeInMillis();
        mSomeday = Seed.task(apollo, todo, "Someday", erin.uid, erin.uid);
    }

    @Test
    public void widgetListsMyTasksGroupedRefreshesTicksOpensAndAdds() {
        Context app = RuntimeEnvironment.getApplication();
        AppRunner.startFromLauncher();
        // Waiting for the start screen confirms the app is signed out before the widget is made.
        AppRunner.until(ExternalActivity.class, 6000);

        // the person puts the widget on the home screen; signed out, add asks to sign in first,
        // then opens the new-task form
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget inflates R.layout.widget through the receiver and returns the widget's id,
        // which the factory's intent then carries.
        int id = shadowOf(manager).createWidget(WTWidgetReceiver.class, R.layout.widget);
        AppRunner.waitFor(200);
        View widget = shadowOf(manager).getViewFor(id);
        widget.findViewById(R.id.img_add).performClick();
        SigninActivity signin = AppRunner.until(SigninActivity.class, 2000);
        ((EditText) signin.findViewById(R.id.et_username)).setText("erin");
        ((EditText) signin.findViewById(R.id.et_password)).setText("secret1");
        signin.findViewById(R.id.btn_login).performClick();
        MainActivity signedIn = AppRunner.until(MainActivity.class, 3000);
        AppRunner.waitFor(300);
        // After sign-in the main screen shows AddTaskFragment, so the add request from the widget
        // survives the sign-in detour.
        assertTrue(signedIn.getFragmentManager().findFragmentById(R.id.layout_container)
                instanceof AddTaskFragment);

        // refresh
        widget.findViewById(R.id.img_refresh).performClick();
        AppRunner.waitFor(500);

        // the home screen shows the rows that the widget's service makes: grouped by due day
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WTWidgetService.class)
                .onGetViewFactory(new Intent(app, WTWidgetService.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate runs once before show calls onDataSetChanged, in the same order a host uses.
        rows.onCreate();
        ListView lv = show(widget, rows);
        assertNotNull(ViewFinder.withText(lv, "今天"));
        assertNotNull(ViewFinder.withText(lv, "Draft"));
        assertNotNull(ViewFinder.withText(lv, "其他"));
        assertNotNull(ViewFinder.withText(lv, "Someday"));

        // tick Draft done
        View draft = ViewFinder.withText(lv, "Draft");
        ((View) draft.getParent()).findViewById(R.id.cb_complete).performClick();
        AppRunner.waitFor(500);
        // Ticking the box updates the task's record in the store.
        assertTrue(mDraft.completed);

        // open Someday
        lv = show(widget, rows);
        ViewFinder.tapListRow(ViewFinder.withText(lv, "Someday"));
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        assertEquals(mSomeday.id, details.getIntent().getStringExtra("taskId"));

        // add opens the new-task form on the main screen
        widget.findViewById(R.id.img_add).performClick();
        MainActivity main = AppRunner.until(MainActivity.class, 2000);
        AppRunner.waitFor(300);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.layout_container) instanceof AddTaskFragment);
    }

    /** Lays the factory's rows into the widget's list, as the home screen's host does. */
    private static ListView show(View widget, final RemoteViewsService.RemoteViewsFactory rows) {
        // The data is reloaded first, so getCount and getViewAt see the current tasks.
        rows.onDataSetChanged();
        final ListView lv = widget.findViewById(R.id.lv);
        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.getCount();
            }

            @Override
            public Object getItem(int position) {
                // The position itself serves as the item; only counts, ids and views come from the
                // factory.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return rows.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = rows.getViewAt(position);
                // the host marks the rows of a list, which lets their fill-in intents act
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        lv.setVisibility(View.VISIBLE);
        View root = widget.getRootView();
        // Measuring and laying out the root at a fixed 480 by 800 makes the ListView create its
        // row views; without this layout pass it would have no children for ViewFinder to search.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return lv;
    }
}
