/*
 * Supplies the task pages for the entries pager, each built from the Entry at its position in the
 * shared tabs list. A page is a DragListView filled with the entry's tasks, plus an image shown
 * only when there are none. Pages are identified by their root view, and getItemPosition always
 * returns POSITION_NONE, so every notifyDataSetChanged destroys and recreates all pages. Tapping a
 * task opens TaskDetailsActivity with that task, the project set through setProject and the
 * activity's entries.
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
import com.elnonia.data.entity.Entry;
import com.elnonia.data.entity.Project;
import com.elnonia.data.entity.Task;
import com.elnonia.ui.task.TaskDetailsActivity;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    ProjectInfoActivity activity;
    private ArrayList views;
    private ArrayList tabs;
    Project project;
    private LayoutInflater inflater;
    public static boolean initialized = false;

    /**
     * tabs is kept by reference, so changes to the caller's list appear after
     * notifyDataSetChanged. The cast throws if the activity is not a ProjectInfoActivity.
     */
    public ViewPagerAdapter(Activity activity, ArrayList tabs) {
        this.activity = (ProjectInfoActivity) activity;
        this.tabs = tabs;

        inflater = LayoutInflater.from(activity);
        views = new ArrayList();
    }

    public final void setProject(Project project) {
        this.project = project;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // views holds the live page views, matching the add in instantiateItem.
        views.remove(object);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((Entry) tabs.get(position)).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final Entry entry = ((Entry) tabs.get(position));
        // Inflated without a parent because the view is added to the container by hand below, so
        // layout params on the layout's root are not applied.
        View viewLayout = inflater.inflate(
                R.layout.single_taskview, null);

        ImageView emptyView = (ImageView) viewLayout.findViewById(R.id.emptyView);

        DragListView listView = ((DragListView) viewLayout.findViewById(R.id.entryList));
        TaskListAdapter adapter = new TaskListAdapter(activity, (ArrayList) entry.tasks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OpenTaskDetailsListener(this, entry));
        if (entry.tasks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space in the layout.
            emptyView.setVisibility(View.INVISIBLE);
        }

        // The view is stored until its page is destroyed.
        views.add(viewLayout);
        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    /**
     * Holds the page's Entry, so a tapped row index is read from that entry's current task list.
     */
    static final class OpenTaskDetailsListener
        implements android.widget.AdapterView.OnItemClickListener
    {

        OpenTaskDetailsListener(ViewPagerAdapter viewpageradapter, Entry taskEntry)
        {
            adapter = viewpageradapter;
            entry = taskEntry;
        }

        public final void onItemClick(AdapterView adapterview, View view, int i, long l)
        {
            Intent intent = new Intent(adapter.activity, TaskDetailsActivity.class);
            Task task = (Task)entry.tasks.get(i);
            // Extras passed on are a type of 1, the task, the project (null if setProject was
            // never called) and the entries list.
            intent.putExtra("type", 1);
            intent.putExtra("task", task);
            intent.putExtra("project", adapter.project);
            intent.putParcelableArrayListExtra("entries", adapter.activity.entries);
            adapter.activity.launchActivity(intent);
        }

        final ViewPagerAdapter adapter;
        private final Entry entry;
    }
}
