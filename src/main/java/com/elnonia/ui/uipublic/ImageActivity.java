/*
 * Full-screen image viewer. It shows the bitmap passed in the "bitmap" extra at once, then loads
 * the "url" image through Universal Image Loader and swaps it in, with a progress dialog shown
 * during the load. PhotoViewAttacher adds zoom and pan, and a tap on the photo or on the outer
 * layout closes the screen. The download button requests permission with code 500 and, once it is
 * granted, passes the url and the "name" extra to FileUtils.downloadFileByUrl.
 */
package com.elnonia.ui.uipublic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.lib.imageloader.ImageLoaderUtils;
import com.elnonia.lib.imageloader.WTImageLoadingListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends BaseActivity {

    private PhotoViewAttacher mAttacher;
    private PhotoView photoview;
    private TextView tv_name;
    private String mUrl;
    private String name;
    private TheProgressDialog dialog;
    private Bitmap bitmap_get, bitmap_big;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // Clicks on the outer layout and on the save button both go to this activity's onClick.
        findViewById(R.id.layout).setOnClickListener(this);
        photoview = (PhotoView) findViewById(R.id.img_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ImageButton save = (ImageButton) findViewById(R.id.btn_download);
        save.setOnClickListener(this);
        dialog = new TheProgressDialog(mActivity);
        mUrl = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        tv_name.setText(name);
        // Preview bitmap, shown until the full image arrives.
        bitmap_get = getIntent().getParcelableExtra("bitmap");
        // The attacher wraps the PhotoView for pinch zoom and pan; its update() has to be called
        // whenever the view's bitmap changes.
        mAttacher = new PhotoViewAttacher(photoview);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float v, float v1) {
                finish();

            }

        });
        photoview.setImageBitmap(bitmap_get);
        DisplayImageOptions options = ImageLoaderUtils.getCustomHeaderOption();
        // The loader calls these callbacks: the start shows the dialog, and completion or failure
        // dismisses it.
        ImageLoader.getInstance().displayImage(mUrl, photoview, options,
                new WTImageLoadingListener(photoview) {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageActivity.this.dialog.dismiss();
                        ImageActivity.this.photoview.setImageBitmap(loadedImage);
                        // The preview is recycled only after the view holds loadedImage, so a
                        // bitmap that is still being drawn is never freed.
                        if (bitmap_get != null && !bitmap_get.isRecycled()) {
                            bitmap_get.recycle();
                        }
                        bitmap_big = loadedImage;
                        // Recomputes the zoom bounds for the new bitmap's size.
                        mAttacher.update();
                    }

                    @Override
                    public void onLoadingStarted(String imageUri,
                                                 View view) {
                        super.onLoadingStarted(imageUri, view);
                        ImageActivity.this.dialog.show();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        ImageActivity.this.dialog.dismiss();
                        Toast.makeText(ImageActivity.this.mActivity, R.string.error_net_img, Toast.LENGTH_LONG).show();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // 500 is the request code passed to BaseActivity.requestPermission; the callback
                // decides which branch runs.
                requestPermission(500, new RequestPermissionCallback() {
                    @Override
                    public void granted() {
                        dialog.show();
                        ProjectUtil.showToast(mActivity, R.string.downloading, Toast.LENGTH_SHORT);
                        FileUtils.downloadFileByUrl(mActivity, mUrl, name);
                        // 下载在 DownloadFileService 中进行，交给服务后就关闭进度框
                        dialog.dismiss();
                    }

                    @Override
                    public void denied() {
                        ProjectUtil.showToast(mActivity, R.string.no_camera_permission, Toast.LENGTH_SHORT);
                    }
                });
                break;
            case R.id.layout:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled; other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (bitmap_big != null && bitmap_big.isRecycled()) {
            bitmap_big.recycle();
            System.gc();
        }
        super.onDestroy();
    }
}
