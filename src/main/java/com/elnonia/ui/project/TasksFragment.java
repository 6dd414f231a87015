/*
 * Shows a project's entries as swipeable pages with a tab strip, one page per Entry in tasks. It
 * keeps the host activity's entries list in step with those pages. tasks is public and handed to
 * ViewPagerAdapter by reference, so calling refresh() after it changes redraws the pages and
 * rebuilds the simplified list. The static flags are shared by every instance: scrollToEnd moves
 * the next refresh to the last page, and needsRefresh asks onStart to reload. currentPage is saved
 * in onStop and reapplied when the view is built again.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.data.entity.Entry;
import com.elnonia.data.entity.Entry_Simple;
import com.elnonia.data.entity.Task;
import com.elnonia.lib.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Iterator;

public class TasksFragment extends BaseFragment {

    private ProjectInfoActivity activity;
    public static boolean scrollToEnd = false;
    public static boolean needsRefresh;
    private View rootView;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    public ArrayList tasks;
    /**
     * Page to restore in onCreateView; -1 means none, which ViewPager clamps to the first page.
     */
    public int currentPage;
    private ViewPagerAdapter pagerAdapter;

    public TasksFragment() {
        tasks = new ArrayList();
        currentPage = -1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ProjectInfoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needsRefresh is static, so creating this fragment also drops a reload request set
        // earlier for any instance.
        needsRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_project_tasks, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        pagerAdapter = new ViewPagerAdapter(activity, tasks);
        buildEntries();
        pagerAdapter.setProject(activity.project);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive, using the count known at this point; with zero entries ViewPager
        // falls back to its default limit.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setPageMargin(30);
        viewPager.setClipChildren(false);
        viewPager.setCurrentItem(currentPage);
        tabIndicator = (TabPageIndicator) rootView
                .findViewById(R.id.tab_indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new TaskPageSwitchLogger(this));
        return rootView;
    }

    /**
     * Copies id, name and order of each Entry into an Entry_Simple. lastPosition is the position
     * of the entry's last task in list order, or 0 when it has none; for example, tasks with
     * positions 1, 4, 2 give lastPosition 2. The activity's list is cleared and refilled in place
     * rather than replaced.
     */
    private void buildEntries() {
        ArrayList simple = new ArrayList();
        for (Iterator iterator = tasks.iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            Entry_Simple entry_Simple = new Entry_Simple();
            entry_Simple.id = entry.id;
            entry_Simple.name = entry.name;
            entry_Simple.order = entry.order;
            if (entry.tasks.size() != 0)
                entry_Simple.lastPosition = ((Task) entry.tasks.get(-1 + entry.tasks.size())).position;
            else
                entry_Simple.lastPosition = 0;
            simple.add(entry_Simple);
        }
        activity.entries.clear();
        activity.entries.addAll(simple);
    }

    public final void refresh() {
        // Because the adapter returns POSITION_NONE, every page is recreated from the current
        // tasks list.
        pagerAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();
        buildEntries();
        // With 4 pages the jump lands on index 3; with none, the -1 index is clamped to the first
        // page.
        if (scrollToEnd) {
            // Moves to the last page and clears the flag, so later refreshes keep the
            // current page.
            viewPager.setCurrentItem(-1 + pagerAdapter.getCount());
            scrollToEnd = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only when the fragment is added, tab 0 is showing and a reload was requested.
        // The flag is cleared either way, so one request triggers at most one reload.
        if (isAdded() && activity.currentTab == 0 && needsRefresh)
            activity.loadData(true);
        needsRefresh = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        saveCurrentPage();
    }

    public final void saveCurrentPage() {
        // Before onCreateView has run there is no pager, so -1 is stored.
        if (viewPager != null)
            currentPage = viewPager.getCurrentItem();
        else
            currentPage = -1;
    }

    /**
     * The adapter puts this project into the task-details intent.
     */
    public final void bindProject() {
        pagerAdapter.setProject(activity.project);
    }

    /**
     * Logs one analytics event per page selection; the page index is not sent and the fragment
     * reference is not read.
     */
    static final class TaskPageSwitchLogger
        implements android.support.v4.view.ViewPager.OnPageChangeListener
    {

        TaskPageSwitchLogger(TasksFragment taskfragment)
        {
            fragment = taskfragment;
        }

        public final void onPageScrollStateChanged(int i)
        {
        }

        public final void onPageScrolled(int i, float f, int j)
        {
        }

        public final void onPageSelected(int i)
        {
            FlurryAgent.logEvent(AnalyticsEvents.TASK_PAGE_SWITCH);
        }

        final TasksFragment fragment;
    }
}
