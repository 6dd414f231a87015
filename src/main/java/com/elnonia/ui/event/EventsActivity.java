/*
 * Runs the events screen, which switches between a day fragment and a month fragment in one
 * container and can slide an add-event fragment up over a second container. onCreate reuses or
 * creates both fragments but adds only the one for the mode saved in shared preferences.
 * onClickSubMenu adds the other fragment the first time it is picked and toggles which one is
 * shown, and onDestroy saves the current mode for the next launch. The time field, set through
 * setTime, becomes the default time of a new event. The back key goes to the add-event fragment
 * while it is added and its container is visible.
 */
package com.elnonia.ui.event;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.FragmentUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.fragments.AddEventFragment;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;

import java.util.Calendar;

public class EventsActivity extends BaseActivity {
    /**
     * Comma-joined ids of the cached projects, built by setProjectsId; it stays empty when the
     * cache returns no projects.
     */
    public String projectIds = "";
    /**
     * Epoch milliseconds used as the default time of a new event; it stays 0 until setTime runs.
     */
    private long time;
    private static final String FRAGMENT_MODE = "fragmentMode";
    private FragmentManager fragmentManager;
    private EventMonthFragment fragment_month;
    private EventDayFragment fragment_day;
    /**
     * Either "day" or "month"; onDestroy writes it to preferences and onCreate reads it back to
     * pick the fragment to add.
     */
    public String showingFragment = "day";
    private Toolbar mToolbar;
    private AddEventFragment mAddEventFragment;
    private FrameLayout mLayoutContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        AttrAboutPhone.initScreen(mActivity);
        mToolbar = initToolBarAndSetSupportActionBar(R.string.app_name, true);
        Project[] projectsJoined = ProjectManager.getInstance().fetchAllProjectsFromCache();
        // The length check is needed because setProjectsId cuts off one trailing character, and on
        // an empty result that cut would throw.
        if (projectsJoined.length != 0) {
            setProjectsId(projectsJoined);
        }
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        // Fragments restored by the fragment manager are reused; any missing one is created here,
        // but only the one for the saved mode is added. onClickSubMenu adds the other one the
        // first time it is picked.
        fragmentManager = getFragmentManager();
        EventDayFragment restoredDay = (EventDayFragment) fragmentManager.findFragmentByTag("day");
        EventMonthFragment restoredMonth = (EventMonthFragment) fragmentManager.findFragmentByTag("month");
        fragment_day = restoredDay != null ? restoredDay : EventDayFragment.newInstance();
        fragment_month = restoredMonth != null ? restoredMonth : EventMonthFragment.newInstance();
        // With no saved mode this falls back to "day". Any other value adds no fragment and leaves
        // showingFragment at "day".
        String savedMode = WtSharedPreferences.getSharedPreferences(mActivity).getString(FRAGMENT_MODE, "day");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (savedMode.equals("day")) {
            if (restoredDay == null) {
                fragmentTransaction.add(R.id.layout_fragment_container, fragment_day, "day");
            }
            showingFragment = "day";
        } else if (savedMode.equals("month")) {
            if (restoredMonth == null) {
                fragmentTransaction.add(R.id.layout_fragment_container, fragment_month, "month");
            }
            showingFragment = "month";
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_events, menu);
        MenuItem actionItem_more = menu.findItem(R.id.actionbar_more);
        MoreActionProvider_Events actionProvider_more
                = (MoreActionProvider_Events) MenuItemCompat.getActionProvider(actionItem_more);
        // Hands this activity to the "more" action provider before the menu is returned.
        actionProvider_more.setActivity(this);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Keeps only the instant in milliseconds, not the Calendar or its time zone.
     */
    public void setTime(Calendar c) {
        time = c.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                finishAnim();
                break;

            case R.id.actionbar_add:
                AnalyticsAgent.onLogEvent(EventNames.event_add);
                mAddEventFragment = AddEventFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("type_from", AddEventFragment.TYPE_FROM_EVENTS);
                // In month view, the day of month is moved to today's day, clamped to the length
                // of the shown month. For example, if today is the 31st and time falls in a 28-day
                // February, min(31, 28) = 28. The hour and minute come from time, and the result
                // is stored back into time.
                if (showingFragment.equals("month")){
                    Calendar cal_now = Calendar.getInstance();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);
                    cal.set(Calendar.DAY_OF_MONTH, Math.min(cal_now.get(Calendar.DAY_OF_MONTH),
                            cal.getActualMaximum(Calendar.DAY_OF_MONTH))); //设置默认日期为今天
                    time = cal.getTimeInMillis();
                }
                bundle.putLong("time",time);
                mAddEventFragment.setArguments(bundle);
                FragmentUtil.showFragmentFromBottom(mActivity, mLayoutContainer, mAddEventFragment);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is only taken over while the add-event fragment exists, is added, and its container
        // is visible; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAddEventFragment != null
                && mLayoutContainer.getVisibility() == View.VISIBLE
                && mAddEventFragment.isAdded()) {
            mAddEventFragment.activityBackKeyDown();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private TheProgressDialog progress;

    /**
     * Creates the dialog on first request and returns the same instance after that.
     */
    public TheProgressDialog getProgress() {
        if (progress == null) {
            progress = new TheProgressDialog(mActivity);
        }
        return progress;
    }

    public void setActionBarTitle(String actionbar_title) {
        mToolbar.setTitle(actionbar_title);
    }

    /**
     * Appends "id," for each project and then drops the last comma, so ids 3 and 7 give "3,7". The
     * array must not be empty.
     */
    private void setProjectsId(Project[] pjs) {
        StringBuffer sb_ids = new StringBuffer();
        for (Project p : pjs) {
            sb_ids.append(p.getProjectId() + ",");
        }
        projectIds = sb_ids.toString();
        projectIds = projectIds.substring(0, projectIds.length() - 1);
    }

    /**
     * An id that is neither sub-menu item leaves cal null and title empty, so it commits an empty
     * transaction and changes nothing.
     */
    public void onClickSubMenu(int subMenuId) {
        Calendar cal = null;
        String title = "";
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (subMenuId) {
            case R.id.actionbar_event_day:
                AnalyticsAgent.onLogEvent(EventNames.event_day);
                // fragment_day may have been created in onCreate but never added, so it is added
                // here the first time it is picked.
                if (fragmentManager.findFragmentByTag("day") == null) {
                    fragmentTransaction.add(R.id.layout_fragment_container, fragment_day, "day");
                }
                cal = fragment_day.cal_show;
                title = fragment_day.actionbar_title;
                fragmentTransaction.hide(fragment_month).show(fragment_day);
                showingFragment = "day";
                break;
            case R.id.actionbar_event_month:
                AnalyticsAgent.onLogEvent(EventNames.event_month);
                String month = fragment_month.actionbar_title;
                title = month;
                cal = fragment_month.cal_show;
                if (fragmentManager.findFragmentByTag("month") == null) {
                    fragmentTransaction.add(R.id.layout_fragment_container, fragment_month, "month");
                }
                fragmentTransaction.hide(fragment_day).show(fragment_month);
                showingFragment = "month";
                break;
        }
        // A fragment that has no cal_show or title yet leaves the current time and toolbar title
        // as they are.
        if (cal != null) {
            setTime(cal);
        }
        if (!TextUtils.isEmpty(title)) {
            setActionBarTitle(title);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // apply writes the preference in the background, so the mode is saved without blocking
        // teardown.
        SharedPreferences.Editor editor = WtSharedPreferences.getSharedPreferences(mActivity).edit();
        editor.putString(FRAGMENT_MODE, showingFragment).apply();
    }


    /**
     * Looks the fragment up by tag, so it returns null until that fragment has been added, unlike
     * the fragment_day field.
     */
    public EventDayFragment getFragmentDay(){
        EventDayFragment fragment_day = (EventDayFragment)this.getFragmentManager().findFragmentByTag("day");
        return fragment_day;
    }
    public EventMonthFragment getFragmentMonth(){
        EventMonthFragment fragment_month = (EventMonthFragment)this.getFragmentManager().findFragmentByTag("month");
        return fragment_month;
    }
}
