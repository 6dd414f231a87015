package com.elnonia.ui.project;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elnonia.data.entity.Entry;
import com.elnonia.data.entity.Task;
import com.elnonia.ui.task.TaskDetailsActivity;

final class ViewPagerAdapter$1
    implements android.widget.AdapterView.OnItemClickListener
{

    ViewPagerAdapter$1(ViewPagerAdapter viewpageradapter, Entry taskEntry)
    {
        adapter = viewpageradapter;
        entry = taskEntry;
    }

    /**
     * i indexes entry.tasks directly, so list rows and tasks line up one to one. The details
     * screen gets type 1, the task, the project, and the entry summaries built by
     * TasksFragment.buildEntries.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        Intent intent = new Intent(adapter.activity, TaskDetailsActivity.class);
        Task task = (Task)entry.tasks.get(i);
        intent.putExtra("type", 1);
        intent.putExtra("task", task);
        intent.putExtra("project", adapter.project);
        intent.putParcelableArrayListExtra("entries", adapter.activity.entries);
        adapter.activity.launchActivity(intent);
    }

    final ViewPagerAdapter adapter;
    private final Entry entry;
}
