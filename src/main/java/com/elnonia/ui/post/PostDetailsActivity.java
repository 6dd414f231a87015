/*
 * Shows one post and its comments in a single list. The adapter gets the project and the post, and
 * items holds the comments; list position p maps to items[p-1], and position 0 is not a comment.
 * The intent's "type" chooses how data arrives. Type 1 carries post and project objects. Type 2
 * carries ids and loads the post. Type 3 first handles a notification id and then loads the same
 * way as type 2. Comments load separately using the stored ids. Delete and upload come in through
 * the two action providers calling handleMenuAction. The project's permission bits decide whether
 * those actions and the reply bar are shown. Another screen can set the static needsRefresh to
 * make the next onStart reload the post.
 */
package com.elnonia.ui.post;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ProjectPermissions;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.entity.Comment;
import com.elnonia.data.entity.Member;
import com.elnonia.data.entity.Post;
import com.elnonia.data.entity.Project;
import com.elnonia.ui.message.NotificationHandler;
import com.elnonia.ui.project.PostsFragment;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.UploadActivity;

import java.util.ArrayList;

public class PostDetailsActivity extends BaseActivity implements
		OnItemClickListener {

	ListView commentList;

	EditText commentInput;

	Post post;

	ImageButton sendButton;

	PostAdapter adapter;

	ArrayList items;

	Project project;

	public LoadingDialog loadingDialog;

	public int sourceType;

	private Menu menu;

	/**
	 * Set once a load by id has supplied the real project, so that onCreateOptionsMenu knows the
	 * permissions are usable.
	 */
	private boolean projectLoaded = false;

	/**
	 * Static, so it outlives this instance; onStart reloads the post when it is set and then
	 * clears it.
	 */
	public static boolean needsRefresh = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_details);

		// Created before the TextWatcher is attached, because typing "@" clears and passes this
		// list.
		mentionMembers = new ArrayList();

		loadingDialog = new LoadingDialog(aContext);
		FlurryAgent.logEvent(AnalyticsEvents.VIEW_POST);
		commentList = (ListView) findViewById(R.id.comment_list);
		commentList.setOnItemClickListener(this);
		commentInput = (EditText) findViewById(R.id.comment_input);

		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@SuppressWarnings("static-access")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is shown only while the input holds text.
				if (commentInput.getText().length() == 0) {
					sendButton.setVisibility(Button.GONE);
				} else {
					sendButton.setVisibility(Button.VISIBLE);
				}
				// before == 0 means characters were inserted, not removed, and the check looks at
				// the end of the whole text, not at the caret. Typing "hi @" opens the picker;
				// deleting the x from "hi @x" also leaves "hi @", but with before == 1, so it does
				// not.
				if (s.toString().endsWith("@") && before == 0) {
					mentionMembers.clear();
					Intent intent = new Intent(
							aContext,
							com.elnonia.ui.uipublic.MembersActivity.class);
					intent.putExtra("type", MembersActivity.TYPE_AT);
					intent.putExtra("project", project);
					intent.putExtra("members", mentionMembers);
					// Request code 24 is the one onActivityResult handles by inserting the picked
					// names.
					startActivityForResult(intent, 24);

				}
			}
		});
		sendButton = (ImageButton) findViewById(R.id.ib_submit_comment);
		sendButton.setOnClickListener(this);
		
		replyBar = (RelativeLayout) findViewById(R.id.reply_layout);

		items = new ArrayList();

		// Empty objects keep post and project non-null until the intent or a load task replaces
		// them.
		post = new Post();

		project = new Project();

		adapter = new PostAdapter(this, items);
		commentList.setAdapter(adapter);
		setActionBarTitle("");

		Intent intent = getIntent();
		// Defaults to type 1 when the extra is missing.
		sourceType = intent.getIntExtra("type", 1);

		switch (sourceType) {
		case 1:
			post = (Post) intent.getSerializableExtra("post");
			project = (Project) intent.getSerializableExtra("project");
			// The ids are stored in fields because loading and sending comments use them for every
			// source type.
			projectId = post.projectId;
			postId = post.id;
			adapter.setData(project, post);
			adapter.notifyDataSetChanged();
			// The post from the intent is shown at once, then reloaded in the background to get a
			// fresh copy.
			new LoadPostTask().execute(post.projectId, post.id);
			break;
		case 3:
			// This case has no break: after handling the notification id it falls into case 2 and
			// loads the post by id.
			NotificationHandler notificationHandler = new NotificationHandler();
			notificationHandler.handleNotification(intent.getStringExtra("nid"));
		case 2:
			projectId = intent.getStringExtra("projectId");
			postId = intent.getStringExtra("postId");
			new LoadPostFromNotificationTask()
					.execute(postId);
			break;
		}

		// Runs alongside the post load with "posts" and the ids set above; the parameter order is
		// list name, post id, project id.
		new LoadCommentsTask()
				.execute(entityType, postId, projectId);

	}

	String projectId;
	String postId;
	/**
	 * List name passed as the first parameter to the comment tasks.
	 */
	public String entityType = "posts";

	// Shows a dialog that can only be confirmed and then leaves this screen
	private void showExitDialog(String name) {
		// The name is placed between two resource strings to build the message.
		String message = getResources().getString(2131296354) + name
				+ getResources().getString(2131296357);
		new AlertDialog.Builder(aContext, 2131427377).setCancelable(false)
				.setTitle(2131296359).setMessage(message)
				.setPositiveButton(2131296471, new ExitDialogGoBackListener(this))
				.create().show();
	}

	// Shows a dialog that can only be confirmed and then leaves this screen
	private void showExitNoticeDialog() {
		String message = getResources().getString(2131296555);
		new AlertDialog.Builder(aContext, 2131427377).setCancelable(false)
				.setTitle(2131296359).setMessage(message)
				.setPositiveButton(2131296471, new ExitNoticeDialogGoBackListener(this))
				.create().show();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_post_details, menu);
		// Casts the providers declared in the menu resource and gives them this activity, which
		// their clicks need before they can reach handleMenuAction.
		MoreActionProvider moreActionProvider = (MoreActionProvider) MenuItemCompat.getActionProvider(menu
				.findItem(R.id.menu_post_more_actions));
		moreActionProvider.setActivity(this);
		UploadAttachmentActionProvider uploadProvider = (UploadAttachmentActionProvider) MenuItemCompat.getActionProvider(menu
				.findItem(R.id.menu_upload_attachment));
		uploadProvider.setActivity(this);
		// Visibility is updated here only once the real project is known: type 1 always, types 2
		// and 3 after their load task has set it.
		if (sourceType == 1 || projectLoaded) {
			updateMenuVisibility();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the post actions and the reply bar according to the project's permissions.
	 */
	final void updateMenuVisibility() {
		// permission is a bit mask; when the edit bit is set, both the more-actions and upload
		// items appear, otherwise both are hidden.
		if (project != null
				&& (project.permission & ProjectPermissions.PERMISSION_EDIT) > 0) {
			menu.findItem(R.id.menu_post_more_actions).setVisible(true);
			menu.findItem(R.id.menu_upload_attachment).setVisible(true);
		} else {
			menu.findItem(R.id.menu_post_more_actions).setVisible(false);
			menu.findItem(R.id.menu_upload_attachment).setVisible(false);
		}
		
		// The reply bar is hidden only when the project is known and lacks the comment bit; a null
		// project leaves it visible. INVISIBLE keeps its layout space.
		if(project != null &&(project.permission & ProjectPermissions.PERMISSION_COMMENT) <= 0) {
			replyBar.setVisibility(View.INVISIBLE);
		}else {
			replyBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (needsRefresh) {
			// The reload starts before the flag is cleared, and the flag is cleared only here.
			refresh();
			needsRefresh = false;
		}
	}

	public final void refresh() {
		new LoadPostTask().execute(post.projectId, post.id);
	}

	public final void handleMenuAction(int itemId) {
		switch (itemId) {
		case R.id.post_details_delete_post:
			FlurryAgent.logEvent(AnalyticsEvents.DELETE_POST);
			// Parameter order is project id, list name, post id, as DeletePostTask expects.
			new DeletePostTask().execute(post.projectId, "posts", post.id);
			break;
		case R.id.post_attachment_upload_from_phone:
		case R.id.post_attachment_upload_from_computer:
			Intent uploadIntent = new Intent(aContext,
					com.elnonia.ui.uipublic.UploadActivity.class);
			uploadIntent.putExtra("type_from", 1);
			uploadIntent.putExtra("pid", post.projectId);
			uploadIntent.putExtra("xid", post.id);
			FlurryAgent.logEvent(AnalyticsEvents.UPLOAD_ATTACHMENT);
			// The value for "type_to" depends on which of the two upload submenu items was
			// clicked.
			if (itemId == R.id.post_attachment_upload_from_phone) {
				uploadIntent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
			} else {
				uploadIntent.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
			}
			startActivity(uploadIntent);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				
			// 讨论内容编辑返回
			case 0:
				// Request 0 returns an edited name and description; they are applied to the local
				// post, and the posts list is marked for refresh.
				post.name = data.getStringExtra("name");
				post.description = data.getStringExtra("desc");
				PostsFragment.shouldRefresh = true;
				adapter.notifyDataSetChanged();
				break;
				
			case 9:
				// The watcher list is replaced in place. watchersChanged tells the adapter the
				// watchers differ from what it last drew.
				post.watchers.clear();
				post.watchers.addAll((ArrayList<Member>) data
						.getSerializableExtra("members"));
				adapter.watchersChanged = true;
				adapter.notifyDataSetChanged();
				PostsFragment.shouldRefresh = true;
				break;
			// 选择@成员
			case 24:
				mentionMembers.clear();
				mentionMembers.addAll((ArrayList<Member>) data
						.getSerializableExtra("members"));
				// Picked names are appended after the current text, each followed by " @", and the
				// final "@" is then removed. For example, "hi @" with picks A and B becomes "hi @A
				// @B @", then "hi @A @B ". An empty pick leaves the text unchanged.
				StringBuffer buffer = new StringBuffer();
				buffer.append(commentInput.getText().toString());
				for (Object object : mentionMembers) {
					Member member = (Member) object;
					buffer.append(member.displayName);
					buffer.append(" ");
					buffer.append("@");
				}
				if (mentionMembers.size() != 0) {
					buffer.deleteCharAt(buffer.length() - 1);
				}
				commentInput.setText(buffer);
				// Puts the caret after the inserted names so typing continues from there.
				commentInput.setSelection(buffer.length());
				break;
			}
		}

		// super runs after the local handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		}
		// Returns true for every item, so no selection reaches further handlers.
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_submit_comment:
			FlurryAgent.logEvent(AnalyticsEvents.SEND_COMMENT);
			StringBuffer buffer = new StringBuffer(commentInput.getText()
					.toString());
			// The tag holds the comment being replied to, set in onItemClick. It is cleared now so
			// it affects this send only.
			Comment comment = (Comment) commentInput.getTag();
			commentInput.setTag(null);
			// The quote is added only if the text still contains the reply prefix. It quotes at
			// most 40 characters: a 50-character comment gives its first 40 followed by "...".
			if (comment != null
					&& buffer.toString().contains(
							getResources().getText(R.string.comment_to))) {
				buffer.append("\n >");
				if (comment.content.length() > 40) {
					buffer.append(comment.content.subSequence(0, 40));
					buffer.append("...");
				} else {
					buffer.append(comment.content);
				}
			}
			// Parameter order is list name, post id, project id, text.
			new SendCommentTask().execute(entityType,
					postId, projectId, buffer.toString());
			break;
		}

	}

	public class LoadPostFromNotificationTask extends AsyncTask {
		Post p;

		@Override
		protected Object doInBackground(Object... params) {
			Boolean flag = true;
			Worker worker = Worker.getInstance();
			try {
				p = worker.getPost((String) params[0]);
			} catch (Exception e) {
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Object object) {
			Boolean flag = (Boolean) object;
			if (flag) {
				// A post with no projects is treated as deleted: a toast is shown and the empty
				// post stays.
				if (p.projects.size() != 0) {
					post = p;
					// The first project becomes the screen's project. If the menu already exists
					// it is updated now; otherwise projectLoaded lets onCreateOptionsMenu do it.
					project = (Project) post.projects.get(0);
					projectLoaded = true;
					if (menu != null) {
						updateMenuVisibility();
					}
					setActionBarTitle(post.name);
					adapter.setData(project, post);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(PostDetailsActivity.this.aContext,
							R.string.task_been_deleted,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						PostDetailsActivity.this.aContext,
						R.string.cannot_fetch_post,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0 is not a comment, so taps on it are ignored.
		if (position == 0) {
			return;
		}
		// Only comments of type 1 start a reply.
		if (((Comment) items.get(position - 1)).type == 1) {
			StringBuffer buffer = new StringBuffer(
					getResources().getString(R.string.comment_to)).append(
					((Comment) items.get(position - 1)).creator.displayName).append(" :");
			commentInput.setText(buffer);
			commentInput.requestFocus();
			commentInput.setSelection(commentInput.getEditableText().toString()
					.length());
			// The tag marks the comment being replied to; onClick reads it to append the quote and
			// then clears it.
			commentInput.setTag(items.get(position - 1));
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(commentInput, 1);
		}
	}

	ArrayList mentionMembers;
	
	private RelativeLayout replyBar;

	// Group E: the screen's loader tasks, over the Worker's calls to the core.

	/** Reloads the post (params: project id, post id); its project stays. */
	public class LoadPostTask extends AsyncTask {
		Post p;

		@Override
		protected Object doInBackground(Object... params) {
			try {
				p = Worker.getInstance().loadPost((String) params[0], (String) params[1]);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object object) {
			if ((Boolean) object) {
				// The freshly loaded post keeps the projects of the one it replaces; the project
				// field is not changed.
				p.projects = post.projects;
				post = p;
				setActionBarTitle(post.name);
				adapter.setData(project, post);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(aContext, R.string.cannot_fetch_post, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Loads the comments (params: list name, post id, project id) into items. */
	public class LoadCommentsTask extends DetailTasks.LoadComments {

		@Override
		protected void onPostExecute(ArrayList comments) {
			// A null result leaves the current comments in place and shows no message.
			if (comments != null) {
				items.clear();
				items.addAll(comments);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** Sends a comment (params: list name, post id, project id, text) and shows it. */
	public class SendCommentTask extends DetailTasks.SendComment {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Comment comment) {
			loadingDialog.dismiss();
			if (comment != null) {
				// The input is cleared only on success, so after a failure the text is still there
				// to send again.
				commentInput.setText("");
				// The new comment is appended to the end without reloading the list.
				items.add(comment);
				adapter.notifyDataSetChanged();
				PostsFragment.shouldRefresh = true;
			} else {
				Toast.makeText(aContext, R.string.send_comment_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Deletes the post (params: project id, list name, post id) and leaves the screen. */
	public class DeletePostTask extends DetailTasks.Delete {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			loadingDialog.dismiss();
			if (ok) {
				PostsFragment.shouldRefresh = true;
				// After a delete the screen is left through goBack, and the posts list is marked
				// for refresh.
				goBack();
			} else {
				Toast.makeText(aContext, R.string.delete_post_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Static nested class that holds an explicit activity reference; its only button leaves the
	 * screen.
	 */
	static final class ExitDialogGoBackListener implements android.content.DialogInterface.OnClickListener {

		final PostDetailsActivity activity;
	
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			activity.goBack();
		
		}
		ExitDialogGoBackListener( final PostDetailsActivity activity) {
			super();
			this.activity = activity;
		}
	}

	/**
	 * Same behaviour as ExitDialogGoBackListener, used by the notice dialog.
	 */
	static final class ExitNoticeDialogGoBackListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			activity.goBack();
		}
		ExitNoticeDialogGoBackListener( PostDetailsActivity activity) {
			super();
			this.activity = activity;
		}
		final PostDetailsActivity activity;
	}
}
