/*
 * Lists the child entries of the entry passed in the intent through MoveTaskAdapter, which also
 * receives the task's entryId. The caption shows the project name. The action button, drawn in the
 * icon font, leaves the screen.
 */
package com.elnonia.ui.task;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.model.Entry;
import com.elnonia.data.model.Task;

public class MoveTaskActivity extends BaseActivity {
	private Button confirmButton;
	Button titleButton;
	ListView entryList;
	private Task task;
	Entry entry;
	String projectId;
	String projectName;
	private Typeface iconFont;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_button:
			goBack();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_move_task);

		entryList = (ListView) findViewById(R.id.entry_list);
		confirmButton = (Button) findViewById(R.id.action_button);
		iconFont = Typeface.createFromAsset(getAssets(),
				"fonts/fontawesome-webfont.ttf");
		confirmButton.setTypeface(iconFont);
		
		Intent intent = getIntent();
		task = (Task) intent.getSerializableExtra("task");
		projectId = intent.getStringExtra("projectId");
		projectName = intent.getStringExtra("projectName");
		entry = (Entry) intent.getSerializableExtra("entry");
		
		confirmButton.setOnClickListener(this);

		titleButton = (Button) findViewById(R.id.caption_button);
		titleButton.setText(projectName);
		
		// Without an entry extra no adapter is set and the list stays empty; with one, the task
		// extra must also be present, because its entryId is read.
		if (entry != null) {
			entryList.setAdapter(new MoveTaskAdapter((BaseActivity) activity,
					entry.entries, task.entryId));
		}
	}
}
