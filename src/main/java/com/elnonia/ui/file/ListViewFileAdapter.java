/*
 * Binds a list of File records to ListView rows built from recyclerview_item_file, reusing each
 * inflated row through a ViewHolder stored as its tag. getView fills in the name, shows size and
 * relative creation time for entries that are not folders, and works out an icon or cover URL
 * through FileUtils. It then hands that URL to showIcon for asynchronous loading. Tapping the icon
 * of a TYPE_FILE entry opens FileGalleryActivity; tapping the icon of any other entry logs a
 * folder event and starts FolderActivity with the file and project ids.
 */
package com.elnonia.ui.file;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.file.File;

import java.util.ArrayList;

public class ListViewFileAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private LayoutInflater inflater;
	private ArrayList<File> data;
	/**
	 * Holder for the row being bound right now; each getView call overwrites it, so it carries
	 * nothing from one row to the next.
	 */
	ViewHolder holder;

	/**
	 * The list is kept by reference and read by getCount and getView on every call, so it must not
	 * be null.
	 */
	public ListViewFileAdapter(BaseActivity context, ArrayList<File> data) {
		this.data = data;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final File f = data.get(position);  // 数据model
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder set as the tag; recycled rows then skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recyclerview_item_file, parent, false);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.layout_linear = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(f.getName());

		// Size and date are hidden for folders; both branches set visibility because a recycled
		// row may have shown the other kind of entry.
		if (f.getType() == File.TYPE_FOLDER) {
			holder.layout_linear.setVisibility(View.GONE);
		} else {
			holder.layout_linear.setVisibility(View.VISIBLE);
			holder.tv_size.setText(FileUtils.getFileSize(f.getSize()));
			holder.tv_date.setText(DateUtil.passedTime2(f.getCreatedAt()));
		}

		// When getIcon returns "-1", the cover is built from the file's own path and the icon's
		// tag carries the original-image URL; for any other value the cover comes from the icon
		// value and the tag is reset to "", so a recycled view never keeps the previous row's URL.
		String url_icon = FileUtils.getIcon(f.getType(), f.getExtension());
		String url_cover = FileUtils.getCover("-1".equals(url_icon) ? f.getPath() : url_icon);
		if ("-1".equals(url_icon)) {
			String url_image = FileUtils.getImageOriginalUrl(f.getFileId(), f.getProjectId());
			holder.img_icon.setTag(R.id.tag_img_url, url_image);
		} else {
			holder.img_icon.setTag(R.id.tag_img_url, "");
		}

		showIcon(holder.img_icon, url_cover, position);

		// Listeners are replaced on every call so that a recycled row acts on the File of its
		// current position, not the one it was first bound to.
		if (f.getType() == File.TYPE_FILE) {
			holder.img_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileGalleryActivity.openGallery(mContext, f.getProjectId(), f.getFileId(), 9);
				}
			});
		} else {
			holder.img_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsAgent.onLogEvent(EventNames.file_folder);
					Intent intent = new Intent(mContext, FolderActivity.class);
					intent.putExtra("fileId", f.getFileId());
					intent.putExtra("projectId", f.getProjectId());
					mContext.startActivityAnim(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Loads url into view with memory and disk caching, showing icon_file_default on failure or an
	 * empty URI; on completion the bitmap is set again only when the listener's isValidate() check
	 * passes.
	 */
	private void showIcon(final ImageView view, String url, int position) {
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

	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		ImageView img_icon;
		TextView tv_name;
		TextView tv_size;
		TextView tv_date;
		LinearLayout layout_linear;
	}
}
