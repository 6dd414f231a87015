/*
 * Lists the attachments of the task passed in the intent and starts LoadAttachmentsTask with the
 * task and project ids. The adapter is given the same list object that attachments holds. The
 * toolbar's action button shows the project's icon in the icon font and leaves the screen, and the
 * save button is hidden.
 */
package com.elnonia.ui.task;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.IconUtils;
import com.elnonia.core.view.LoadingView;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.data.model.Task;

import java.util.ArrayList;
import java.util.List;

public class AttachmentActivity extends BaseActivity {
	LoadingView loadingView;
	ListView attachmentList;
	List attachments;
	Task task;
	AttachmentAdapter adapter;
	Button cancelButton;
	private Button actionButton;
	private Typeface iconFont;
	private CompositeProject compositeProject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_attachment);

		// The task and compositeProject extras must both be present; each is dereferenced below,
		// and a missing one throws NullPointerException.
		task = (Task) getIntent().getSerializableExtra("task");
		attachments = new ArrayList();
		attachmentList = (ListView) findViewById(R.id.attachment_list);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Places the loading view under the toolbar, centered horizontally, at its own
		// wrap-content size.
		layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadingView = new LoadingView(activity, layoutParams);
		
		actionButton = (Button) findViewById(R.id.action_button);
		findViewById(R.id.save_button).setVisibility(View.INVISIBLE);
		iconFont = Typeface.createFromAsset(getAssets(),
				"fonts/fontawesome-webfont.ttf");
		compositeProject = (CompositeProject) getIntent()
				.getSerializableExtra("compositeProject");
		actionButton.setText(IconUtils.getIcon(activity, compositeProject.project.icon));
		actionButton.setTypeface(iconFont);
		cancelButton = (Button) findViewById(R.id.caption_button);
		// Only the caption text is set here; this class sets no click listener on it.
		cancelButton.setText(R.string.back);
		actionButton.setOnClickListener(this);

		adapter = new AttachmentAdapter(activity, (ArrayList) attachments);
		attachmentList.setAdapter(adapter);

		LoadAttachmentsTask loadAttachmentsTask = new LoadAttachmentsTask(this, (byte) 0);
		// The arguments are the task id first, then the project id.
		loadAttachmentsTask.execute(task.id, task.projectId);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_button:
			goBack();
			break;
		}
	}

}
