/*
 * Shows a dialog list of project members so the user can pick members for a task, topic, document,
 * file or event, or for a new item, and then returns the picked user ids. onCreate reads the
 * "type" and "projectId" extras. It seeds the selection either from the cached entity or from the
 * "membersId" extra, loads the project members from cache (or from the network when the cache is
 * empty), and binds ListViewMembersAdapter. Row clicks toggle ids in str_members_setted, which the
 * adapter also reads. For events, each toggle also starts a server request that undoes the toggle
 * if it fails. The confirm button, the home item and the Back key all return the list as
 * "membersId" and finish.
 */
package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.Emember;
import com.elnonia.data.entity.IEntity;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.ProjectDataContext;
import com.elnonia.ui.event.EventDayFragment;
import com.elnonia.ui.event.EventMonthFragment;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManager;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.topic.TopicManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersActivity extends BaseDialogActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Values expected in the "type" extra. The value picks the title, where the starting selection
	 * comes from, and how a row click changes it.
	 */
	public static final int TYPE_TASK_MEMBER = 1;
	public static final int TYPE_TASK_WATCHER = 2;
	public static final int TYPE_NEWTASK = 3;
	public static final int TYPE_TOPIC = 4;
	public static final int TYPE_DOCUMENT = 5;
	public static final int TYPE_TEAM = 6;
	public static final int TYPE_FILE = 7;
	public static final int TYPE_EVENT = 8;
	public static final int TYPE_NEWEVENT = 9;
	public static final int TYPE_NEWTOPIC = 10;
	public static final int TYPE_AT = 11;

	private Event event;

	private Task task;
	private Topic topic;
	private Document document;
	private File file;
	private String taskId;
	private String projectId;
	private String mTeamId;
	private int type_from;
	private TextView tv_title;
	private Button btn_finish;
	private ListView lv_members;

	/**
	 * xtype is the resource kind set per mode ("posts", "pages", "files", "events"). xId is the id
	 * of that entity. For events both are sent with attendee requests.
	 */
	private String xtype, xId;

	// data
	private ListViewMembersAdapter adapter;
	private ListViewMembersProjectAdapter adapter_project;
	/**
	 * Ids of the currently picked members. The adapter is built over this list, and it is the list
	 * returned as the result. Every change to the selection is made here in place.
	 */
	private List<String> str_members_setted = new ArrayList<String>();
	/**
	 * Entries shown in TYPE_TEAM mode. onItemClick indexes this list by the clicked row position.
	 */
	private ArrayList<IEntity> membersInTeamWithoutProject = new ArrayList<IEntity>();
	/**
	 * Every member returned by the project member cache, before filtering by role.
	 */
	private List<Member> mMembersInProjectFromCache = new ArrayList<Member>();
	/**
	 * The list actually bound to the adapter. onItemClick indexes it by row position, so it must
	 * match what is on screen.
	 */
	private List<Member> mMembersInProject_show = new ArrayList<Member>();
	private boolean show_guest = true;

	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_listview);
		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setText(R.string.confirm);
		btn_finish.setOnClickListener(this);

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);

		Intent intent = getIntent();
		// Defaults to -1 when no type is passed. Then no case below matches, no list is bound, and
		// the title stays addmembers.
		type_from = intent.getIntExtra("type", -1);
		projectId = intent.getStringExtra("projectId");
		initTitle();

		lv_members = (ListView) findViewById(R.id.lv);
		lv_members.setDivider(null);

		switch (type_from) {
		case TYPE_TASK_MEMBER:
			show_guest = false;
			taskId = intent.getStringExtra("taskId");
			// If the task is not in the cache, the selection simply starts empty.
			task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
			if (task != null) {
				for (String uId : task.getSubscribers()) {
					str_members_setted.add(uId);
				}
			}
			mMembersInProjectFromCache.clear();
			mMembersInProjectFromCache.addAll(Arrays
					.asList(MemberUtils.fetchProjectMembersFromCache(projectId)));

			// Rebuilds the shown list from the cache copy just loaded. It must run before
			// initOrNotifyAdapter, or the adapter would show a stale list.
			getProjectMembersWithoutVisitor();
			initOrNotifyAdapter();
			break;
		case TYPE_TASK_WATCHER:
			taskId = intent.getStringExtra("taskId");
			task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
			if (task != null) {
				for (String uId : task.getViewingMembers()) {
					str_members_setted.add(uId);
				}
			}
			mMembersInProjectFromCache.clear();
			mMembersInProjectFromCache.addAll(Arrays
					.asList(MemberUtils.fetchProjectMembersFromCache(projectId)));

			getProjectMembersWithoutVisitor();
			initOrNotifyAdapter();
			break;
		case TYPE_NEWTASK:
		case TYPE_NEWTOPIC:
		case TYPE_NEWEVENT:
		case TYPE_AT:
			show_guest = false;
			// The caller must pass a "membersId" string list. If the extra is absent,
			// getStringArrayListExtra returns null and addAll throws.
			str_members_setted
					.addAll(intent.getStringArrayListExtra("membersId"));

			mMembersInProjectFromCache.clear();
			mMembersInProjectFromCache.addAll(Arrays
					.asList(MemberUtils.fetchProjectMembersFromCache(projectId)));
			// New-item and @ modes skip the role filter: the shown list is copied straight from
			// the cache, or from the members array sent by the server.
			if (mMembersInProjectFromCache.size() == 0) {
				progress.setVisibility(View.VISIBLE);
				ProjectManager.getInstance().getProjectById(
						projectId,
						new WebApiGetProjectInfoResponse() {
							@Override
							public void onSuccess(Object project,
									final Object[] members, Object[] labels) {
								// runOnUiThread is used because this changes views and the list
								// the adapter draws from.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mMembersInProject_show.clear();
										for (Object m : members) {
											mMembersInProject_show.add((Member) m);
										}
										progress.setVisibility(View.GONE);
										initOrNotifyAdapter();
									}
								});
							}

							@Override
							public boolean onFailure(String e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progress.setVisibility(View.GONE);
										ProjectUtil.showToast(mActivity,
												R.string.get_members_failed, 0);
									}
								});
								// Returning the base result keeps the default failure handling
								// alongside the toast.
								return super.onFailure(e);
							}
						});
			}
			mMembersInProject_show.clear();
			mMembersInProject_show.addAll(mMembersInProjectFromCache);

			initOrNotifyAdapter();
			break;
		case TYPE_TOPIC:
			String topicId = intent.getStringExtra("topicId");
			topic = TopicManager.getInstance().fetchTopicFromCacheByTopicId(
					topicId);
			xtype = "posts";
			if (topic != null) {
				xId = topic.getTopicId();
				for (String memberId : topic.getViewingMembers()) {
					str_members_setted.add(memberId);
				}
			}
			mMembersInProjectFromCache.clear();
			mMembersInProjectFromCache.addAll(Arrays
					.asList(MemberUtils.fetchProjectMembersFromCache(projectId)));

			getProjectMembersWithoutVisitor();
			initOrNotifyAdapter();
			break;
		case TYPE_DOCUMENT:
			xtype = "pages";
			String documentId = intent.getStringExtra("documentId");
			document = DocumentManager.getInstance()
					.fetchDocumentFromCacheByDocumentId(documentId);
			if (document != null) {
				xId = document.getDocumentId();
				for (String mid : document.getViewingMembers()) {
					str_members_setted.add(mid);
				}
			}
			mMembersInProjectFromCache.clear();
			mMembersInProjectFromCache.addAll(Arrays
					.asList(MemberUtils.fetchProjectMembersFromCache(projectId)));

			getProjectMembersWithoutVisitor();
			initOrNotifyAdapter();
			break;
		case TYPE_FILE:
			xtype = "files";
			xId = intent.getStringExtra("fileId");
			file = FileManager.getInstance().fetchFileFromCacheByFileId(xId);
			if (file != null) {
				str_members_setted.addAll(Arrays.asList(file
						.getViewingMembers()));
			}
			mMembersInProjectFromCache.clear();
			mMembersInProjectFromCache.addAll(Arrays
					.asList(MemberUtils.fetchProjectMembersFromCache(projectId)));

			getProjectMembersWithoutVisitor();
			initOrNotifyAdapter();
			break;
		case TYPE_EVENT:
			xtype = "events";
			xId = intent.getStringExtra("eventId");

			event = EventManager.getInstance().fetchEventFromCacheByEventId(xId);
			if (event != null) {
				str_members_setted.addAll(Arrays.asList(event
						.getViewingMembers()));
			}
			mMembersInProjectFromCache.clear();
			mMembersInProjectFromCache.addAll(Arrays
					.asList(MemberUtils.fetchProjectMembersFromCache(projectId)));

			// Only fetches when the cache is empty. The next two lines bind whatever the cache
			// holds now, and a later success binds again.
			refreshProjectMemberFromNet();
			getProjectMembersWithoutVisitor();
			initOrNotifyAdapter();
			break;
		}
	}

	/**
	 * When the cached member list is empty, this requests the project. On success it re-reads the
	 * member cache rather than using the members argument, then filters and notifies on the UI
	 * thread. No failure handler is overridden here, so a failed request leaves the list as it
	 * was.
	 */
	private void refreshProjectMemberFromNet() {
		if (mMembersInProjectFromCache.size() == 0) {
			ProjectManager.getInstance().getProjectById(projectId,
					new WebApiGetProjectInfoResponse() {
						@Override
						public void onSuccess(Object project, Object[] members,
								Object[] labels) {
							mMembersInProjectFromCache.addAll(Arrays
									.asList(MemberUtils
											.fetchProjectMembersFromCache(projectId)));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getProjectMembersWithoutVisitor();
									initOrNotifyAdapter();
								}
							});
						}
					});
		}
	}

	/**
	 * Builds the adapter once over the shown list and the selection, and sets this activity as the
	 * click handler. Later calls only notify. Both fields are never reassigned, so every update
	 * must change those same list objects.
	 */
	private void initOrNotifyAdapter() {
		if (adapter == null) {
			adapter = new ListViewMembersAdapter(mActivity,
					mMembersInProject_show, str_members_setted);
			lv_members.setAdapter(adapter);
			lv_members.setOnItemClickListener(this);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// Roles 3 and 4 are left out of the shown list
	private void getProjectMembersWithoutVisitor() {
		// Clearing first lets this run more than once without duplicates. Example: cached members
		// with roles 1, 3, 2, 4 give a shown list with roles 1 and 2.
		mMembersInProject_show.clear();
		for (Member m : mMembersInProjectFromCache) {
			if (m.getRole() != 3
					&& m.getRole() != 4) {
				mMembersInProject_show.add(m);
			}
		}
	}

	/**
	 * Maps the mode to a title string. Any type without a case, including -1, keeps the addmembers
	 * default.
	 */
	private void initTitle() {
		int title_id = R.string.addmembers;
		switch (type_from) {
		case TYPE_TASK_MEMBER:
		case TYPE_NEWTASK:
			title_id = R.string.addmembers;
			break;
		case TYPE_TASK_WATCHER:
		case TYPE_DOCUMENT:
		case TYPE_TOPIC:
		case TYPE_FILE:
		case TYPE_NEWTOPIC:
			title_id = R.string.addwatchers;
			break;
		case TYPE_TEAM:
			title_id = R.string.addprojectmember;
			break;
		case TYPE_EVENT:
		case TYPE_NEWEVENT:
			title_id = R.string.attendee;
			break;
		case TYPE_AT:
			title_id = R.string.at_members;
			break;
		}
		tv_title.setText(title_id);
	}

	/**
	 * Home returns the selection like the confirm button. The method reports every item as
	 * handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			translateSelectMembersAndFinish();
			break;
		}
		return true;
	}

	private void translateSelectMembersAndFinish() {
		// The cast holds because str_members_setted is created as an ArrayList and never
		// reassigned.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("membersId",
				(ArrayList<String>) str_members_setted));
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			translateSelectMembersAndFinish();
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Team mode adds the id at once, removes the row, and asks the server to add the user with
		// role 2. httpAddMembersToProject removes the id again if that request fails.
		if (type_from == TYPE_TEAM) {
			Emember member = (Emember) membersInTeamWithoutProject.get(position);
			str_members_setted.add(member.getUid());
			removeMemberFromTeamShow(member);
			adapter_project.notifyDataSetChanged();
			httpAddMembersToProject(projectId, member.getUid(), 2);
		} else {
			
			Member member = mMembersInProject_show.get(position);
			switch (type_from) {
			case MembersActivity.TYPE_TASK_MEMBER:
				// The decision here comes from the row's check state, stored as a Boolean tag on
				// layout_item under tag_ischecked, not from the selection list.
				if ((Boolean) view.findViewById(R.id.layout_item).getTag(
						R.id.tag_ischecked)) {
					str_members_setted.remove(member.getUid());
				} else {
					str_members_setted.add(member.getUid());
				}
				break;
			case MembersActivity.TYPE_TASK_WATCHER:
				if ((Boolean) view.findViewById(R.id.layout_item).getTag(
						R.id.tag_ischecked)) {
					str_members_setted.remove(member.getUid());
				} else {
					str_members_setted.add(member.getUid());
				}
				break;
			case MembersActivity.TYPE_NEWTASK:
			case MembersActivity.TYPE_NEWEVENT:
			case MembersActivity.TYPE_NEWTOPIC:
			case MembersActivity.TYPE_AT:
				// New-item and @ modes decide by membership in the selection list instead of the
				// row tag.
				if (str_members_setted.contains(member.getUid())) {
					str_members_setted.remove(member.getUid());
				} else {
					str_members_setted.add(member.getUid());
				}
				
				break;
			case MembersActivity.TYPE_DOCUMENT:
			case MembersActivity.TYPE_TOPIC:
			case MembersActivity.TYPE_FILE:
				if ((Boolean) view.findViewById(R.id.layout_item).getTag(
						R.id.tag_ischecked)) {
					str_members_setted.remove(member.getUid());
				} else {
					str_members_setted.add(member.getUid());

					JSONArray array_json = new JSONArray();
					array_json.put(member.getUid());
					JSONObject object = new JSONObject();
					JSONObject subject = new JSONObject();
					try {
						subject.put("uids", array_json);
						object.put("data", subject);
					} catch (Exception e) {
					}
				}
				break;
				case MembersActivity.TYPE_EVENT:
					if ((Boolean) view.findViewById(R.id.layout_item).getTag(
							R.id.tag_ischecked)) {
						str_members_setted.remove(member.getUid());
						// Removing a member sends a request with four params. The task in remove
						// mode reads the member id from params[3].
						new Http_attendee_event(1).execute(new String[]{xtype, projectId, xId, member.getUid()});
					} else {
						str_members_setted.add(member.getUid());
						// The uid is passed twice: the add request sends params[3], and the task
						// keeps params[4] as the member id to roll back on failure.
						new Http_attendee_event(0).execute(new String[]{xtype, projectId, xId, member.getUid(), member.getUid()});
					}
				break;
			}
			// Redraws rows so the check marks follow the updated selection.
			adapter.notifyDataSetChanged();
		}
	}

	private void removeMemberFromTeamShow(Emember member) {
		// Drops the clicked entry so the team list no longer shows it. Removal uses equals on the
		// list entries.
		membersInTeamWithoutProject.remove(member);
		for (IEntity i : membersInTeamWithoutProject) {
			if(i instanceof  Emember){
				Emember m = (Emember)i;
				if(m.getRole() == 4){
					
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key returns the current selection and finishes before the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			translateSelectMembersAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adds a user to the project with the given role. Success needs no action, because the caller
	 * has already added the id. On failure the id is taken back out of the selection on the UI
	 * thread and a toast is shown.
	 */
	private void httpAddMembersToProject(final String pid, final String uid,
			final int role) {
		UserManager.getInstance().addUserToProjectByUid(pid, uid, role, new WebApiWithObjectResponse() {
			@Override
			public void onSuccess(Object object) {
			}

			public boolean onFailure(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(str_members_setted.contains(uid)){
							str_members_setted.remove(uid);
						}
						ProjectUtil.showToast(mActivity, getResources().getString(
								R.string.add_member_failed), 0);
					}
				});
				return super.onFailure(error);
			}
		});
	}
	
	/**
	 * Sends one attendee add or remove off the UI thread through ProjectDataContext. onPostExecute
	 * runs on the UI thread and undoes the earlier local change when the result code is not OK.
	 */
	private class Http_attendee_event extends AsyncTask<String, Integer, HbExecuteResult<Void>>{
		int type = 0;//0为add  1为remove
		String memberid;
		public Http_attendee_event(int type){
			this.type = type;
			// Marks both event fragments for refresh as soon as the task is built, so they are
			// marked even when the request later fails.
			EventDayFragment.isRefresh = true;
			EventMonthFragment.isRefresh = true;
		}
		@Override
		protected HbExecuteResult<Void> doInBackground(String... params) {
			HbExecuteResult<Void> result;
			if(type == 0){
				memberid = params[4];
				result = ProjectDataContext.getInstance().add_attendees(params[0], params[1], params[2], params[3]);
			}else{
				memberid = params[3];
				result = ProjectDataContext.getInstance().remove_attendees(params[0], params[1], params[2], params[3]);
			}
			return result;
		}
		@Override
		protected void onPostExecute(HbExecuteResult<Void> result) {
			super.onPostExecute(result);
			// Rolls back only on a non-OK code. Example: unchecking user u removes u and sends a
			// remove; if the server fails, u is added back and the row shows checked again.
			if(!HbResultCode.OK.equals(result.code)){
				if(type == 0 && str_members_setted.contains(memberid)){
					str_members_setted.remove(memberid);
				}else if(type == 1 && !str_members_setted.contains(memberid)){
					str_members_setted.add(memberid);
				}
				adapter.notifyDataSetChanged();
				ProjectUtil.showNetErrorToast(mActivity, result.code, false, "操作成员");
			}
		}
	}
}
