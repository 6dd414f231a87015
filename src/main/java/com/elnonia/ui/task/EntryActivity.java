/*
 * Shows a list of entries in a dialog-style screen and lets the user pick one, with the "type"
 * extra deciding what a pick does. With type 1 the picked index is written to the static
 * AddTaskActivity.position_entry, and the screen returns RESULT_OK and closes. With type 2 the
 * task is moved to the picked entry through TaskUpdateTask, and the screen stays open. In both
 * cases the adapter is given the selected entry id so it can mark that row, and each click updates
 * it.
 */
package com.elnonia.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.base.UrlConstants;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.entity.Entry_Simple;
import com.elnonia.data.entity.Task;

import java.util.ArrayList;

public class EntryActivity extends BaseDialogActivity {

	private ListView listView;
	EntryAdapter adapter;
	ArrayList<Entry_Simple> entries;
	Entry_Simple selectedEntry;
	int selectedOrder;
	String selectedName;
	LoadingDialog loadingDialog;
	// from add
	// 1
	// from details
	// 2
	int type;
	Task task;

	private TextView titleView;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_finish:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.entries);

		findViewById(R.id.btn_finish).setOnClickListener(this);

		loadingDialog = new LoadingDialog(context);

		listView = (ListView) findViewById(R.id.list);
		Intent intent = getIntent();
		// The value is -1 when the extra is absent, and then neither branch below fills the list.
		type = intent.getIntExtra("type", -1);
		switch (type) {
		case 1:
			entries = intent.getParcelableArrayListExtra("entries");
			// select entry
			if (AddTaskActivity.position_entry == -1) {
				// An index of -1 means nothing has been picked yet, so an empty id is passed and
				// no row is marked.
				selectedName = "";
			} else {
				selectedEntry = entries.get(AddTaskActivity.position_entry);
				selectedName = selectedEntry.id;
			}
			adapter = new EntryAdapter(context, entries);
			adapter.setSelected(selectedName);
			listView.setAdapter(adapter);
			break;
		case 2:
			entries = getIntent().getParcelableArrayListExtra("entries");
			task = (Task) intent.getSerializableExtra("task");
			// For type 2 the task's current entry id is the one marked as selected.
			selectedName = task.entryId;
			adapter = new EntryAdapter(context, entries);
			adapter.setSelected(selectedName);
			listView.setAdapter(adapter);
			break;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// remember the clicked entry
				selectedEntry = entries.get(position);
				selectedName = selectedEntry.id;
				selectedOrder = selectedEntry.lastPosition;

				// update
				adapter.setSelected(selectedName);
				adapter.notifyDataSetChanged();

				// Type 1 hands the pick back through the static index, not through the result
				// Intent, so the caller must read position_entry against the same entries list it
				// passed in.
				if (type == 1) {
					// from add back
					AddTaskActivity.position_entry = position;
					setResult(RESULT_OK);
					finish();
				} else {
					// The arguments are the project id, the task id, the old entry id, the new
					// entry id and the new order. The order is the position of the entry's last task plus
					// POSITION_STEP plus 1.
					String things[] = { task.projectId, task.id, task.entryId, selectedName, (selectedOrder + UrlConstants.POSITION_STEP + 1) + "" };
					// The arguments are passed in the order given in the comment above, and the
					// screen does not finish here.
					new TaskUpdateTask(EntryActivity.this).execute(things);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// finish() runs before super gets the key, so the screen closes even if super does nothing
		// with it.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem aItem) {
		switch (aItem.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
}
