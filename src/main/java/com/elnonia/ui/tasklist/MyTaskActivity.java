/*
 * Lists tasks in a screen that reuses the activity_member_file layout, with its add button hidden
 * and its header titled "my work". LoadTasksTask is started with "0", and the tasks list it works
 * on is the same list given to TaskAdapter. Tapping a row opens TaskDetailsActivity for that task.
 */
package com.elnonia.ui.tasklist;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.IconUtils;
import com.elnonia.core.view.ProgressIndicator;
import com.elnonia.data.model.TaskItem;
import com.elnonia.ui.task.TaskDetailsActivity;

import java.util.ArrayList;

public class MyTaskActivity extends BaseActivity{
	Button headerButton;
    ProgressIndicator addButtonView;
	private ListView taskListView;
	private Button backButton;
    private Typeface iconTypeface;
    TaskAdapter taskAdapter;
	ArrayList tasks;
	ArrayList pendingItems;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_back:
			goBack();
			break;
		default:
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_file);
        // The add button of the shared layout is hidden, not removed, so the header keeps its
        // layout.
        findViewById(R.id.menu_button_add).setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams addButtonLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addButtonLp.addRule(RelativeLayout.BELOW, R.id.custom_menu_header);
        addButtonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The progress indicator sits under the header bar, centred horizontally.
        addButtonView = new ProgressIndicator(context, addButtonLp);

        backButton = (Button)findViewById(R.id.menu_back);
        iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        backButton.setTypeface(iconTypeface);
        backButton.setText(IconUtils.getIconText(context, R.string.my_task_icon));
        backButton.setOnClickListener(this);

		headerButton = (Button)findViewById(R.id.menu_button);
		headerButton.setText(R.string.menu_my_work);

		taskListView = (ListView)findViewById(R.id.task_list);
		tasks = new ArrayList();
		pendingItems = new ArrayList();
		LoadTasksTask task = new LoadTasksTask(this);
		// The same tasks list is then passed to TaskAdapter, so rows map one-to-one to tasks
		// indices.
		task.execute(new String[]{"0"});
		taskAdapter = new TaskAdapter(context, tasks);
		taskListView.setAdapter(taskAdapter);

		taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// The row position indexes tasks directly, which holds because the adapter shows
				// that same list.
				TaskItem ti = ((TaskItem)tasks.get(position));
				Intent intent = new Intent(context, TaskDetailsActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("taskId", ti.id);
				intent.putExtra("projectId", ti.projectId);
				launch(intent);
			}
		});
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
}
