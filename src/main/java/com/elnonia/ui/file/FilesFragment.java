/*
 * Shows a project's root-level files in a list, first from the local cache and then refreshed once
 * from the network. onStart fills mData from FileManager's cache and, on the first start only,
 * asks FileUtils to fetch from the server with a NetHandler that rereads the cache when the reply
 * code is 200. Tapping a row opens a folder screen or a file detail screen. Long-pressing opens a
 * dialog whose preview, download and delete rows carry the row position as a tag and route back
 * through onClick.
 */
package com.elnonia.ui.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.ui.main.MainRecyclerViewDecoration;
import com.elnonia.ui.main.OnItemClickListener;
import com.elnonia.ui.main.OnItemLongClickListener;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilesFragment extends BaseFragment implements View.OnClickListener{
	private View parentview;
	private RecyclerViewFilesAdapter mAdapter;
	private XRecyclerView mRecyclerView;
	private ImageView img_empty;
	private ProjectApplicationActivity mActivity;
	private AlertDialog dialog_file;
	private List<File> mData = new ArrayList<>();
	/**
	 * Network fetch runs only while this is true; onStart clears it after the first request, so
	 * later starts only reread the cache. Being public, other code can set it back to true to
	 * force one more fetch on the next start.
	 */
	public boolean isGetDataFromNet = true;
	/**
	 * Stays false until a network reply of 200, so an empty cache does not show the empty-state
	 * image while the fetch is still pending.
	 */
	private boolean isLastestData = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ProjectApplicationActivity or this cast throws; its mProjectId
		// selects which project is listed.
		mActivity = (ProjectApplicationActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentview = inflater.inflate(R.layout.fragment_xrecyclerview, container, false);
		img_empty = (ImageView) parentview.findViewById(R.id.img_empty);
		img_empty.setImageResource(R.drawable.empty_file);
		mRecyclerView = (XRecyclerView) parentview.findViewById(R.id.rv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new MainRecyclerViewDecoration(mRecyclerView));
		mAdapter = new RecyclerViewFilesAdapter(mActivity, mData);
		mAdapter.setOnItemClickListener(onItemClick());
		mAdapter.setOnLongClickListener(onLongClick());
		mRecyclerView.setAdapter(mAdapter);
		// A zero-height footer, with load-more and pull-to-refresh disabled, leaves
		// fetchDataFromCache as the only way the list changes.
		View footer = new View(mActivity);
		footer.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		footer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mRecyclerView.setFootView(footer);
		mRecyclerView.setLoadingMoreEnabled(false);
		mRecyclerView.setPullRefreshEnabled(false);
		return parentview;
	}
	
	private OnItemClickListener onItemClick() {
		OnItemClickListener onItemClick = new OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, View holderItemView) {
				// The adapter was built on this same mData list, so position indexes the entry the
				// row shows.
				File f = mData.get(position);
				if (f.getType() == File.TYPE_FOLDER) {
					AnalyticsAgent.onLogEvent(EventNames.file_folder);
					// FolderActivity reads fileId as the folder to list; non-folders open the
					// detail screen marked as coming from the file list.
					Intent intent = new Intent(mActivity, FolderActivity.class);
					intent.putExtra("fileId", f.getFileId());
					intent.putExtra("projectId", mActivity.mProjectId);
					startActivityAnim(intent);
				} else {
					Intent intent_detail = new Intent(mActivity, FileDetailsActivity.class);
					intent_detail.putExtra("type", FileDetailsActivity.TYPE_FROM_FILELIST);
					intent_detail.putExtra("fileId", f.getFileId());
					intent_detail.putExtra("projectId", mActivity.mProjectId);
					startActivityAnim(intent_detail);
				}
			}

		};
		return onItemClick;
	}
	
	private OnItemLongClickListener onLongClick() {
		OnItemLongClickListener onLongClick = new OnItemLongClickListener() {
			@Override
			public boolean onLongClick(int position, View v) {
				// Without the project permission the press returns true and no dialog appears;
				// with it, the dialog opens and false is returned.
				if (!Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.mProjectId)) {
					return true;
				}
				showDialog_file(position, (ViewGroup) v);
				return false;
			}
		};
		return onLongClick;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The cache is read on every start, so returning from another screen shows current cached
		// data before any network reply.
		fetchDataFromCache();
		if (isGetDataFromNet)
		{
			FileUtils.getFilesFromNet (new NetHandler (this), mActivity.mProjectId, "");
			// Cleared right after the request, so another onStart before the reply arrives does
			// not send a second request.
			isGetDataFromNet = false;
		} 
	}
	
	public void fetchDataFromCache() {
		// Clearing and refilling the same list object keeps the adapter bound to mData.
		mData.clear();
		File[] filesFromCache = FileManager.getInstance().fetchRootDirFilesFromCacheByProjectId(mActivity.mProjectId);
		mData.addAll(Arrays.asList(filesFromCache));
		
		// Example: empty cache before the reply gives INVISIBLE; after a 200 reply with the cache
		// still empty, the image turns VISIBLE.
		if (mData.size() == 0 && isLastestData) {
			img_empty.setVisibility(View.VISIBLE);
		} else {
			img_empty.setVisibility(View.INVISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Static with a weak reference so a pending reply does not keep the fragment alive; replies
	 * for a collected or detached fragment are dropped before any view is touched.
	 */
	static class NetHandler extends Handler {
		private final WeakReference<FilesFragment> mTarget;

		NetHandler(FilesFragment target) {
			mTarget = new WeakReference<FilesFragment>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			FilesFragment target = mTarget.get();
			// msg.obj must hold an Integer status code, or this cast throws.
			int code = (int) msg.obj;
			if (target == null || !target.isAdded())
				return;
			// Only 200 counts as success: it marks the data current, reloads from cache, then
			// closes the host's progress dialog; any other code closes the dialog and shows a
			// failure toast.
			if (200 == code) {
				target.isLastestData = true;
				target.fetchDataFromCache();
				target.mActivity.getProgress().dismiss();
			} else {
				target.mActivity.getProgress().dismiss();
				ProjectUtil.showToast(target.mActivity, target.getResources().getString(R.string.get_files_failed), Toast.LENGTH_SHORT);
			}
		}
	}

	private void showDialog_file(int position, ViewGroup parent) {
		final File file = mData.get(position);
		View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_file_longclick, parent,false);
		LinearLayout tv_preview = (LinearLayout) dialog_view.findViewById(R.id.tv_preview);
		LinearLayout tv_delete = (LinearLayout) dialog_view.findViewById(R.id.tv_delete);
		LinearLayout tv_download = (LinearLayout) dialog_view.findViewById(R.id.tv_download);
		// onClick reads these tags back to find the File in mData.
		tv_preview.setTag(Integer.valueOf(position));
		tv_delete.setTag(Integer.valueOf(position));
		tv_download.setTag(Integer.valueOf(position));
		// Folders get only delete. Other files hide preview unless hasPreview accepts the
		// extension or getIcon returns "-1", the same value onClick uses to choose the gallery.
		if (file.getType() == File.TYPE_FOLDER) { //文件夹
			tv_download.setVisibility(View.GONE);
			tv_preview.setVisibility(View.GONE);
		} else if (!FileUtils.hasPreview(file.getExtension()) && !"-1".equals(FileUtils.getIcon(file.getType(), file.getExtension()))) {
			tv_preview.setVisibility(View.GONE);
		}
		tv_preview.setOnClickListener(this);
		tv_download.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		dialog_file = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(file.getName()).setView(dialog_view).show();
		dialog_file.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// Only the three dialog rows register this listener, so the tag is the Integer set in
		// showDialog_file.
		int position = (int) v.getTag();
		File file = mData.get(position);
		switch (v.getId()) {
		case R.id.tv_preview:
			//开启预览界面
			if ("-1".equals(FileUtils.getIcon(file.getType(), file.getExtension()))) {
				FileGalleryActivity.openGallery(mActivity, mActivity.mProjectId, file.getFileId(),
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
			// 删除服务器上的文件,并刷新界面
			httpDeleteFile(file);
			break;
		default:
			break;
		}
		// The dialog closes for every action, and for delete without waiting for the request.
		dialog_file.dismiss();
	}

	private void httpDeleteFile(final File file) {
		AnalyticsAgent.onLogEvent(EventNames.file_delete);
		// Stays up until one of the callbacks below closes it.
		mActivity.getProgress().show();
		FileManager.getInstance().removeFileByProjectId(file.getProjectId(), file.getFileId(),
				new WebApiResponse() {
					@Override
					public void onSuccess() {
						// Both callbacks post to the UI thread before touching views; success
						// rereads mData from the cache rather than removing the row locally.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mActivity.getProgress().dismiss();
								fetchDataFromCache();
							}
						});
					}

					@Override
					public boolean onFailure(String msg) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mActivity.getProgress().dismiss();
								ProjectUtil.showToast(mActivity, getResources().getString(R.string.file_delete_failed), Toast.LENGTH_SHORT);
							}
						});
						return super.onFailure(msg);
					}
				});
	}
}
