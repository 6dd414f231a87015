/*
 * Provides the screen for writing a new post in a project. The watcher list starts with the
 * current user, and the member picker can replace it. On send, the name, content and watcher uids
 * are packed into JSON as {"data":{"watchers":[...],"name":...,"content":...}} and passed with the
 * project id to CreatePostTask. That task calls Worker.createPost off the main thread. On success
 * it marks the posts list for refresh and closes the screen; on failure it shows a toast and the
 * screen stays open. Both the back key and the left title-bar button go through cancel().
 */
package com.elnonia.ui.post;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.AppContext;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ImageUtils;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.LoadingDialog;
import com.elnonia.data.entity.Member;
import com.elnonia.data.entity.Project;
import com.elnonia.data.entity.UserProfile;
import com.elnonia.ui.project.PostsFragment;
import com.elnonia.ui.uipublic.MembersActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPostActivity extends BaseActivity {
	LoadingDialog loadingDialog;
	private ArrayList members;
	ImageButton cancelButton;
	ImageButton sendButton;
	private Button titleButton;
	private EditText nameInput;
	private EditText contentInput;

	/**
	 * Matches the member picker's result in onActivityResult to the request made in onClick.
	 */
	private static final int REQUEST_MEMBER = 7;

	private LinearLayout membersLayout;

	private FlowLayout memberFlow;
	/**
	 * Pixel size read from a dimension resource; it caps each watcher avatar's width and height.
	 */
	private int imageSize;
	private Project project;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_post);
		loadingDialog = new LoadingDialog(aContext);
		titleButton = (Button) findViewById(R.id.title_button);
		cancelButton = (ImageButton) findViewById(R.id.ib_left);
		sendButton = (ImageButton) findViewById(R.id.ib_right);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		titleButton.setText(R.string.add_new_post);
		nameInput = (EditText) findViewById(R.id.post_name);
		contentInput = (EditText) findViewById(R.id.post_content);
		membersLayout = (LinearLayout) findViewById(R.id.members);
		memberFlow = (FlowLayout) findViewById(R.id.member_flow);
		membersLayout.setOnClickListener(this);
		imageSize = (int) getResources().getDimension(
				R.dimen.image_size_assignee_view);
		// The caller's serializable "project" extra; its id becomes the first CreatePostTask
		// parameter, and it is forwarded to the member picker.
		project = (Project) getIntent().getSerializableExtra("project");

		members = new ArrayList();

		// 增加默认成员(当前用户)
		UserProfile up = AppContext.getInstance().currentUser;
		// The current user's profile is copied field by field into a Member, so a new post starts
		// with its creator as the only watcher.
		Member m = new Member();
		m.displayName = up.displayName;
		m.avatar = up.avatar;
		m.uid = up.uid;
		m.name = up.name;
		m.status = up.status;
		members.add(m);
		// Draws the starting list so the creator's avatar shows before any picking.
		showMembers(members);
	}

	private void showMembers(ArrayList members) {
		// Cleared first because this runs again after every pick; without it, avatars from earlier
		// picks would stay next to the new ones.
		memberFlow.removeAllViews();
		if (members.size() != 0) {
			for (Object object : members) {
				Member member = (Member) object;
				ImageView imageView = new ImageView(aContext);
				imageView.setBackgroundResource(R.drawable.theme_default);
				imageView.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Adjusting bounds together with the max sizes keeps each avatar within imageSize
				// by imageSize while keeping its aspect ratio.
				imageView.setAdjustViewBounds(true);
				imageView.setMaxHeight(imageSize);
				imageView.setMaxWidth(imageSize);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				ImageUtils.loadAvatar(aContext, imageView, member.avatar, member.name,
						imageSize);
				memberFlow.addView(imageView);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		// Only back is consumed. Back runs cancel() instead of the default finish.
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current watcher list as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_MEMBER:
				// The picked list replaces the old one rather than being merged, so the current
				// user stays only if the picker returned them.
				members.clear();
				members.addAll((ArrayList<Member>) data
						.getSerializableExtra("members"));
				showMembers(members);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.members:
			Intent intent = new Intent(aContext,
					MembersActivity.class);
			intent.putExtra("type", 10);
			intent.putExtra("project", project);
			// The current members are sent along so the picker can open with them already
			// selected.
			intent.putExtra("members", members);
			startActivityForResult(intent, REQUEST_MEMBER);
			break;
		case R.id.ib_right:
			// The trim is used only for the emptiness test; the untrimmed text is what gets sent.
			// For example, "   " shows the empty-name toast, while " Plan " is sent with its
			// spaces.
			if (!"".equals(nameInput.getText().toString().trim())) {
				CreatePostTask task = new CreatePostTask();
				JSONObject jsonObject = new JSONObject();
				JSONObject dataObject = new JSONObject();
				try {
					JSONArray jsonArray = new JSONArray();
					if (members != null) {
						// Watchers go into the JSON array as uids, in list order.
						for (int i = 0; i < members.size(); i++) {
							jsonArray.put(((Member)members.get(i)).uid);
						}
					}
					dataObject.put("watchers", jsonArray);
					dataObject.put("name", nameInput.getText().toString());
					dataObject.put("content", contentInput.getText()
							.toString());
					jsonObject.put("data", dataObject);
				} catch (JSONException e) {
					Toast.makeText(aContext,
							R.string.param_error,
							Toast.LENGTH_LONG).show();
				}
				String postParams = jsonObject.toString();
				// Parameter order is project id, then JSON string, as doInBackground casts them.
				task.execute(project.id, postParams);
			} else {
				Toast.makeText(aContext, R.string.null_post_name,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ib_left:
			cancel();
			break;
		default:
			break;
		}
	}

	private class CreatePostTask extends AsyncTask {

		private String result;

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Any exception from createPost turns the result into false; onPostExecute casts this
			// Boolean back to choose between finishing and showing a toast.
			Boolean flag = true;
			Worker worker = Worker.getInstance();
			try {
				result = worker.createPost((String) params[0],
						(String) params[1]);
			} catch (Exception e) {
				flag = false;
			}
			return flag;
		}

		@Override
		public void onPostExecute(Object object) {
			loadingDialog.hide();
			Boolean flag = (Boolean) object;
			if (flag) {
				// Static flag that tells the posts list to reload the next time it is shown, so
				// the new post appears there.
				PostsFragment.shouldRefresh = true;
				AddPostActivity
						.this.finish();
			} else {
				Toast.makeText(
						AddPostActivity.this.aContext, R.string.create_post_failed,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
