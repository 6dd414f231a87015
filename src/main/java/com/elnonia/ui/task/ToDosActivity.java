package com.elnonia.ui.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.UrlConstants;
import com.elnonia.core.view.ToolbarView;
import com.elnonia.data.entity.Task;
import com.elnonia.data.entity.Todo;
import com.elnonia.ui.project.TasksFragment;

public class ToDosActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	Task task;
	TodoAdapter adapter;
	private ProgressBar progressBar;
	private TextView progressText;

	EditText inputEdit;
	ListView listView;

	ToolbarView headerView;

	private boolean editable;
	Button addButton;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.todo_add:
			// Only an exactly empty string is rejected, so text made of spaces is still sent.
			if ("".equals(inputEdit.getText().toString())) {
				Toast.makeText(context, R.string.not_empty, Toast.LENGTH_SHORT).show();
				break;
			}
			Integer i = 0;
			String order;
			// The new order is the last to-do's position plus POSITION_STEP plus 1, using 0 when
			// the list is empty. For example, with a last position of 10 the order is 11 +
			// POSITION_STEP.
			if (task.todos.size() == 0) {
				order = (i + UrlConstants.POSITION_STEP + 1) + "";
				new AddTodoTask(this).execute(task.projectId, task.id, inputEdit.getText().toString(), order);
			} else {
				i = Integer.valueOf(((Todo) task.todos.get(task.todos.size() - 1)).position);
				order = (i + UrlConstants.POSITION_STEP + 1) + "";
				new AddTodoTask(this).execute(task.projectId, task.id, inputEdit.getText().toString(), order);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_header);
		setTitleRes(R.string.todos);// to dos

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.toolbar);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		headerView = new ToolbarView(context, params);

		View listBottomView = getLayoutInflater().inflate(R.layout.layout_list_bottom, null);
		View listHeaderView = getLayoutInflater().inflate(R.layout.layout_list_header_todo, null);

		inputEdit = (EditText) listBottomView.findViewById(R.id.todo_input);
		addButton = (Button) listBottomView.findViewById(R.id.todo_add);
		addButton.setOnClickListener(this);

		task = (Task) getIntent().getSerializableExtra("task");
		editable = getIntent().getBooleanExtra("curd", true);

		progressBar = (ProgressBar) listHeaderView.findViewById(R.id.todo_progress);
		progressText = (TextView) listHeaderView.findViewById(R.id.todo_progress_text);

		// Integer division rounds down, so 1 checked of 3 gives 33%. With a total of 0, the text
		// keeps its layout value and only the bar is reset.
		if (task.todoStats.total != 0) {
			int progressNumber = task.todoStats.checked * 100 / task.todoStats.total;
			progressText.setText(progressNumber + "%");
			progressBar.setProgress(progressNumber);
		} else {
			progressBar.setProgress(0);
		}

		listView = (ListView) findViewById(R.id.list_todo);
		adapter = new TodoAdapter(context, task.todos);
		if (editable) {
			// Header and footer are added before setAdapter, which older Android versions require.
			listView.addFooterView(listBottomView);
		}
		listView.addHeaderView(listHeaderView);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Position 0 is the progress header.
		if (position == 0) {
			return;
		}
		if (editable) {
			Todo o = (Todo) task.todos.get(position - 1);
			switch (parent.getId()) {
			case R.id.list_todo:
				View checkbox = view.findViewById(R.id.item_checkbox);
				// The current state is read from the checkbox view's tag, and the local item and
				// counter change before the server call returns.
				if ((Boolean) checkbox.getTag(R.id.tag_checked)) {
					o.checked = 0;
					task.todoStats.checked--;
					new ToggleTodoTask(this, false, o).execute(task.projectId, task.id, o.id);
				} else {
					o.checked = 1;
					task.todoStats.checked++;
					new ToggleTodoTask(this, true, o).execute(task.projectId, task.id, o.id);
				}
				break;
			}
			updateProgress();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		if (position == 0) {
			return true;
		}
		if (editable) {
			if (position <= task.todos.size()) {
				showEditDialog((Todo) task.todos.get(position - 1), position);
			}
		}
		return true;
	}

	private void showEditDialog(final Todo todo, final int position) {
		View mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_todo, null);
		final EditText editText = (EditText) mDialogView.findViewById(R.id.todo_where);
		editText.setText(todo.name);

		final ImageButton deleteButton = (ImageButton) mDialogView.findViewById(R.id.todo_dialog_delete);

		final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_Dialog).setTitle(R.string.edit_todo)
				.setView(mDialogView)

				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
					}
				})

				.setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						if (TextUtils.isEmpty(editText.getText().toString())) {
							Toast.makeText(context, R.string.not_empty, 1).show();
							// Empty input reopens a new dialog filled with the to-do's stored
							// name.
							showEditDialog(todo, position);
						} else {
							new EditTodoTask(ToDosActivity.this, position - 1).execute(task.projectId, task.id, todo.id, editText.getText().toString());
						}
					}
				})

				.create();
		dialog.show();
		// The window size is set after show().
		dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DeleteTodoTask(ToDosActivity.this, position - 1).execute(task.projectId, task.id, todo.id);
				dialog.cancel();
			}
		});
	}

	public static void markTasksChanged() {
		// Sets TasksFragment's static refresh flag.
		TasksFragment.needsRefresh = true;
	}

	final void updateProgress() {
		int progressNumber;
		if (task.todoStats.total == 0) {
			progressNumber = 0;
		} else {
			progressNumber = task.todoStats.checked * 100 / task.todoStats.total;
		}
		// The result is clamped to 0–100 because checked is changed locally on every toggle and
		// can move outside the total.
		if (progressNumber < 0) {
			progressNumber = 0;
		}
		if (progressNumber > 100) {
			progressNumber = 100;
		}
		progressText.setText(progressNumber + "%");
		progressBar.setProgress(progressNumber);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result is set only on ACTION_DOWN, and super then handles the back key.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				setResult(RESULT_OK, new Intent().putExtra("todos_check", task.todoStats.checked).putExtra("todos_count", task.todoStats.total).putExtra("task", task));
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem aItem) {
		switch (aItem.getItemId()) {
		case android.R.id.home:
			// Home returns the same result as the back key before going back.
			setResult(RESULT_OK, new Intent().putExtra("todos_check", task.todoStats.checked).putExtra("todos_count", task.todoStats.total).putExtra("task", task));
			goBack();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
