/*
 * Dialog-styled picker listing a project's task lists, in one of two modes chosen by the "type"
 * extra. With TYPE_NEWTASK, a tap stores the row index in AddTaskFragment.position_entry, returns
 * the list id as the "listId" result and closes. With TYPE_MOVETASK, a tap only marks the row, and
 * the finish button asks the server to move the cached task there. Lists come from ListManager's
 * cache; if the cache is empty they are fetched, and refreshData refills the list the adapter
 * already holds.
 */
package com.elnonia.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.fragments.AddTaskFragment;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.ListManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * include select list\add task at special list\move list
 */
public class ListActivity extends BaseDialogActivity {

	private ListView lv_list;
	private TextView tv_title;
	private Button btn_finish;
	private ListViewListAdapter adapter;
	/**
	 * The adapter receives this same instance, so refreshData must refill it in place.
	 */
	private List<com.solrevia.core.task.List> lists;
	public static final int TYPE_NEWTASK = 1;
	public static final int TYPE_MOVETASK = 2;
	private Task task;
	private int type;
	/**
	 * Position of the last task in the most recently tapped list; it keeps its old value when that
	 * list has no tasks.
	 */
	private int pos_maxtask;
	/**
	 * Id of the list chosen as the target: an empty string in new-task mode when no earlier choice
	 * is stored, otherwise a list id.
	 */
	private String list_id_to;
	private String projectId;
	private ProgressBar progress;
	private com.solrevia.core.task.List selectedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_listview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.select_entry);
		btn_finish = (Button) findViewById(R.id.btn_finish);		
		btn_finish.setOnClickListener(this);
		progress = (ProgressBar)findViewById(R.id.progress);
		lv_list = (ListView) findViewById(R.id.lv);
		Intent intent = getIntent();
		// -1 matches neither mode, so no adapter is set and list taps would reach a null adapter.
		type = intent.getIntExtra("type", -1);
		projectId = intent.getStringExtra("projectId");
		
		lists = new ArrayList<com.solrevia.core.task.List>(Arrays.asList(ListManager.getInstance().fetchListsFromCacheByProjectId(projectId)));
		// load lists from server when the cache is empty
		if (lists.size() == 0){
			progress.setVisibility(View.VISIBLE);
			ListManager.getInstance().getListsByProjectId(projectId, new WebApiWithObjectsResponse(){
				@Override
				public void onSuccess(Object[] listObjs) {
					runOnUiThread(new Runnable(){
						public void run(){
							progress.setVisibility(View.GONE);
							refreshData();					
						}
					});

				}
				@Override
				public boolean onFailure(String error) {
					runOnUiThread(new Runnable(){
						public void run(){
							progress.setVisibility(View.GONE);
						}
					});
					return super.onFailure(error);
				}
			});
		}
		switch (type) {
		case TYPE_NEWTASK:
			// position_entry is a static row index kept across launches, with -1 meaning no list
			// chosen yet. It indexes the list freshly read from the cache.
			if (AddTaskFragment.position_entry == -1) {
				list_id_to = "";
			} else {
				selectedList = lists.get(AddTaskFragment.position_entry);
				list_id_to = selectedList.getListId();
			}
			adapter = new ListViewListAdapter(mActivity, lists);
			adapter.setTheList(list_id_to);
			lv_list.setAdapter(adapter);
			break;
		case TYPE_MOVETASK:
			btn_finish.setText(android.R.string.ok);
			String taskId = intent.getStringExtra("taskId");
			task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
			
			if (task != null) {
				list_id_to = task.getListId();
				selectedList = ListManager.getInstance().fetchListFromCacheByListId(list_id_to);
				adapter = new ListViewListAdapter(mActivity, lists);
				adapter.setTheList(list_id_to);
				lv_list.setAdapter(adapter);
			} else {
				// Returning here skips registering the item click listener, so the list does not
				// respond to taps.
				return;
			}
			break;

		default:
			break;
		}
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedList = lists.get(position);
				list_id_to = selectedList.getListId();
				Task task = TaskManager.getInstance().fetchLastTaskOfListByListId(list_id_to);
				if (task != null) {
					pos_maxtask = task.getPosition();
				}

				adapter.setTheList(list_id_to);
				adapter.notifyDataSetChanged();
				if (type == TYPE_NEWTASK) {
					// Storing the row index lets the next new-task launch preselect the same list.
					AddTaskFragment.position_entry = position;
					setResult(RESULT_OK, new Intent().putExtra("listId", selectedList.getListId()));
					finish();
				}
				
			}
		});
	}
	
	//refresh data after get server data
	private void refreshData(){
		lists.clear();
		lists.addAll(Arrays.asList(ListManager.getInstance().fetchListsFromCacheByProjectId(projectId)));
		// The adapter can still be null when the fetch finishes, because an unmatched type never
		// creates one.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// finish runs without waiting for the response; the outcome is reported only through
			// the toasts in httpMoveTask's callbacks.
			if (type == TYPE_MOVETASK && task != null) {
				httpMoveTask(task.getTaskId(), projectId, list_id_to);
				finish();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void httpMoveTask(String taskId, String projectId, String toListId) {
		TaskManager.getInstance().moveTask(taskId, projectId, "", toListId, false,
				new WebApiWithObjectResponse() {
					@Override
					public void onSuccess(Object object) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (selectedList != null) {
									// The move_task_to_list pattern is filled by MessageFormat
									// with the list name as argument {0}; when selectedList is
									// null, no toast is shown.
									ProjectUtil.showToast(
											mActivity,
											MessageFormat.format(
													getResources().getString(
															R.string.move_task_to_list),
													selectedList.getListName()), Toast.LENGTH_SHORT);
								}
							}
						});
					}

					@Override
					public boolean onFailure(String error) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ProjectUtil.showToast(mActivity,
										R.string.move_task_to_list_failed, Toast.LENGTH_SHORT);
							}
						});
						return super.onFailure(error);
					}
				});
	}
}
