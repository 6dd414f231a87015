/*
 * Shows project members for picking or managing, in a mode read from the type extra, and returns
 * the chosen members as the members extra of the activity result. With a compositeProject, the
 * list is built at once from its members; without one, LoadMembersTask is started for projectId.
 * Each of the four member action callbacks runs a MemberTask and waits for its ActionResult before
 * returning. The action button and every key press both store the result before leaving, so the
 * caller receives it whichever way the screen is closed.
 */
package com.elnonia.ui.task;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.IconUtils;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.data.model.Member;
import com.elnonia.data.model.Task;
import com.elnonia.data.result.ActionResult;
import com.elnonia.data.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersActivity extends BaseActivity implements
		MemberActionListener, SelectionListener {

	String projectId;
	String projectName;
	ListView membersList;
	Button confirmButton;
	LoadingDialog loadingView;
	Task task;
	CompositeProject compositeProject;
	private Button backButton;
	private Typeface iconFont;

	/**
	 * The mode from the type extra, -1 when absent. Modes 1 and 3 label the caption as task
	 * assignment and mode 2 as adding to the project; any other value sets neither a label nor a
	 * result.
	 */
	int type;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Null until an adapter is created; in this class, only the compositeProject branches of
	 * onCreate create one.
	 */
	MemberAdapter memberAdapter;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_button:
			// Mode 3 returns the adapter's own selection, while modes 1 and 2 return the list
			// rebuilt by getSelectedMembers.
			if (type == 3) {
				setResult(RESULT_OK, new Intent().putExtra("members",
						memberAdapter.selectedMembers));
			} else if (type == 1 || type == 2) {
				setResult(RESULT_OK, new Intent().putExtra("members",
						getSelectedMembers()));
			}

			goBack();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_members);
		loadingView = new LoadingDialog(activity);
		backButton = (Button) findViewById(R.id.action_button);
		findViewById(R.id.save_button).setVisibility(View.INVISIBLE);

		iconFont = Typeface.createFromAsset(getAssets(),
				"fonts/fontawesome-webfont.ttf");
		backButton.setTypeface(iconFont);
		backButton.setOnClickListener(this);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		task = (Task) intent.getSerializableExtra("task");
		compositeProject = (CompositeProject) intent
				.getSerializableExtra("compositeProject");
		if (compositeProject != null) {
			backButton.setText(IconUtils.getIcon(activity, compositeProject.project.icon));
		}
		projectId = intent.getStringExtra("projectId");
		projectName = intent.getStringExtra("projectName");

		membersList = (ListView) findViewById(R.id.members_list);
		confirmButton = (Button) findViewById(R.id.caption_button);
		
		if (type == 1 || type == 3) {
			confirmButton.setText(R.string.assign_task);
		} else if (type == 2) {
			confirmButton.setText(R.string.add_member_to_project);
		}

		// With both a project and a task, the adapter gets the task and the given type; with only
		// a project, it is built in mode 3 whatever type holds.
		if (compositeProject != null && task != null) {
			memberAdapter = new MemberAdapter(activity,
					compositeProject.members, task, type);
			// Casting activity to MembersActivity lets the adapter call back into this screen for
			// selections and member actions.
			memberAdapter.setSelectionListener((MembersActivity) activity);
			memberAdapter.setMemberActionListener((MembersActivity) activity);
			membersList.setAdapter(memberAdapter);
		} else if (compositeProject != null) {
			memberAdapter = new MemberAdapter(activity,
					compositeProject.members, 3);
			memberAdapter.setSelectionListener((MembersActivity) activity);
			memberAdapter.setMemberActionListener((MembersActivity) activity);
			membersList.setAdapter(memberAdapter);
		} else {
			LoadMembersTask loadMembersTask = new LoadMembersTask(this, (byte) 0);
			loadMembersTask.execute(projectId);
		}
	}

	@Override
	public final boolean addMemberToProject(Member member) {
		// The project variant sends a JSON body of the form {"data":{"uids":[uid]}} as the third
		// argument, where the other callbacks send the bare uid.
		JSONArray members = new JSONArray();
		members.put(member.uid);
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		// The two MemberTask numbers differ across the four callbacks: (1, 2) here, (2, 2) for
		// removal from the project, (1, 1) in addMember and (2, 1) in removeMember.
		MemberTask memberTask = new MemberTask(this, 1, 2);
		boolean result = false;
		try {
			data.put("uids", members);
			jsonObject.put("data", data);
			AsyncTask<String, Integer, ActionResult> actionResult = memberTask
					.execute(projectId, task.id, jsonObject.toString());
			// get() blocks the calling thread until the task finishes, and success is reported
			// only when the result code equals ResultCode.SUCCESS.
			result = ResultCode.SUCCESS.equals(actionResult.get().code);
		} catch (Exception e) {
			// Any exception in the try, including a null task or a null result being dereferenced,
			// is logged here and leaves the result false.
			Log.e("MembersActivity", "Adding member to project failed", e);
		}

		return result;
	}

	@Override
	public final boolean removeMemberFromProject(Member member) {
		MemberTask memberTask = new MemberTask(this, 2, 2);
		boolean result = false;
		try {
			AsyncTask<String, Integer, ActionResult> actionResult = memberTask
					.execute(projectId, task.id, member.uid);
			result = ResultCode.SUCCESS.equals(actionResult.get().code);
		} catch (Exception e) {
			Log.e("MembersActivity", "Removing member from project failed", e);
		}
		return result;
	}

	@Override
	public final boolean addMember(Member member) {
		MemberTask memberTask = new MemberTask(this, 1, 1);
		boolean result = false;
		try {
			AsyncTask<String, Integer, ActionResult> actionResult = memberTask
					.execute(projectId, task.id, member.uid);
			ActionResult taskActionResult = actionResult.get();
			result = ResultCode.SUCCESS.equals(taskActionResult.code);
		} catch (Exception e) {
			Log.e("MembersActivity", "Adding member failed", e);
		}
		return result;
	}

	@Override
	public final boolean removeMember(Member member) {
		MemberTask memberTask = new MemberTask(this, 2, 1);
		boolean result = false;
		try {
			AsyncTask<String, Integer, ActionResult> actionResult = memberTask
					.execute(projectId, task.id, member.uid);
			result = ResultCode.SUCCESS.equals(actionResult.get().code);
		} catch (Exception e) {
			Log.e("MembersActivity", "Removing member failed", e);
		}
		return result;
	}

	private ArrayList getSelectedMembers() {
		ArrayList result = new ArrayList();
		// The members are read as List<Member> through an unchecked cast, and the output keeps the
		// project's member order.
		for (Member member : (List<Member>) compositeProject.members) {
			// Type 1 keeps members whose uid is in the adapter's assignedIds and type 2 those in
			// addedIds; any other type yields an empty list.
			if (type == 1 && this.memberAdapter.assignedIds.contains(member.uid)) {
				result.add(member);
			} else if (type == 2 && memberAdapter.addedIds.contains(member.uid)) {
				result.add(member);
			}
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not just back, and then hands over to the default handling.
		if (type == 3) {
			setResult(RESULT_OK, new Intent().putExtra("members",
					memberAdapter.selectedMembers));
		} else if (type == 1 || type == 2) {
			setResult(RESULT_OK, new Intent().putExtra("members",
					getSelectedMembers()));
		}
		return super.onKeyDown(keyCode, event);
	}
}
