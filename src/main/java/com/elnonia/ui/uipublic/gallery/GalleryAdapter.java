/*
 * A pager adapter that builds one zoomable page for each file in the activity's list. A page shows
 * the cached original bitmap when there is one. Otherwise it loads the original-image URL through
 * Universal Image Loader, showing the cached cover bitmap and a progress bar meanwhile, and a
 * default file icon if loading fails. A tap on a page closes the gallery. A long press opens a
 * dialog whose items depend on the activity's mType and on FileUtils.hasPreview, and its actions
 * save, delete or preview the file. Page views are recorded in mContainer when created and removed
 * from it when destroyed.
 */
package com.elnonia.ui.uipublic.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.lib.imageloader.ImageLoaderUtils;
import com.elnonia.lib.imageloader.WTImageLoadingListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends PagerAdapter {
    private FileGalleryActivity mActivity;
    private List<File> mData;
    /**
     * Holds every page view currently created, with entries added in instantiateItem and removed
     * in destroyItem.
     */
    private List<View> mContainer;

    public GalleryAdapter(FileGalleryActivity activity, List<File> data) {
        mActivity = activity;
        // The activity's own list is kept by reference, so getCount follows the activity's changes
        // once it calls notifyDataSetChanged.
        mData = data;
        mContainer = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final File file = mData.get(position);

        // The view is inflated with no parent and then added to the container by hand in both
        // branches below.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_gallery_item, null, false);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.img1);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        // The default avatar drawable stays on the page until a bitmap arrives.
        photoView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.avatar_default));
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v2) {
                mActivity.finishAnim();
            }
        });
        attacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog(file);
                // Returning true consumes the long press, so it is not also handled as a tap.
                return true;
            }
        });
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        DisplayImageOptions options = ImageLoaderUtils.getCustomHeaderOption();

        String url = FileUtils.getOriginImageUrl(file);
        Bitmap bitmap = FileUtils.getOriginBitmapInCacheByFile(file);
        // On a cache hit the bitmap is shown at once, and no loading request or progress bar
        // change is made.
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
            // The attacher recomputes its zoom and scale for the newly set bitmap, which is also
            // why the loading callback below calls it.
            attacher.update();
            mContainer.add(view);
            container.addView(view);
        } else {
            ImageLoader.getInstance().displayImage(url, photoView, options, new WTImageLoadingListener(photoView) {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    photoView.setImageBitmap(loadedImage);
                    attacher.update();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    photoView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_file_default));
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    progressBar.setVisibility(View.VISIBLE);
                    // While the original is loading, the cached cover bitmap, if present, stands
                    // in for the placeholder.
                    Bitmap bitmap = FileUtils.getCoverBitmapInCacheByFile(file);
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });

            mContainer.add(view);
            container.addView(view);
        }

        return view;
    }

    private void showDialog(final File file) {
        boolean isPhoto = !FileUtils.hasPreview(file.getExtension());
        int itemsId;
        // type 8 is a comment attachment
        if (mActivity.mType == 8) {
            itemsId = R.array.file_options_comment;
        } else if (isPhoto) {
            itemsId = R.array.file_options_photo;
        } else {
            itemsId = R.array.file_options_others;
        }
        AlertDialog d = new AlertDialog.Builder(mActivity, R.style.theDialog)
                .setItems(itemsId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Here which is the tapped item's index in the shown array, and the labels
                        // fix its meaning: 0 saves, 1 deletes and 2 opens the preview, whichever
                        // array was used.
                        switch (which) {

                            case 0: // save
                                // The download starts only in granted, once the permission request
                                // with code 500 succeeds.
                                mActivity.requestPermission(500, new RequestPermissionCallback() {
                                    @Override
                                    public void granted() {
                                        ProjectUtil.showToast(mActivity, R.string.downloading, Toast.LENGTH_SHORT);
                                        // The download URL is built from the file and project ids,
                                        // and the file is saved under the file's own name.
                                        FileUtils.downloadFileByUrl(mActivity, FileUtils.getDownloadUrl(file.getFileId(), file.getProjectId()), file.getName());
                                    }

                                    @Override
                                    public void denied() {
                                        ProjectUtil.showToast(mActivity, R.string.no_camera_permission, Toast.LENGTH_SHORT);
                                    }
                                });
                                break;

                            case 1: // delete
                                FileManager.getInstance().removeFileByProjectId(file.getProjectId(), file.getFileId(), new WebApiResponse() {
                                    @Override
                                    public void onSuccess() {
                                        // runOnUiThread posts the closing and flag updates to the
                                        // main thread, whichever thread the delete callback
                                        // arrives on.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.finishAnim();
                                                // Sets the update flag on the details screen that
                                                // matches mType so that it can reload its files, and
                                                // other types set no flag.
                                                switch (mActivity.mType) {
                                                    case 1:
                                                        TaskDetailsActivity.isUpdateFiles = true;
                                                        break;

                                                    case 2:
                                                        EventDetailsActivity.isUpdateFiles = true;
                                                        break;

                                                    case 4:
                                                        TopicDetailsActivity.isUpdateFiles = true;
                                                        break;

                                                }
                                            }
                                        });
                                    }
                                });
                                break;

                            case 2: // preview
                                // The preview page URL is formed by putting the file id into
                                // Constants.url_preview.
                                mActivity.startActivity(new Intent(mActivity, PreviewActivity.class).putExtra("url", String.format(Constants.url_preview, file.getFileId())));
                                break;

                        }

                        // The dialog closes after any item, including save while its permission
                        // request is still pending.
                        dialog.dismiss();
                    }
                }).setCancelable(true).create();
        d.show();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){

        // The key object is the page's own view, so that view is removed and released.
        View view = (View) object;
        // Removing the page from both the pager and mContainer lets the view be released.
        container.removeView(view);
        mContainer.remove(view);
    }

}
