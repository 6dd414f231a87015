/*
 * Lists the contents of one folder inside a project and lets the user open, preview, download,
 * delete or add items there. The folder and project ids arrive as intent extras; onStart reloads
 * files from FileManager's cache, titles the toolbar from the cached folder, and on the first
 * start asks FileUtils for fresh data, with NetHandler rereading the cache on a 200 reply. Tapping
 * a subfolder opens another instance of this activity, so nested folders stack as activities.
 * Long-press dialog rows and add sub-menu choices arrive in onClick and onClickSubMenu; deletions
 * and new folders go through FileManager and then reload from cache.
 */
package com.elnonia.ui.file;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.elnonia.ui.uipublic.UploadActivity;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class FolderActivity extends BaseActivity {
	private ListView lv_file;
	private ImageView img_empty;
	private ArrayList<File> files;
	private ListViewFileAdapter adapter;
	private AlertDialog dialog_file;
	/**
	 * Set in onCreate and cleared after the first request, so each activity instance fetches from
	 * the network once and later starts only reread the cache.
	 */
	private boolean isGetDataFromNet ;
	private AddActionProvider actionProvider_add;
	private String folderId;
	private String projectId;
	private TheProgressDialog progress;
	/**
	 * Becomes true after a 200 reply; only then can an empty list show the empty-state image.
	 */
	private boolean isLastestData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		lv_file = (ListView) findViewById(R.id.lv);
		lv_file.setPadding((int) getResources().getDimension(R.dimen.actionbar_padding_side), 0,
				(int) getResources().getDimension(R.dimen.margin_line_right), 0);
		lv_file.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
		lv_file.setDividerHeight(3);
		img_empty = (ImageView) findViewById(R.id.img_empty);
		img_empty.setImageResource(R.drawable.empty_file);
		// folderId picks which folder's children are listed and which cached File gives the title;
		// projectId scopes cache lookups, permission checks, uploads and new folders.
		folderId = getIntent().getStringExtra("fileId");
		projectId = getIntent().getStringExtra("projectId");
		progress = new TheProgressDialog(mActivity);
		files = new ArrayList<>();
		adapter = new ListViewFileAdapter(mActivity, files);
		lv_file.setAdapter(adapter);
		isGetDataFromNet = true;
		lv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A subfolder opens a new FolderActivity with the same projectId, so Back returns
				// to the parent folder's screen.
				File f = files.get(position);
				if (f.getType() == File.TYPE_FOLDER) {
					Intent intent = new Intent(mActivity, FolderActivity.class);
					intent.putExtra("fileId", f.getFileId());
					intent.putExtra("projectId", projectId);
					startActivityAnim(intent);
				} else {
					Intent intent_detail = new Intent(mActivity, FileDetailsActivity.class);
					intent_detail.putExtra("type", FileDetailsActivity.TYPE_FROM_FILELIST);
					intent_detail.putExtra("fileId", f.getFileId());
					intent_detail.putExtra("projectId", projectId);
					startActivityAnim(intent_detail);
				}
			}
		});
		lv_file.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long press is always consumed, so no item click follows; without the project
				// permission nothing else happens.
				if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, projectId)) {
					showDialog_file(position, parent);
				}
				return true;
			}
		});
	}

	public void fetchDataFromCache() {
		// The title is set only when the folder itself is cached; otherwise the list still loads
		// with the toolbar unchanged.
		File file = FileManager.getInstance().fetchFileFromCacheByFileId(folderId);
		if (file != null) {
			String fileName = file.getName();
			initToolBarAndSetSupportActionBar(fileName, true);
		}
		files.clear();
		// Refilling the list the adapter holds means notifyDataSetChanged below is enough to
		// redraw.
		files.addAll(Arrays.asList(FileManager.getInstance().fetchFilesFromCacheByFolderId(projectId, folderId)));
		// Example: an empty folder shows no image while only cache data is known, and shows it
		// once a 200 reply has set isLastestData.
		if (files.size() == 0 && isLastestData) {
			img_empty.setVisibility(View.VISIBLE);
		} else {
			img_empty.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		fetchDataFromCache();
		if (isGetDataFromNet)
		{
			// Unlike the root list, the request carries this folder's id; the reply goes to
			// NetHandler.
			FileUtils.getFilesFromNet (new NetHandler (this), projectId, folderId);
			isGetDataFromNet = false;
		} 
	}

	@Override
	public void onClick(View v) {
		int position = (int) v.getTag();
		File file = files.get(position);
		switch (v.getId()) {
		case R.id.tv_preview:
			//开启预览界面
			if ("-1".equals(FileUtils.getIcon(file.getType(), file.getExtension()))) {
				FileGalleryActivity.openGallery(mActivity, projectId, file.getFileId(),
						9);
			} else {
				mActivity.startActivity(new Intent(mActivity, PreviewActivity.class).putExtra("url",
						String.format(Constants.url_preview, file.getFileId())));
			}
			break;
		case R.id.tv_download:
			//开启下载
			AnalyticsAgent.onLogEvent(EventNames.file_download);
			FileUtils.downloadFile(file, mActivity);
			break;
		case R.id.tv_delete:
			AnalyticsAgent.onLogEvent(EventNames.file_delete);
			// The progress dialog covers the delete; both callbacks post to the UI thread, success
			// rereading the cache and failure showing a toast.
			progress.show();
			FileManager.getInstance().removeFileByProjectId(file.getProjectId(), file.getFileId(),
					new WebApiResponse() {
						@Override
						public void onSuccess() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progress.dismiss();
									fetchDataFromCache();
								}
							});
						}

						@Override
						public boolean onFailure(String msg) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progress.dismiss();
									ProjectUtil.showToast(mActivity, getResources().getString(R.string.file_delete_failed), Toast.LENGTH_SHORT);
								}
							});

							return super.onFailure(msg);
						}
					});
			break;
		default:
			break;
		}
		// Runs right after the request starts, so the dialog closes without waiting for the
		// delete.
		dialog_file.dismiss();
	}


	//消息交互
	static class NetHandler extends Handler {
		/**
		 * Weak so a late reply does not hold the activity; replies for a collected or finishing
		 * activity are ignored.
		 */
		private final WeakReference<FolderActivity> mTarget;
		
		NetHandler (FolderActivity target){
			mTarget = new WeakReference<FolderActivity>(target);
		}
		
		@Override
		public void handleMessage(Message msg) {
			FolderActivity target = mTarget.get();
			// msg.obj must hold an Integer status code, or this cast throws.
			int code = (int) msg.obj;
			if (target == null || target.isFinishing())
				return;
			// The progress dialog closes for any code; only 200 marks the data current and reloads
			// from cache.
			target.progress.dismiss();
			if (200 == code) {
				target.isLastestData = true;
				target.fetchDataFromCache();
			} else {
				ProjectUtil.showToast(target, target.getResources().getString(R.string.get_files_failed), Toast.LENGTH_SHORT);
			}
		}
	}
	
	//添加菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_item_folder, menu);
		MenuItem actionItem_add = menu.findItem(R.id.actionbar_add);
		actionProvider_add = (AddActionProvider) MenuItemCompat.getActionProvider(actionItem_add);
		actionProvider_add.setActivity(2, this);
		// Without the project permission the add item is hidden; its provider has already been
		// given this activity either way.
		if (!Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, projectId)){
			actionItem_add.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes with the exit animation, and super still runs afterwards.
			finishAnim();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The upload intent carries the project and folder ids for both picture cases; the new-folder
	 * case ignores it and opens the name dialog. Unknown ids do nothing.
	 */
	public void onClickSubMenu(int id) {
		Intent intent = new Intent(mActivity, UploadActivity.class);
		intent.putExtra("type_from", UploadActivity.TYPE_FROM_FILES);
		intent.putExtra("pid", projectId);
		intent.putExtra("xid", folderId);
		switch (id) {
		case R.id.actionbar_add_folder:
			AnalyticsAgent.onLogEvent(EventNames.folder_add_folder);
			showDialog_Edit();
			break;
		case R.id.actionbar_add_newpicture:
			AnalyticsAgent.onLogEvent(EventNames.folder_add_newpicture);
			intent.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
			startActivity(intent);
			break;
		case R.id.actionbar_add_picture:
			AnalyticsAgent.onLogEvent(EventNames.folder_add_picture);
			intent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
			startActivity(intent);
			break;
		}
	}

	private void showDialog_Edit() {
		int titleId = R.string.newfolder;
		int hintTextId = R.string.title_folder;
		View view_dialog = View.inflate(this, R.layout.dialog_edittext, null);
		final EditText title = (EditText) view_dialog.findViewById(R.id.et_title);
		if (hintTextId != 0)
			title.setHint(hintTextId);
		AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(titleId).setView(
				view_dialog).setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty name shows a toast and opens a fresh name dialog; a name of only spaces
				// is not empty here and is sent as typed.
				if (TextUtils.isEmpty(title.getText().toString())) {
					Toast.makeText(mActivity, R.string.empty_folder, Toast.LENGTH_LONG).show();
					showDialog_Edit();
				} else {
					addFolder (title.getText().toString());
				}
			}
		}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
		// Once shown, the keyboard is requested for the name field and the cursor moved to the end
		// of its text.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
				title.setSelection(title.length());
			}
		});
		dialog.show();
	}

	private void showDialog_file(int position, ViewGroup parent) {
		final File file = files.get(position);
		// Rows carry the position as tag; folders get only delete, and preview shows only when
		// hasPreview accepts the extension or getIcon returns "-1".
		View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_file_longclick, parent,false);
		LinearLayout tv_preview = (LinearLayout) dialog_view.findViewById(R.id.tv_preview);
		LinearLayout tv_delete = (LinearLayout) dialog_view.findViewById(R.id.tv_delete);
		LinearLayout tv_download = (LinearLayout) dialog_view.findViewById(R.id.tv_download);
		tv_preview.setTag(Integer.valueOf(position));
		tv_delete.setTag(Integer.valueOf(position));
		tv_download.setTag(Integer.valueOf(position));
		if (file.getType() == File.TYPE_FOLDER) {//文件夹
			tv_download.setVisibility(View.GONE);
			tv_preview.setVisibility(View.GONE);
		} else if (!FileUtils.hasPreview(file.getExtension()) && !"-1".equals(FileUtils.getIcon(file.getType(), file.getExtension()))) {
			tv_preview.setVisibility(View.GONE);
		}
		tv_preview.setOnClickListener(this);
		tv_download.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		// Kept so onClick can dismiss it after any action.
		dialog_file = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(file.getName()).setView(dialog_view).show();
		dialog_file.setCanceledOnTouchOutside(true);
	}
	
	private void addFolder(String folderName) {
		// Creates the folder under folderId; only success is handled here, toasting on the UI
		// thread and rereading the cache so the new folder appears.
		FileManager.getInstance().createFolderInProject(projectId, folderName, folderId, new WebApiWithObjectResponse(){
			@Override
			public void onSuccess(Object file) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ProjectUtil.showToast(mActivity, R.string.success_addfolder, Toast.LENGTH_SHORT);
						fetchDataFromCache();
					}
				});
			}
		});
	}
}
