/*
 * Edits the title and description of a task, topic, file or calendar event, chosen by the "type"
 * extra. onCreate loads the item from its manager's cache using the id extra for that type, then
 * fills the fields, hint and header. When the user taps finish, a title that is blank after
 * trimming shows an error toast for that type. An event is not saved here: its name, description
 * and location go back to the caller through setResult. Other types go to edit(), and a topic is
 * saved with TopicManager, which closes the screen on success.
 */
package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.view.TheProgressDialog;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.topic.TopicManager;

/**
 * 编辑界面
 * 
 */

public class EditActivity extends BaseActivity {
	/**
	 * Values of the "type" extra; they also pick the hint, header text and error message.
	 */
	public static final int TYPE_POST = 1;
	public static final int TYPE_TASK = 2;
	public static final int TYPE_FILE = 3;
	public static final int TYPE_EVENT = 4;

	private EditText et_title, et_desc;
	private EditText et_location;
	private ImageButton btn_cancle, btn_finish;
	private Button btn_title;
	private Topic topic;
	private Task task;
	private File file;
	private Event event;
	/**
	 * Id of the edited item, passed to edit() as its appId.
	 */
	private String xId;
	/**
	 * Stays null for events, because the event branch never sets it.
	 */
	private String projectId;
	
	private int type;
	private String desc, title;
	/**
	 * Comes from the "add" extra and decides the first focus: the description when true, the title
	 * otherwise.
	 */
	private boolean add;
	private TheProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.activity_edit);
		progressDialog = new TheProgressDialog(mActivity);
		Intent intent = getIntent();
		// With no "type" extra this defaults to TYPE_TASK, so a caller that leaves it out must
		// still pass "taskId".
		type = intent.getIntExtra("type", TYPE_TASK);
		
		add = getIntent().getBooleanExtra("add", false);

		// Task hint by default; each other branch replaces it.
		int hindResId = R.string.desc_task;

		et_title = (EditText) findViewById(R.id.et_title);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_location = (EditText) findViewById(R.id.et_location);
		if (type == TYPE_TASK) {// 编辑任务
			String taskId = intent.getStringExtra("taskId");
			task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
			title = task.getTaskName();
			projectId = task.getProjectId();
			desc = task.getDescription();
			xId = task.getTaskId();
		} else if (type == TYPE_POST) {
			hindResId = R.string.desc_post;
			String topicId = intent.getStringExtra("topicId");
			topic = TopicManager.getInstance().fetchTopicFromCacheByTopicId(topicId);
			title = topic.getName();
			projectId = topic.getProjectId();
			desc = topic.getContent();
			xId = topic.getTopicId();
		} else if(type==TYPE_FILE){
			hindResId = R.string.desc_file;
			xId = intent.getStringExtra("fileId");
			file = FileManager.getInstance().fetchFileFromCacheByFileId(xId);
			title = file.getName();
			projectId = file.getProjectId();
			desc = file.getDescription();
		} else if(type==TYPE_EVENT){
			hindResId = R.string.desc_event;
			// The location field is made visible only for events.
			et_location.setVisibility(View.VISIBLE);
			et_location.setHint(R.string.location_event);
			xId = intent.getStringExtra("eventId");
			event = EventManager.getInstance().fetchEventFromCacheByEventId(xId);
			title = event.getName();
			desc = event.getDescription();
			String location = event.getLocation();
			et_location.setText(location);
		} 

		// For a type outside 1–4 no branch runs, so both fields get null text and the header keeps
		// its layout text.
		et_title.setText(title);
		et_desc.setText(desc);
		et_desc.setHint(hindResId);
		btn_title = (Button) findViewById(R.id.tv_title);
		btn_cancle = (ImageButton) findViewById(R.id.btn_cancel);
		btn_finish = (ImageButton) findViewById(R.id.btn_finish);
		
		btn_cancle.setOnClickListener(this);
		btn_finish.setOnClickListener(this);

		if (type == TYPE_TASK) {
			btn_title.setText(R.string.edittask);
		} else if (type == TYPE_POST) {
			btn_title.setText(R.string.editpost);
		} else if (type==TYPE_FILE){
			btn_title.setText(R.string.editfile);
		} else if (type==TYPE_EVENT){
			btn_title.setText(R.string.editevent);
		}
		
		if(add){
			et_desc.requestFocus();
		}else{
			et_title.requestFocus();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as handled; other keys reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does the same as the cancel button.
			finishAnim2();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finishAnim2();
			break;
		case R.id.btn_finish:
			// Trimming makes a whitespace-only title such as "   " count as empty.
			if ("".equals(et_title.getText().toString().trim())) {
				showErrorToast();
				return;
			}
			// Event edits are handed back under the keys "name", "desc" and "location", so only a
			// caller that started this screen for a result receives them.
			if(type == TYPE_EVENT){
				Intent intent = new Intent();
				intent.putExtra("name", et_title.getText().toString());
				intent.putExtra("desc", et_desc.getText().toString());
				intent.putExtra("location", et_location.getText().toString());
				setResult(RESULT_OK, intent);
				finishAnim2();
			}else{
				edit(projectId, xId);
			}
			break;
		}
	}

	

	private void edit(String pid, String appId) {
		if (type == TYPE_POST) {
			// The screen is closed through runOnUiThread because the callback is not assumed to
			// arrive on the main thread.
			TopicManager.getInstance().editTopicByTopicId(appId, pid,et_title.getText().toString(), et_desc.getText().toString(), new WebApiWithObjectResponse() {
						@Override
						public void onSuccess(Object object) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finishAnim();
								}
							});
						}
					});
		} else if (type == TYPE_TASK) {
			
		}

	}
	

	/**
	 * Picks the "name is empty" message for the current type; any other type shows nothing.
	 */
	private void showErrorToast() {
		switch (type) {
		case TYPE_POST:
			Toast.makeText(mActivity, R.string.error_postnamenull, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_TASK:
			Toast.makeText(mActivity, R.string.error_tasknamenull, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_FILE:
			Toast.makeText(mActivity, R.string.error_filenamenull, Toast.LENGTH_SHORT).show();
			break;
		case TYPE_EVENT:
			Toast.makeText(mActivity, R.string.error_eventnamenull, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
