/*
 * Loads tasks each time the screen starts and shows them through showTasks, which sorts them with
 * TaskItemComparator and rebuilds the one list the adapter reads. The "type" extra (default 1)
 * sets the title, the empty-state icon and whether the adapter shows groups. Type 1 keeps tasks
 * due within today's one-day window, and type 2 keeps tasks due at or before the start of today.
 * Type 3 places every task in a named due-date bucket, then adds a TaskSection header before each
 * non-empty bucket. Clicking a row opens TaskDetailsActivity, and the add menu item opens
 * AddTaskActivity for a result.
 */
package com.elnonia.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.TimeUtils;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.entity.TaskItem;
import com.elnonia.data.entity.TaskSection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// types 1 and 2 filter the tasks by due date, 3 groups them by due date
public class TasksActivity extends BaseActivity {

	/**
	 * Holds TaskItem rows and, for type 3, TaskSection headers mixed together, and the adapter is
	 * built over this same list, so clearing it, refilling it and calling notifyDataSetChanged
	 * redraws the view.
	 */
	ArrayList<Object> tasks;
	TaskAdapter adapter;
	LoadingDialog loadingDialog;
	private ListView listView;
	int type;
	ImageView emptyView;

	// fills the list with the loaded tasks that fit the type
	void showTasks(List<TaskItem> list) {
		Collections.sort(list, new TaskItemComparator(this));
		tasks.clear();
		long todayStart = TimeUtils.getTodayStart();
		// 86400000 ms is one day, so todayEnd is the start of tomorrow.
		long todayEnd = TimeUtils.getTodayStart() + 86400000L;
		switch (type) {
		case 1:
			for (TaskItem item : list) {
				// The range is (todayStart, todayEnd]: a task due exactly at todayStart is left
				// out here but is counted by type 2.
				if (item.dueDate > todayStart && item.dueDate <= todayEnd) {
					tasks.add(item);
				}
			}
			break;
		case 2:
			for (TaskItem item : list) {
				// A dueDate of 0 or below is excluded, and anything up to and including todayStart
				// counts.
				if (item.dueDate > 0L && item.dueDate <= todayStart) {
					tasks.add(item);
				}
			}
			break;
		case 3:
			long dayStart = TimeUtils.getTodayStart();
			long dayEnd = 86400000L + TimeUtils.getTodayStart();
			long nextDayEnd = 86400000L + (TimeUtils.getTodayStart() + 86400000L);
			long weekEnd = TimeUtils.getWeekEnd();
			// 604800000 ms is seven days, and nextDayEnd is todayStart plus two days.
			long nextWeekEnd = 604800000L + TimeUtils.getWeekEnd();
			// last day of the current month
			Calendar calendar = Calendar.getInstance();
			// Day 1 is set before adding a month so short months don't clamp. From Jan 31 this
			// goes Jan 1, then Feb 1, then back one day to Jan 31. The time of day is then set to
			// the last millisecond of that day.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			long monthEnd = calendar.getTimeInMillis();

			String todayTitle = getString(R.string.group_today);
			String tomorrowTitle = getString(R.string.group_tomorrow);
			String thisWeekTitle = getString(R.string.group_this_week);
			String nextWeekTitle = getString(R.string.group_next_week);
			String thisMonthTitle = getString(R.string.group_this_month);
			String overdueTitle = getString(R.string.group_overdue);
			String laterTitle = getString(R.string.group_later);

			// The map is keyed by the localized titles, and it holds the same list objects as the
			// local variables, so addGroup can reach each group either way.
			Map<String, List<TaskItem>> groups = new HashMap<String, List<TaskItem>>();
			List<TaskItem> dueToday = new ArrayList<TaskItem>();
			List<TaskItem> dueTomorrow = new ArrayList<TaskItem>();
			List<TaskItem> dueThisWeek = new ArrayList<TaskItem>();
			List<TaskItem> dueNextWeek = new ArrayList<TaskItem>();
			List<TaskItem> dueThisMonth = new ArrayList<TaskItem>();
			List<TaskItem> overdue = new ArrayList<TaskItem>();
			List<TaskItem> later = new ArrayList<TaskItem>();
			groups.put(todayTitle, dueToday);
			groups.put(tomorrowTitle, dueTomorrow);
			groups.put(thisWeekTitle, dueThisWeek);
			groups.put(nextWeekTitle, dueNextWeek);
			groups.put(thisMonthTitle, dueThisMonth);
			groups.put(overdueTitle, overdue);
			groups.put(laterTitle, later);

			for (TaskItem item : list) {
				// The first matching range wins. For example, a task due 30 hours after dayStart
				// is past dayEnd (24h) but within nextDayEnd (48h), so it goes to tomorrow. If
				// weekEnd comes before nextDayEnd, the this-week range is empty and such tasks
				// fall to the later tests.
				if (item.dueDate > dayStart && item.dueDate <= dayEnd) {
					groups.get(todayTitle).add(item);
				} else if (item.dueDate > dayEnd && item.dueDate <= nextDayEnd) {
					groups.get(tomorrowTitle).add(item);
				} else if (item.dueDate > nextDayEnd && item.dueDate <= weekEnd) {
					groups.get(thisWeekTitle).add(item);
				} else if (item.dueDate > weekEnd && item.dueDate <= nextWeekEnd) {
					groups.get(nextWeekTitle).add(item);
				} else if (item.dueDate > nextWeekEnd && item.dueDate <= monthEnd) {
					groups.get(thisMonthTitle).add(item);
				} else if (item.dueDate != 0L && item.dueDate <= monthEnd) {
					if (item.dueDate > 0L && item.dueDate <= dayStart) {
						groups.get(overdueTitle).add(item);
					}
				} else {
					// A due date of 0, or one after monthEnd, lands in later.
					groups.get(laterTitle).add(item);
				}
			}

			// The order of these calls sets the display order, so overdue is shown after this
			// month. Only the true groups are sorted again, and the others keep the order from the
			// sort at the top.
			addGroup(todayTitle, dueToday, groups, false);
			addGroup(tomorrowTitle, dueTomorrow, groups, false);
			addGroup(thisWeekTitle, dueThisWeek, groups, true);
			addGroup(nextWeekTitle, dueNextWeek, groups, true);
			addGroup(thisMonthTitle, dueThisMonth, groups, true);
			addGroup(overdueTitle, overdue, groups, true);
			addGroup(laterTitle, later, groups, false);
			break;
		default:
			break;
		}
		// INVISIBLE hides the image but keeps its space in the layout.
		if (tasks.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	// adds a header with the group size followed by the group's tasks
	private void addGroup(String title, List<TaskItem> group, Map<String, List<TaskItem>> groups, boolean sort) {
		// An empty group adds neither a header nor rows.
		if (group.size() != 0) {
			TaskSection section = new TaskSection();
			section.title = title;
			section.count = group.size();
			tasks.add(section);
			if (sort) {
				Collections.sort(group, new TaskItemComparator(this));
			}
			// groups.get(title) is the same list as group, so this adds the rows just sorted.
			tasks.addAll(groups.get(title));
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tasks_simple);
		loadingDialog = new LoadingDialog(context);

		// With no extra the screen behaves as type 1.
		type = getIntent().getIntExtra("type", 1);

		listView = (ListView) findViewById(R.id.list);
		emptyView = (ImageView) findViewById(R.id.img_empty);
		tasks = new ArrayList<Object>();
		adapter = new TaskAdapter(context, tasks);

		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's ids are passed to TaskDetailsActivity with type 2.
				TaskItem task = (TaskItem) tasks.get(position);
				Intent acc = new Intent(context, TaskDetailsActivity.class);
				acc.putExtra("type", 2);
				acc.putExtra("taskId", task.id);
				acc.putExtra("projectId", task.projectId);
				launch(acc);
			}
		});

		int icon;
		switch (type) {
		case 1:
			icon = R.drawable.icon_empty_task;
			setTitleRes(R.string.tasks_of_project);
			adapter.setGrouped(false);
			break;
		case 2:
			icon = R.drawable.icon_empty_claim_task;
			setTitleRes(R.string.search_task);
			adapter.setGrouped(false);
			break;
		case 3:
			icon = R.drawable.icon_empty_my_tasks;
			setTitleRes(R.string.tasks_title);
			adapter.setGrouped(true);
			break;
		default:
			icon = 0;
			break;
		}
		emptyView.setImageResource(icon);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This runs on every start, so the list reloads after returning from details or from
		// adding a task.
		new TasksLoadTask(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu aMenu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.all_task, aMenu);
		return super.onCreateOptionsMenu(aMenu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem aItem) {
		switch (aItem.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		case R.id.item_add_todo:
			Intent intent = new Intent(context, AddTaskActivity.class);
			// Type 1 opens the add screen with type_from 4, and every other type uses 3.
			if (type == 1) {
				intent.putExtra("type_from", 4);
			} else {
				intent.putExtra("type_from", 3);
			}
			launchForResult(intent);
			break;
		default:
			break;
		}
		return true;
	}
}
