/*
 * Builds one ViewPager page per task list, each showing that list's tasks in a draggable list with
 * a placeholder image when it is empty. instantiateItem fetches the tasks synchronously from the
 * TaskManager singleton, records them in cachedLists and binds a TaskListAdapter. Tapping a row
 * opens the task's detail screen through the owning activity. Because getItemPosition always
 * reports POSITION_NONE, every notifyDataSetChanged rebuilds and refetches all live pages.
 * setSelectedPosition requests a one-time scroll to the last task on the page built at that
 * position.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.elnonia.R;
import com.elnonia.core.utils.Logger;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class TaskViewPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    ProjectInfoActivity activity;
    private List taskLists;
    /**
     * Gains one entry each time a page is built, including rebuilds, so it is not indexed by page
     * position.
     */
    public List cachedLists = new ArrayList();
    /**
     * -1 means no scroll request is pending.
     */
    private int selectedPosition = -1;
    public static boolean enabled = false;

    /**
     * The activity must be a ProjectInfoActivity, since it is cast here and later used to launch
     * detail screens. taskLists is kept by reference, not copied.
     */
    public TaskViewPagerAdapter(Activity activity, List taskLists) {
        this.activity = (ProjectInfoActivity) activity;
        this.taskLists = taskLists;
        inflater = LayoutInflater.from(activity);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return taskLists.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so the pager destroys and re-instantiates them on
        // notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Elements are elnonia task List objects, not java.util.List.
        return ((com.solrevia.core.task.List) taskLists.get(position)).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final com.solrevia.core.task.List list = (com.solrevia.core.task.List) taskLists.get(position);
        View view = inflater.inflate(R.layout.tasks_child, container, false);
        ImageView placeholderImage = (ImageView) view.findViewById(R.id.placeholder_image);
        DragListView listView = (DragListView) view.findViewById(R.id.tasks_list);

        // The timestamps are milliseconds mod 1000000, which keeps the last six digits; for
        // example, 1700000123456 becomes 123456.
        Logger.debug("cache", "fetch task " + System.currentTimeMillis() % 1000000L);
        final List tasks = TaskManager.getInstance().getTasks(list.getId());
        Logger.debug("cache", "fetch task 完成" + System.currentTimeMillis() % 1000000L);

        cachedLists.add(tasks);

        listView.setAdapter(new TaskListAdapter(activity, tasks));

        // Scroll the requested page to its last task once, then clear the request
        if (selectedPosition == position) {
            listView.setSelection(listView.getCount() - 1);
            // Resetting the request keeps later rebuilds of this page from jumping to the end
            // again.
            selectedPosition = -1;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view,
                    int position, long id) {
                Intent intent = new Intent(activity, TaskDetailsActivity.class);
                // The row position indexes the tasks list directly, the same list given to the
                // adapter.
                Task task = (Task) tasks.get(position);
                intent.putExtra("type", 1);
                intent.putExtra("taskId", task.getTaskId());
                intent.putExtra("projectId", task.getProjectId());
                activity.launchActivity(intent);
            }

        });

        if (tasks.size() == 0) {
            placeholderImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
            placeholderImage.setVisibility(View.INVISIBLE);
        }

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

}
