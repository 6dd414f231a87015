/*
 * Binds a List of File records to RecyclerView rows built from recyclerview_item_file.
 * onCreateViewHolder inflates a row whose ViewHolder looks up the child views once.
 * onBindViewHolder then fills in the name, size and relative date, works out an icon or cover URL
 * through FileUtils and loads it with showIcon. Taps and long presses on a whole row go to the
 * optional listeners set through the two setters. A tap on the icon opens FileGalleryActivity for
 * TYPE_FILE entries or FolderActivity for any other type.
 */
package com.elnonia.ui.file;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.lib.imageloader.WTImageLoadingListener;
import com.elnonia.ui.main.OnItemClickListener;
import com.elnonia.ui.main.OnItemLongClickListener;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.file.File;

import java.util.List;

public class RecyclerViewFilesAdapter extends RecyclerView.Adapter<RecyclerViewFilesAdapter.ViewHolder> {

	/**
	 * Finds the row's child views once at creation, so binding only changes their contents.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView img_icon;
		TextView tv_name;
		TextView tv_size;
		TextView tv_date;
		LinearLayout layout_linear;

		public ViewHolder(View itemView) {
			super(itemView);
			img_icon = (ImageView) itemView.findViewById(R.id.img_icon);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_size = (TextView) itemView.findViewById(R.id.tv_size);
			tv_date = (TextView) itemView.findViewById(R.id.tv_date);
			layout_linear = (LinearLayout) itemView.findViewById(R.id.layout);
		}
	}

	private BaseActivity mActivity;

	/**
	 * Kept by reference; getItemCount and onBindViewHolder read it directly, so it must not be
	 * null.
	 */
	private List<File> mData;
	/**
	 * Both listeners are optional and are read when a gesture fires, so they can be set before or
	 * after rows are bound.
	 */
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	/**
	 * Package-private, so only classes in com.elnonia.ui.file can create this adapter.
	 */
	RecyclerViewFilesAdapter(BaseActivity activity, List<File> data){
		this.mActivity = activity;
		this.mData = data;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Sets the listener that every row's long-click handler forwards to.
	 */
	public void setOnLongClickListener(OnItemLongClickListener onItemLongClickListener){
		mOnItemLongClickListener = onItemLongClickListener;
	}

	@Override
	public RecyclerViewFilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_item_file, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerViewFilesAdapter.ViewHolder holder, final int position) {
		final File f = mData.get(position);
		holder.tv_name.setText(f.getName());
		// Size and date are hidden for folders; both branches set visibility because a recycled
		// holder may have shown the other kind of entry.
		if (f.getType() == File.TYPE_FOLDER) {
			holder.layout_linear.setVisibility(View.GONE);
		} else {
			holder.layout_linear.setVisibility(View.VISIBLE);
			holder.tv_size.setText(FileUtils.getFileSize(f.getSize()));
			holder.tv_date.setText(DateUtil.passedTime2(f.getCreatedAt()));
		}

		// When getIcon returns "-1", the cover is built from the file path and the tag carries the
		// original-image URL; otherwise the cover comes from the icon value and the tag is reset
		// to "" so a recycled view does not keep an old URL.
		String url_icon = FileUtils.getIcon(f.getType(), f.getExtension());
		String url_cover = FileUtils.getCover("-1".equals(url_icon) ? f.getPath() : url_icon);
		if ("-1".equals(url_icon)) {
			String url_image = FileUtils.getImageOriginalUrl(f.getFileId(), f.getProjectId());
			holder.img_icon.setTag(R.id.tag_img_url, url_image);
		} else {
			holder.img_icon.setTag(R.id.tag_img_url, "");
		}
		showIcon(holder.img_icon,url_cover,position);

		// Row listeners are replaced on each bind so a recycled holder reports its current row;
		// the position sent is the value captured at this bind, for example 3 for the fourth item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(position, v);
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener's result decides whether the long press is consumed; with no
				// listener, false leaves the event unconsumed.
				if (mOnItemLongClickListener != null) return mOnItemLongClickListener.onLongClick(position, v);
				return false;
			}
		});

		// The icon has its own click listener, so a tap on it is handled here and does not trigger
		// the row listener.
		if (f.getType() == File.TYPE_FILE) {
			holder.img_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileGalleryActivity.openGallery(mActivity, f.getProjectId(), f.getFileId(), 9);
				}
			});
		} else {
			holder.img_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsAgent.onLogEvent(EventNames.file_folder);
					Intent intent = new Intent(mActivity, FolderActivity.class);
					intent.putExtra("fileId", f.getFileId());
					intent.putExtra("projectId", f.getProjectId());
					mActivity.startActivityAnim(intent);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * Loads url into view with memory and disk caching, showing icon_file_default on failure or an
	 * empty URI; on completion the bitmap is set again only when the listener's isValidate() check
	 * passes.
	 */
	private void showIcon(final ImageView view, String url, final int position) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_file_default)
				.showImageOnFail(R.drawable.icon_file_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.icon_file_default)
				.build();

		ImageLoader.getInstance().displayImage(url, view, options, new WTImageLoadingListener(view, R.drawable.icon_file_default) {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, v, loadedImage);
				if (isValidate()) {
					view.setImageBitmap(loadedImage);
				}
			}
		});
	}
}
