/*
 * Detail screen for one post, page or file of a project, picked by the integer "type" extra. Types
 * 1, 4 and 5 arrive with the item and project and build their list adapter at once, while types 2,
 * 3 and 6 set ids and start loading the project instead. Background tasks load details, send
 * comments and delete items. A lazily built popup menu routes its button clicks back to onClick.
 * Edits made in child screens come back through onActivityResult, which updates the cached item,
 * redraws the list and raises the static shouldRefresh flag of the matching list fragment.
 */
package com.elnonia.ui.uipublic;

import android.support.v7.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;
import com.elnonia.core.base.ApiUrls;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.ScreenInfo;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.Permissions;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.entity.FileItem;
import com.elnonia.data.entity.PageItem;
import com.elnonia.data.entity.PostItem;
import com.elnonia.data.entity.ProjectItem;
import com.elnonia.ui.file.FileDetailAdapter;
import com.elnonia.ui.message.NotificationHelper;
import com.elnonia.ui.page.PageDetailAdapter;
import com.elnonia.ui.post.PostDetailAdapter;
import com.elnonia.ui.project.FilesFragment;
import com.elnonia.ui.project.PagesFragment;
import com.elnonia.ui.project.PostsFragment;

import java.util.ArrayList;

public class PostOrPageorFileDetailsActivity extends BaseActivity {

	/**
	 * Sub-code from the "whichm" extra for type 2; 4, 5 and 6 select posts, pages and files.
	 */
	public int subType;
	Button sendButton;
	ListView listView;

	ProjectItem project;

	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Fresh list made by each loadDetails call and handed to the adapter constructors in onCreate.
	 */
	ArrayList members;
	/**
	 * Set in onCreate only for types 1, 4 and 5; the casts in onActivityResult expect the adapter
	 * class that matches the item kind.
	 */
	BaseAdapter adapter;

	EditText commentInput;

	PostItem post;
 
	PageItem page;
  

	FileItem file;

	private ActionBar actionBar;

	/**
	 * Bitmap passed in the "bitmap" extra for types 5 and 6.
	 */
	public Bitmap fileBitmap;
	String projectId;
	String itemId;
    public LoadingDialog progressDialog;

	/**
	 * Entry kind from the "type" extra (default 1); together with subType and pushType it decides
	 * whether post, page or file is in use.
	 */
	public int type;
	/**
	 * Sub-code from the "type_push" extra for type 3, with the same values as subType.
	 */
	public int pushType;


	/**
	 * One of "posts", "pages" or "files", sent to the detail and comment tasks; stays null for
	 * types 2 and 3 with an unknown sub-code.
	 */
	public String objectType;

	/**
	 * Static flag read only in onStart, and only when type is 5; it is cleared after one refresh.
	 */
	public static boolean sPendingRefresh = false;

	TextView projectLabel;

	private void loadDetails(String itemId, String projectId) {
		// A new list is made before the task starts, so onCreate must build the adapter after this
		// call or the adapter would get the old (or null) list.
		members = new ArrayList();
		// Arguments go as objectType, itemId, projectId, unlike the refresh, fetch and extras
		// tasks, which take projectId before itemId.
		new LoadDetailsTask(this, (byte) 0).execute(objectType, itemId, projectId);
	}

	private void loadProject(String pid) {
		new LoadProjectTask(this, (byte) 0).execute(pid);
	}

	private Handler handler = new DetailsHandler(this);

	/**
	 * 如果menu显示则隐藏，并返回true，否则返回false,代表菜单未显示
	 */
	private boolean dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	final void refreshDetails() {
		new RefreshDetailsTask(this, (byte) 0).execute(projectId, itemId);
	}

	void fetchItem() {
		new FetchItemTask(this, (byte) 0).execute(projectId, itemId);
	}

	void fetchItemExtras() {
		new FetchItemExtrasTask(this, (byte) 0).execute(projectId, itemId);
	}

	// Shows the text of messageId followed by name; confirming closes the screen
	void showErrorDialog(int messageId, String name) {
		String message = getResources().getString(messageId) + name
				+ getResources().getString(2131230815);
		// Not cancelable, so the back key and outside taps cannot close the dialog; only the
		// button, which calls goBack, does.
		new AlertDialog.Builder(context, 2131361826).setCancelable(false)
				.setTitle(2131230817).setMessage(message)
				.setPositiveButton(2131230928, new ErrorDialogGoBackListener(this))
				.create().show();
	}

	// Confirming closes the screen
	void showUnavailableDialog() {
		String message = getResources().getString(2131231009);
		new AlertDialog.Builder(context, 2131361826).setCancelable(false)
				.setTitle(2131230817).setMessage(message)
				.setPositiveButton(2131230928, new UnavailableDialogGoBackListener(this))
				.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Only successful results change anything; super is still called for every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0 :
				// Code 0 returns a new name and desc; post checks match type 1, type 2 with
				// subType 4 or type 3 with pushType 4, and file checks match type 5 or 6 or
				// sub-code 6, so a page result changes neither item.
				if (type == 1 || (type == 2 && subType == 4)
						|| (type == 3 && pushType == 4)) {
					post.name = it.getStringExtra("name");
					post.desc = it.getStringExtra("desc");
					PostsFragment.shouldRefresh = true;
				} else if (type == 5 || (type == 2 && subType == 6)
						|| (type == 3 && pushType == 6) || type == 6) {
					file.name = it.getStringExtra("name");
					file.desc = it.getStringExtra("desc");
					FilesFragment.shouldRefresh = true;
				}
				adapter.notifyDataSetChanged();
				break;
			case 5 :
				// A missing "attchment_count" extra keeps the current count, since the current
				// value is passed as the default.
				post.attachmentCount = it.getIntExtra("attchment_count", post.attachmentCount);
				adapter.notifyDataSetChanged();
				PostsFragment.shouldRefresh = true;
				break;
			case 9 :
				// Members are cleared and refilled in place inside the post, and the adapter's
				// membersChanged flag is raised before the redraw; codes 10 and 12 do the same for
				// page and file.
				post.members.clear();
				post.members.addAll((ArrayList) it.getSerializableExtra("members"));
				((PostDetailAdapter) adapter).membersChanged = true;
				adapter.notifyDataSetChanged();
				PostsFragment.shouldRefresh = true;
				break;
			case 10 :
				page.members.clear();
				page.members.addAll((ArrayList) it.getSerializableExtra("members"));
				((PageDetailAdapter) adapter).membersChanged = true;
				adapter.notifyDataSetChanged();
				PagesFragment.shouldRefresh = true;
				break;
			case 12 :
				file.members.clear();
				file.members.addAll((ArrayList) it.getSerializableExtra("members"));
				((FileDetailAdapter) adapter).membersChanged = true;
				adapter.notifyDataSetChanged();
				FilesFragment.shouldRefresh = true;
				break;
			default :
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, it);
	}

	@Override
	public void onClick(View v) {

		// The upload intent is built for every click but started only by the album and camera
		// branches below; type_from 5 and pid are common to both.
		Intent intent = new Intent(context, UploadActivity.class);
		intent.putExtra("type_from", 5);
		intent.putExtra("pid", projectId);

		switch (v.getId()) {
			// First popup button: for a file it opens an album upload with the file id; for a page
			// or post it deletes the item instead, using the same kind checks as onActivityResult.
			case 2131034267 :
				if (type == 5 || (type == 2 && subType == 6)
						|| (type == 3 && pushType == 6) || type == 6) {
					intent.putExtra("xid", file.id);
					intent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
					startActivity(intent);
				} else if (type == 4 || (type == 2 && subType == 5)
						|| (type == 3 && pushType == 5)) {
					new DeletePageTask(this, (byte) 0).execute(page.projectId,
							"pages", page.id);
				} else if (type == 1 || (type == 2 && subType == 4)
						|| (type == 3 && pushType == 4)) {
					new DeletePostTask(this, (byte) 0).execute(post.projectId,
							"posts", post.id);
				}
				break;
			case 2131034268 :
				// Type code "-1" sends the file to a camera upload; otherwise a previewable file
				// opens PreviewActivity with its id formatted into the preview URL, and any other
				// file does nothing.
				if ("-1".equals(FileUtils.getTypeCode(file.category, file.fileName))) {
					intent.putExtra("xid", file.id);
					intent.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
					startActivity(intent);
				} else if (FileUtils.canPreview(file.fileName)) {
					context.startActivity(new Intent(context,
							PreviewActivity.class).putExtra("url",
							String.format(ApiUrls.FILE_PREVIEW_URL, file.id)));
				} 

				break;
			case 2131034269 :
				FileUtils.download(file, context);
				break;
			case 2131034270 :
				new DeleteFileTask(this, (byte) 0).execute(file.projectId,
						"files", file.id);
				break;

			case R.id.comment_send :
				FlurryAgent.logEvent(AnalyticsEvents.SEND_COMMENT);
				// The comment text is read at click time and sent together with objectType, itemId
				// and projectId.
				new SendCommentTask(this, (byte) 0).execute(objectType, itemId, projectId,
						commentInput.getText().toString());
				break;
			default :
				break;

		}
		// Every click, including unknown ids, closes the popup if it is showing.
		dismissPopup();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		progressDialog = new LoadingDialog(context);
		listView = (ListView) findViewById(R.id.comment_list);
		commentInput = (EditText) findViewById(R.id.comment_input);
		// The watcher reads the sendButton field only when the text changes, so assigning the
		// button a few lines later is enough; empty text hides the button and any text shows it.
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (commentInput.getText().length() == 0) {
					sendButton.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sendButton = (Button) findViewById(R.id.comment_send);
		sendButton.setOnClickListener(this);

		Intent intent = getIntent();
		// A missing "type" falls back to 1, which expects "post" and "project" extras.
		type = intent.getIntExtra("type", 1);


		actionBar = setupActionBar(R.string.post_detail_title);
		// Project name label shown as a left-aligned custom view in the action bar; it is filled
		// here as "(name)" for types 1, 4 and 5.
		View projectLabelContainer = LayoutInflater.from(context).inflate(R.layout.project_label, null);
		projectLabel = (TextView) projectLabelContainer.findViewById(R.id.project_name);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.LEFT;
		actionBar.setCustomView(projectLabelContainer, lp);
		// With DISPLAY_SHOW_CUSTOM as the mask only that bit changes: the custom view is turned on
		// and the other listed flags are ignored.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

		switch (type) {
			case 1 : {
				objectType = "posts";
				post = (PostItem) intent.getSerializableExtra("post");
				project = (ProjectItem) intent.getSerializableExtra("project");
				projectId = post.projectId;
				itemId = post.id;
				// loadDetails runs before the adapter is built so the adapter receives the fresh
				// members list.
				loadDetails(itemId, projectId);
				adapter = new PostDetailAdapter((BaseActivity) context,
						members, post, project);
				listView.setAdapter(adapter);
				projectLabel.setText("(" + project.name + ")");
			}
				break;
			case 2 : {
				// only ids are given; the project is loaded first
				projectId = intent.getStringExtra("projectId");
				// Unknown sub-codes, including the default -1, leave objectType and itemId null.
				subType = intent.getIntExtra("whichm", -1);
				if (subType == 5) {
					objectType = "pages";
					itemId = intent.getStringExtra("pageId");
				} else if (subType == 4) {
					objectType = "posts";
					itemId = intent.getStringExtra("postId");
				} else if (subType == 6) {
					objectType = "files";
					itemId = intent.getStringExtra("fileId");
				}
				loadProject(projectId);
			}
				break;
			case 3 : {
				projectId = intent.getStringExtra("projectId");
				this.pushType = intent.getIntExtra("type_push", -1);
				// The notification named by "nid" is marked read as soon as the screen opens.
				new NotificationHelper()
						.markAsRead(intent.getStringExtra("nid"));

				if (pushType == 5) {
					objectType = "pages";
					itemId = intent.getStringExtra("pageId");
				} else if (pushType == 4) {
					objectType = "posts";
					itemId = intent.getStringExtra("postId");
				} else if (pushType == 6) {
					objectType = "files";
					itemId = intent.getStringExtra("fileId");
				}
				loadProject(projectId);
			}
				break;
			case 4 : {
				objectType = "pages";
				page = (PageItem) intent.getSerializableExtra("page");
				project = (ProjectItem) intent.getSerializableExtra("project");
				projectId = page.projectId;
				itemId = page.id;

				loadDetails(itemId, projectId);
				adapter = new PageDetailAdapter((BaseActivity) context,
						members, page, project);
				listView.setAdapter(adapter);
				projectLabel.setText("(" + project.name + ")");
			}
				break;
			case 5 : {
				objectType = "files";
				file = (FileItem) intent.getSerializableExtra("file");
				project = (ProjectItem) intent.getSerializableExtra("project");
				fileBitmap = intent.getParcelableExtra("bitmap");

				projectId = file.projectId;
				itemId = file.id;

				loadDetails(itemId, projectId);
				adapter = new FileDetailAdapter((BaseActivity) context,
						members, file, project);
				listView.setAdapter(adapter);
				projectLabel.setText("(" + project.name + ")");
			}
				break;
			// Type 6 carries a file but no project, so the project is loaded by id as for types 2
			// and 3; the adapter and label are not set here.
			case 6 : {
				objectType = "files";
				file = (FileItem) intent.getSerializableExtra("file");
				fileBitmap = intent.getParcelableExtra("bitmap");

				projectId = file.projectId;
				itemId = file.id;
				loadProject(projectId);
			}
			break;
			default :
			break;
		}
		
		// Title defaults to the post title; for example type 3 with objectType "files" picks the
		// file title, while type 2 with an unknown sub-code keeps the post title.
		int titleId = R.string.post_detail_title;
		if (type == 1
				|| ((type == 2 || type == 3) && "posts".equals(objectType))) {
			titleId = R.string.post_detail_title;
			
		} else if (type == 4
				|| ((type == 2 || type == 3) && "pages".equals(objectType))) {
			titleId = R.string.page_detail_title;
			
		} else if (type == 5
				|| ((type == 2 || type == 3) && "files".equals(objectType))) {
			titleId = R.string.file_detail_title;
			
		} else if (type == 6)
			titleId = R.string.file_detail_title;
		
		actionBar.setTitle(titleId);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_comment, menu);
		return super.onCreateOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_details :
									
				// File kinds get the four-button layout and all others the one-button layout;
				// either popup is built once and reused, so its button visibility is fixed when it
				// first opens.
				if (type == 5
						|| (type == 2 && subType == 6)
						|| (type == 3 && pushType == 6)
						|| type == 6) {
					if (popupWindow == null) {
						popupView = getLayoutInflater().inflate(R.layout.post_menu_layout3, null);
						Button b1 = (Button) popupView.findViewById(2131034267);
						b1.setOnClickListener(this);
						b1.setText(2131231000);

						Button b2 = (Button) popupView.findViewById(2131034268);
						b2.setOnClickListener(this);
						b2.setText(2131231001);

						Button b3 = (Button) popupView.findViewById(2131034269);
						b3.setOnClickListener(this);
						b3.setText(2131231002);

						Button b4 = (Button) popupView.findViewById(2131034270);
						b4.setText(2131230784);
						b4.setOnClickListener(this);

						// Type code "-1" shows both first buttons and the views 2131034293 and
						// 2131034294; a previewable file shows only the relabelled second button
						// with one of those views; any other file hides both.
						if ("-1".equals(FileUtils.getTypeCode(file.category, file.fileName))) {
							b2.setVisibility(View.VISIBLE);
							b1.setVisibility(View.VISIBLE);
							popupView.findViewById(2131034293).setVisibility(View.VISIBLE);
							popupView.findViewById(2131034294).setVisibility(View.VISIBLE);
						}
						else if (FileUtils.canPreview(file.fileName)) {
							b2.setVisibility(View.VISIBLE);
							b2.setText(2131231027);
							b1.setVisibility(View.GONE);
							popupView.findViewById(2131034294).setVisibility(View.VISIBLE);
							popupView.findViewById(2131034293).setVisibility(View.GONE);
						} else {
							b2.setVisibility(View.GONE);
							b1.setVisibility(View.GONE);
							popupView.findViewById(2131034293).setVisibility(View.GONE);
							popupView.findViewById(2131034294).setVisibility(View.GONE);
						}

						// A known project whose permissions lack the EDIT bit (the AND gives 0)
						// hides the first two buttons and both views whatever the file kind; with
						// no project yet the check is skipped.
						if(project != null && (Permissions.EDIT & project.permissions) <= 0) {
							b2.setVisibility(View.GONE);
							b1.setVisibility(View.GONE);
							popupView.findViewById(2131034293).setVisibility(View.GONE);
							popupView.findViewById(2131034294).setVisibility(View.GONE);
						}
						
						// Half the screen width, e.g. 540 pixels on a 1080-wide screen; it is
						// focusable and outside-touchable with a transparent background, so a tap
						// outside closes it.
						popupWindow = new PopupWindow(popupView, ScreenInfo.screenWidth /2, LayoutParams.WRAP_CONTENT);
						popupWindow.setFocusable(true);
						popupWindow.setOutsideTouchable(true);
						popupWindow.setAnimationStyle(R.style.PopupWindowAnimationFromTop);
						popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
					}
				} else if(popupWindow == null) {
					popupView = getLayoutInflater().inflate(R.layout.post_menu_layout2, null);
					
					Button b1 = (Button) popupView.findViewById(2131034267);
					b1.setOnClickListener(this);
					b1.setText(2131230784);

					
					popupWindow = new PopupWindow(popupView, ScreenInfo.screenWidth /2, LayoutParams.WRAP_CONTENT);
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setAnimationStyle(R.style.PopupWindowAnimationFromTop);
					popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));					
				}
					
				
				// Anchored at the top right just below the status bar and action bar, e.g. 75 +
				// 168 = 243 pixels down.
				popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.TOP
						| Gravity.RIGHT, 0, ScreenInfo.statusBarHeight + actionBar.getHeight());

				break;
			case android.R.id.home:
				// Last case, so the missing break has no effect; the method returns true for every
				// item.
				goBack();
		}
		return true;
	}

	@Override
	protected void onPause() {
		// The popup is closed before pausing so it does not stay on screen while the activity is
		// in the background.
		dismissPopup();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
		// Only type 5 reacts to the static flag; resetting it makes the refresh happen once each
		// time the flag is raised.
		if(type == 5 && sPendingRefresh){
			refreshDetails();
			FilesFragment.shouldRefresh = true;
			sPendingRefresh = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by touches that no view consumed, so taps on empty space close the popup.
		dismissPopup();
		return super.onTouchEvent(event);
	}

	/**
	 * Static nested class holding only the explicit activity reference;
	 * UnavailableDialogGoBackListener below does the same for its own dialog.
	 */
	static final class ErrorDialogGoBackListener implements DialogInterface.OnClickListener {
		final PostOrPageorFileDetailsActivity activity;
	
		ErrorDialogGoBackListener(PostOrPageorFileDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialogInterface, int i) {
			activity.goBack();
		}
	}

	static final class UnavailableDialogGoBackListener implements DialogInterface.OnClickListener {
		final PostOrPageorFileDetailsActivity activity;
	
		UnavailableDialogGoBackListener(PostOrPageorFileDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialogInterface, int i) {
			activity.goBack();
		}
	}
}
