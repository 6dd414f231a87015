/*
 * Edits the title and description of the task passed in the intent and submits them through
 * SaveTask. The project extra supplies the icon shown on the action button. That button and the
 * caption button both leave without saving. The add flag only decides which field gets focus.
 */
package com.elnonia.ui.task;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.IconUtils;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.model.Project;
import com.elnonia.data.model.Task;

public class EditTaskActivity extends BaseActivity {
	private Task task;
	EditText titleInput;
	EditText descriptionInput;
	LoadingDialog progressDialog;
	Button saveButton, projectButton;
	Button cancelButton;
	private boolean addMode;
	private Typeface iconFont;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_button:
		case R.id.caption_button:
			goBack();
			break;
		case R.id.save_button:
			// The title is checked untrimmed, so a title made of spaces is passed on; an empty
			// title shows a toast and nothing is sent.
			if ("".equals(titleInput.getText().toString())) {
				Toast.makeText(activity, R.string.edit_task_title,
						Toast.LENGTH_SHORT).show();
			} else {
				SaveTask saveTask = new SaveTask(this, (byte) 0);
				// SaveTask receives the project id, task id, title and description in that order,
				// all as strings.
				saveTask.execute(task.projectId, task.id, titleInput.getText()
						.toString(), descriptionInput.getText().toString());
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Asks for the soft keyboard to be shown when the window opens.
		int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
		getWindow().setSoftInputMode(mode);

		setContentView(R.layout.activity_edit_task);

		progressDialog = new LoadingDialog(activity);
		iconFont = Typeface.createFromAsset(getAssets(),
				"fonts/fontawesome-webfont.ttf");
		// The task and project extras are required, since both are dereferenced below; a missing
		// add extra counts as false.
		task = (Task) getIntent().getSerializableExtra("task");
		addMode = getIntent().getBooleanExtra("add", false);
		Project project = (Project) getIntent().getSerializableExtra(
				"project");

		titleInput = (EditText) findViewById(R.id.tt);
		descriptionInput = (EditText) findViewById(R.id.description);
		titleInput.setText(task.title);
		descriptionInput.setText(task.description);

		projectButton = (Button) findViewById(R.id.action_button);
		projectButton.setText(IconUtils.getIcon(activity, project.icon));
		projectButton.setTypeface(iconFont);
		projectButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.caption_button);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);

		// Add mode puts the focus in the description; otherwise, including when the flag is
		// absent, the focus goes to the title.
		if (addMode) {
			descriptionInput.requestFocus();
		} else {
			titleInput.requestFocus();
		}
	}
}
