/*
 * Shows a page's comments and lets the user post new ones. The intent's "type" picks the start
 * path: types 0 and 1 receive ids and load the project (type 1 also marks a notification as read).
 * Type 2 receives the page and project objects, starts loading comments and sets the adapter.
 * Typing "@" opens MembersActivity for request 24, and the chosen names are written back into the
 * input. Tapping a comment of type 1 prefills a reply and stores that comment as the input's tag,
 * and sending quotes it. The project's permission bits decide whether the delete menu and the
 * comment bar are shown.
 */
package com.elnonia.ui.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ProjectPermissions;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.entity.Comment;
import com.elnonia.data.entity.Member;
import com.elnonia.data.entity.Page;
import com.elnonia.data.entity.Project;
import com.elnonia.ui.message.NotificationHandler;
import com.elnonia.ui.project.PagesFragment;
import com.elnonia.ui.uipublic.MembersActivity;

import java.util.ArrayList;

public class PageDetailsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	BaseAdapter adapter;

	ArrayList comments;

	ImageButton sendButton;

	EditText commentInput;

	ListView listView;

	Project project;

	ArrayList members;

	Page page;

	public int pageType;

	String pageId;

	/**
	 * Passed as the first argument to the comment load and send tasks.
	 */
	public String listKey = "pages";

	String projectId;

	private RelativeLayout bottomBar;

	public LoadingDialog loadingDialog;

	private Menu optionsMenu;

	void showExitDialog(String text) {
		// Builds the message as one string resource, then text, then a second string resource.
		String message = new StringBuilder(String.valueOf(getResources()
				.getString(2131296355))).append(text)
				.append(getResources().getString(2131296357)).toString();
		// The dialog is not cancelable, so its positive button, which calls goBack, is the only
		// way to close it.
		new AlertDialog.Builder(context, 2131427377).setCancelable(false)
				.setTitle(2131296359).setMessage(message)
				.setPositiveButton(2131296471, new ExitDialogGoBackListener(this))
				.create().show();
	}

	private void loadComments(String id, String pId) {
		// The list is replaced before the task starts. In the type 2 path the adapter is built
		// after this call so that it receives this new list.
		comments = new ArrayList();
		new LoadCommentsTask(this, (byte) 0).execute(new String[] { listKey, id, pId });
	}

	void loadPage() {
		new LoadPageTask(this, (byte) 0).execute(new String[] { projectId, pageId });
	}

	private void loadProject(String id) {
		new LoadProjectTask(this, (byte) 0).execute(new String[] { id });
	}

	final void updateMenuVisibility() {
		// The more item is visible only when a project is loaded and its MANAGE_PAGE bit is set.
		// optionsMenu must already exist when this runs.
		if (project != null
				&& (project.permissions & ProjectPermissions.MANAGE_PAGE) > 0) {
			optionsMenu.findItem(R.id.more).setVisible(true);
		} else
			optionsMenu.findItem(R.id.more).setVisible(false);

		// The bar is hidden only for a loaded project whose COMMENT bit is clear. A null project
		// leaves it visible.
		if (project != null
				&& (project.permissions & ProjectPermissions.COMMENT) <= 0) {
			bottomBar.setVisibility(View.INVISIBLE);
		} else
			bottomBar.setVisibility(View.VISIBLE);
	}

	void showExitDialog() {
		String message = getResources().getString(2131296555);
		new AlertDialog.Builder(context, 2131427377).setCancelable(false)
				.setTitle(2131296359).setMessage(message)
				.setPositiveButton(2131296471, new ExitNoticeDialogGoBackListener(this))
				.create().show();
	}

	private void selectMembers() {
		Intent intent = new Intent(context, MembersActivity.class);
		intent.putExtra("type", MembersActivity.TYPE_AT);
		intent.putExtra("project", project);
		intent.putExtra("members", members);
		// Request code 24 is matched in onActivityResult, which appends the chosen names.
		startActivityForResult(intent, 24);
	}

	public final void handleMenuItem(int action) {
		switch (action) {
		case R.id.delete_page:
			FlurryAgent.logEvent(AnalyticsEvents.PAGE_DELETE);
			// Needs page to be non-null. The arguments are project id, list key and page id, in
			// that order.
			new DeletePageTask(this, (byte) 0).execute(new String[] { page.projectId, "pages", page.id });
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than -1 skip both cases and go straight to the superclass.
		if (resultCode == -1) {
			switch (requestCode) {
			case 10:
				// The page's member list is replaced in place, and the adapter is flagged so that
				// it redraws members.
				page.members.clear();
				page.members.addAll((ArrayList) data
						.getSerializableExtra("members"));
				((CommentsAdapter) adapter).membersChanged = true;
				adapter.notifyDataSetChanged();

				PagesFragment.shouldRefresh = true;
				break;

			case 24:
				members.clear();
				members.addAll((ArrayList) data
						.getSerializableExtra("members"));
				StringBuffer message = new StringBuffer();
				message.append(commentInput.getText().toString());
				// Each name is followed by " @". For example, "Hi @" with Ann and Bo gives "Hi
				// @Ann @Bo @", and the trailing "@" is then dropped, leaving "Hi @Ann @Bo ".
				for (Object m : members) {
					Member each = (Member) m;
					message.append(each.name);
					message.append(" ");
					message.append("@");
				}
				if (members.size() != 0)
					message.deleteCharAt(message.length() - 1);
				commentInput.setText(message);
				// The cursor moves to the end, after the appended names.
				commentInput.setSelection(message.length());
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.send_comment:
			FlurryAgent.logEvent(AnalyticsEvents.PAGE_COMMENT_SEND);
			
			StringBuffer message = new StringBuffer(commentInput.getText().toString());
			// The tag, set by onItemClick, is read once and cleared, so a later send does not
			// quote the same comment again.
			Comment comment = (Comment) commentInput.getTag();  
			commentInput.setTag(null);
			// Quotes the comment only while the text still contains the reply string. Content over
			// 40 characters is cut: a 50-character comment becomes its first 40 plus "...", while
			// exactly 40 are kept whole.
			if(comment!=null && message.toString().contains(getResources().getText(R.string.reply))){
				message.append("\n >");
				if(comment.content.length() > 40){
					message.append(comment.content.subSequence(0, 40));
					message.append("...");
				}
				else
					message.append(comment.content);
			}
			
		
			// The arguments are list key, page id, project id and message, in that order.
			new SendCommentTask(this, (byte) 0).execute(new String[] { listKey, pageId,
					projectId, message.toString() });
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {

		super.onCreate(paramBundle);

		setContentView(R.layout.comment);

		// Created before the text watcher can call members.clear().
		members = new ArrayList();
		
		FlurryAgent.logEvent(AnalyticsEvents.PAGE_DETAILS_VIEW);

		loadingDialog = new LoadingDialog(context);

		listView = (ListView) findViewById(R.id.list_comment);
		listView.setOnItemClickListener(this);

		commentInput = (EditText) findViewById(R.id.edit_comment);

		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int start,
					int before, int count) {
				if (commentInput.getText().length() == 0) {
					sendButton.setVisibility(8);
				} else {
					sendButton.setVisibility(0);
				}
				
				// The picker opens only when the text ends with "@" and nothing was replaced.
				// Deleting back to a trailing "@" has before > 0 and does not reopen it.
				if (arg0.toString().endsWith("@") && before == 0) {
					members.clear();
					selectMembers();
				}

			}
		});
		
		
		sendButton = (ImageButton) findViewById(R.id.send_comment);
		sendButton.setOnClickListener(this);

		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

		Intent intent = getIntent();
		// Defaults to 2, the page-viewer path, when no type is given.
		this.pageType = intent.getIntExtra("type", 2);

		initActionBar("");

		switch (pageType) {
		case 0:
			this.projectId = intent.getStringExtra("projectId");
			this.pageId = intent.getStringExtra("pageId");
			loadProject(projectId);
			break;
		case 1:
			this.projectId = intent.getStringExtra("projectId");
			NotificationHandler handler = new NotificationHandler();
			// Type 1 also marks the notification whose id is in "nid" as read.
			handler.markAsRead(intent.getStringExtra("nid"));
			this.pageId = intent.getStringExtra("pageId");
			loadProject(projectId);
			break;

		case 2: // page viewer
			this.listKey = "pages";
			// The type 2 path requires a non-null "page" extra, since its ids are read from it
			// right away.
			this.page = (Page) intent.getSerializableExtra("page");
			this.project = (Project) intent.getSerializableExtra("project");
			this.projectId = this.page.projectId;
			this.pageId = this.page.id;

			loadComments(pageId, projectId);
			this.adapter = new CommentsAdapter(this, this.comments,
					this.page, this.project);

			this.listView.setAdapter(this.adapter);
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		this.optionsMenu = paramMenu;
		getMenuInflater().inflate(R.menu.comment, paramMenu);
		// The provider gets this activity so that its delete item reaches handleMenuItem.
		MoreActionProvider provider = ((MoreActionProvider) MenuItemCompat.getActionProvider(paramMenu
				.findItem(R.id.more)));

		provider.setActivity(this);

		// Type 2 got project from the intent in onCreate; types 0 and 1 once it has loaded.
		if (project != null)
			updateMenuVisibility();

		return super.onCreateOptionsMenu(paramMenu);
	}

	@Override
	public void onItemClick(AdapterView paramAdapterView, View paramView,
			int paramInt, long paramLong) {

		// Position 0 is skipped, and comments are indexed one below the list position.
		if (paramInt != 0) {
			Comment comment = (Comment) comments.get(paramInt - 1);
			if (comment.type == 1) {
				// Builds the reply string, then the author's name, then " :". The cursor goes to
				// the end and the comment is kept as the input's tag for onClick.
				StringBuffer replyUser = new StringBuffer(getResources()
						.getString(R.string.reply))
						.append(((Comment) comments.get(paramInt - 1))
								.author.name).append(" :");
				commentInput.setText(replyUser);
				commentInput.requestFocus();
				commentInput.setSelection(commentInput.getEditableText()
						.toString().length());
				commentInput.setTag(comments.get(paramInt - 1));
				 ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
			}

		}
	}

	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		switch (paramMenuItem.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		}
		// Every item, not only home, is reported as handled.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	static final class ExitDialogGoBackListener implements
			android.content.DialogInterface.OnClickListener {
		final PageDetailsActivity activity;

		ExitDialogGoBackListener(PageDetailsActivity pagedetailsactivity) {
			activity = pagedetailsactivity;
		}

		public final void onClick(DialogInterface dialoginterface, int i) {
			activity.goBack();
		}
	}

	static final class ExitNoticeDialogGoBackListener implements
			android.content.DialogInterface.OnClickListener {
		final PageDetailsActivity activity;

		ExitNoticeDialogGoBackListener(PageDetailsActivity pagedetailsactivity) {
			activity = pagedetailsactivity;
		}

		public final void onClick(DialogInterface dialoginterface, int i) {
			activity.goBack();

		}
	}
}
