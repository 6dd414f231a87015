/*
 * Pager adapter that builds one page per TaskGroup, each with a title, an add button and a
 * DragListView of the group's DragState tasks. Pages and lists are kept in lists indexed by
 * position so destroyItem can remove the page it created. Clicks open NewTaskActivity or
 * TaskDetailsActivity with the project id, name and composite project. Those values are set
 * through setProjectInfo and setCompositeProject and are read when the click happens, not when the
 * page is built. The static touchLocked flag is shared with Viewpager4DragList to block paging.
 */
package com.elnonia.ui.tasklist;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.data.model.DragState;
import com.elnonia.data.model.Entry;
import com.elnonia.data.model.TaskGroup;
import com.elnonia.data.model.TaskGroupItem;
import com.elnonia.ui.task.NewTaskActivity;
import com.elnonia.ui.task.TaskDetailsActivity;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    
    ArrayList pageViews;
    ArrayList listViews;
    ArrayList groups;
    LayoutInflater inflater;
    ViewPager viewPager;
    BaseActivity activity;
    CompositeProject compositeProject;
    Entry entry;
    String projectName;
    String projectId;
    /**
     * Static, so one flag is shared by every adapter and pager; while it is true,
     * Viewpager4DragList neither intercepts nor handles touches.
     */
    public static boolean touchLocked = false;
    public int currentPage = 0;
    
    public ViewPagerAdapter(Activity act, ArrayList taskGroups, ViewPager vp) {
        activity = (BaseActivity) act;
        // The list is kept by reference, so getCount follows later changes to it.
        groups = taskGroups;
        // Builds the Entry passed to TaskDetailsActivity: one TaskGroupItem per group, in group
        // order, with only its id, name and projectId copied.
        ArrayList entriesTg = new ArrayList();
        for (int i=0; i<taskGroups.size(); i++) {
            TaskGroup temp = (TaskGroup) taskGroups.get(i);
            TaskGroupItem tgi = new TaskGroupItem();
            tgi.id = temp.id;
            tgi.name = temp.name;
            tgi.projectId = temp.projectId;
            entriesTg.add(tgi);
        }
        entry = new Entry();
        entry.entries.addAll(entriesTg);
        viewPager = vp;
        inflater = LayoutInflater.from(act);
        pageViews = new ArrayList();
        listViews = new ArrayList();
    }
    
    public final void setCompositeProject(CompositeProject cProject) {
        compositeProject = cProject;
    }
    
    public final void setProjectInfo(String pId, String pName) {
        projectName = pName;
        projectId = pId;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) pageViews.get(position));
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every existing page count as changed, so
        // notifyDataSetChanged destroys and re-creates all pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final TaskGroup group = (TaskGroup) groups.get(position);
        View page = inflater.inflate(R.layout.layout_viewpager_page, null);
        TextView title = (TextView) page.findViewById(R.id.taskgroupname);
        title.setText(group.name);
        // The page is stored at its position; the list is padded with nulls up to that index.
        while (pageViews.size() <= position) {
            pageViews.add(null);
        }
        pageViews.set(position, page);
        container.addView(page);
        final DragListView dragListView = (DragListView)page.findViewById(R.id.list);
        Button addButton = (Button) page.findViewById(R.id.btn_add);
        addButton.setTag(group);
        addButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                TaskGroup taskGroup = (TaskGroup)v.getTag();
                String entry_id = taskGroup.id;
                // Sends the pos of the last entry in the group's task list, or 0 when the group
                // has no tasks.
                int pos = 0;
                if (taskGroup.tasks.size() != 0) {
                    pos = ((DragState) taskGroup.tasks.get(
                            taskGroup.tasks.size() - 1)).pos;
                } else {
                    pos = 0;
                }
                Intent intent = new Intent(activity, NewTaskActivity.class);
                intent.putExtra("entry_id", entry_id);
                intent.putExtra("projectName", projectName);
                intent.putExtra("compositeProject", compositeProject);
                intent.putExtra("pos", pos);
                intent.putExtra("projectId", projectId);
                activity.openActivity(intent);
            }
        });
        // listViews is padded the same way so its indexes line up with pageViews.
        while (listViews.size() <= position) {
            listViews.add(null);
        }
        listViews.set(position, dragListView);
        // The DragListView is given the pager it sits in before its adapter and click listener are
        // set.
        dragListView.setViewPager(viewPager);
        dragListView.setAdapter(new DragAdapter(activity, 
                (ArrayList<DragState>) 
                group.tasks));
        dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(activity, TaskDetailsActivity.class);
                intent.putExtra("task", (DragState) 
                        group.tasks.get(position));
                intent.putExtra("type", 1);
                intent.putExtra("compositeProject", compositeProject);
                intent.putExtra("projectName", projectName);
                intent.putExtra("projectId", projectId);
                intent.putExtra("entry", entry);
                activity.openActivity(intent);
            }
        });
        return page;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return arg0 == arg1;
    }
    
}
