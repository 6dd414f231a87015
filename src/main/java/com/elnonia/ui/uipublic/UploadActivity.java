package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.FileUpload;
import com.elnonia.data.executor.CustomMultipartEntity;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.ProjectDataContext;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (type_to 13) or picks one from the gallery (type_to 14), or uses the
 * "latest_photo_path" it is given, and uploads it at once. Where it goes depends on type_from:
 * 3 the project's files ("xid" is the folder, "" for the top), 8 a comment, 100 a new version of
 * the file "xid", any other value the attachments of the application "xid" of that type (1 task,
 * 2 event, 4 topic, 5 document). "pid" is the project. On success the result carries "fileId" and
 * "selectedPhotoPath".
 */
public class UploadActivity extends BaseActivity {

    /**
     * These values are also the request codes for startActivityForResult, and onActivityResult
     * switches on them.
     */
    public static final int TYPE_TO_CAMERA = 13;
    public static final int TYPE_TO_ALBUM = 14;

    /**
     * Only these type_from values get their own branch. Any other value goes to
     * addFileToApplication as the application type.
     */
    public static final int TYPE_FROM_FILES = 3;
    public static final int TYPE_FROM_COMMENT = 8;
    public static final int TYPE_FROM_FILE_VERSION = 100;

    private int mTypeFrom;
    private String mProjectId;
    private String mTargetId;
    /**
     * Where the camera writes its photo; read back when the camera returns.
     */
    private File mCameraFile;
    /**
     * The image being uploaded. onPhotoReady sets it, and upload, Http_UploadVersion and
     * onUploaded read it.
     */
    private File mPhoto;

    private ImageView mPreview;
    private TextView mName;
    private TheProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        Intent intent = getIntent();
        // A missing type_from means project files, and a missing type_to means the gallery.
        mTypeFrom = intent.getIntExtra("type_from", TYPE_FROM_FILES);
        mProjectId = intent.getStringExtra("pid");
        mTargetId = intent.getStringExtra("xid");
        int typeTo = intent.getIntExtra("type_to", TYPE_TO_ALBUM);
        initToolBarAndSetSupportActionBar(typeTo == TYPE_TO_CAMERA ? R.string.newpicture : R.string.picture, true);

        mPreview = (ImageView) findViewById(R.id.img_icon);
        mName = (TextView) findViewById(R.id.tv_name);
        mProgress = new TheProgressDialog(mActivity);
        // The camera path saved in onSaveInstanceState is restored so the camera's result can
        // still be read after recreation.
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString("camera_file");
            if (cameraPath != null) {
                mCameraFile = new File(cameraPath);
            }
        }

        // A given path skips the camera and the gallery and goes straight to upload.
        String latestPhoto = intent.getStringExtra("latest_photo_path");
        if (!TextUtils.isEmpty(latestPhoto)) {
            onPhotoReady(new File(latestPhoto));
        } else if (savedInstanceState != null && (typeTo != TYPE_TO_CAMERA || mCameraFile != null)) {
            // The camera or gallery started before recreation delivers its result here. A camera
            // screen recreated while its permission request was pending asks again below.
        } else if (typeTo == TYPE_TO_CAMERA) {
            openCamera();
        } else {
            // The gallery result returns with request code TYPE_TO_ALBUM.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), TYPE_TO_ALBUM);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved only once the camera has been started.
        if (mCameraFile != null) {
            outState.putString("camera_file", mCameraFile.getAbsolutePath());
        }
    }

    private void openCamera() {
        // If permission is refused, the screen closes after a toast.
        requestPermission(CAMERA_REQUEST_CODE, new RequestPermissionCallback() {
            @Override
            public void granted() {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // mCameraFile is set before the camera starts so onSaveInstanceState can keep it.
                // The name is the current time in milliseconds plus ".jpg".
                mCameraFile = new File(StorageUtils.getCacheDirectory(mActivity), System.currentTimeMillis() + ".jpg");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mActivity, "com.elnonia.provider", mCameraFile);
                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(mCameraFile);
                }
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(camera, TYPE_TO_CAMERA);
            }

            @Override
            public void denied() {
                ProjectUtil.showToast(mActivity, R.string.no_camera_permission, Toast.LENGTH_SHORT);
                finishAnim();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing taken or picked: the screen closes without a result.
        if (resultCode != RESULT_OK) {
            finishAnim();
            return;
        }
        // An OK result with any other request code does nothing.
        switch (requestCode) {
            case TYPE_TO_CAMERA:
                // The camera writes into mCameraFile, so the returned intent is not read. A null
                // or missing file leads onPhotoReady to a toast and closing the screen.
                onPhotoReady(mCameraFile);
                break;
            case TYPE_TO_ALBUM:
                // No returned URI counts the same as a failed copy.
                File copy = data == null || data.getData() == null ? null : copyToCache(data.getData());
                if (copy == null) {
                    ProjectUtil.showToast(mActivity, R.string.error_net_img, Toast.LENGTH_SHORT);
                    finishAnim();
                } else {
                    onPhotoReady(copy);
                }
                break;
        }
    }

    /**
     * The uploads need a file path, so a picked image is copied into the image cache directory
     * under its display name.
     */
    private File copyToCache(Uri uri) {
        String name = null;
        // The display name is taken from the first row only. A null cursor or an empty cursor
        // leaves the name null.
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name != null) {
            // Only the last path segment is kept, so "a/b.jpg" becomes "b.jpg" and the copy stays
            // inside the cache directory.
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name)) {
            name = System.currentTimeMillis() + ".jpg";
        }
        // FileOutputStream truncates, so an earlier file of the same name is overwritten.
        File file = new File(StorageUtils.getCacheDirectory(mActivity), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // The provider may give no stream, and then no copy is made.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            // The copy runs in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closing here lets a failed flush reach the catch and return null. The later
            // closeSilently calls then find the streams already closed.
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeSilently(out);
            IoUtils.closeSilently(in);
        }
    }

    private void onPhotoReady(File photo) {
        mPhoto = photo;
        // A missing file toasts and closes the screen instead of starting an upload.
        if (photo == null || !photo.exists()) {
            ProjectUtil.showToast(mActivity, R.string.error_net_img, Toast.LENGTH_SHORT);
            finishAnim();
            return;
        }
        mName.setText(photo.getName());
        mPreview.setImageBitmap(BitmapUtils.createImageThumbnail(photo.getAbsolutePath()));
        upload();
    }

    private void upload() {
        mProgress.show();
        String name = mPhoto.getName();
        String path = mPhoto.getAbsolutePath();
        int size = (int) mPhoto.length();
        // Files and comments use FileManager, versions use Http_UploadVersion, and every other
        // type_from uses the application branch. All of them end in onUploaded or onUploadFailed.
        switch (mTypeFrom) {
            case TYPE_FROM_FILES:
                // mTargetId is the destination folder here.
                FileManager.getInstance().addFileToProject(mProjectId, mTargetId, name, path, size, new UploadResponse());
                break;
            case TYPE_FROM_COMMENT:
                // A comment upload passes no xid, only the project.
                FileManager.getInstance().addFileToCommentWithProjectId(mProjectId, name, path, size, new UploadResponse());
                break;
            case TYPE_FROM_FILE_VERSION:
                new Http_UploadVersion().execute();
                break;
            default:
                // mTypeFrom goes through unchanged as the application type, for example 1 for a
                // task.
                FileManager.getInstance().addFileToApplication(mTargetId, mTypeFrom, mProjectId, name, path, size, new UploadResponse());
                break;
        }
    }

    /**
     * Both callbacks move to the UI thread with runOnUiThread before they dismiss the dialog or
     * finish the screen.
     */
    private class UploadResponse extends WebApiWithObjectResponse {
        @Override
        public void onSuccess(final Object object) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result object is cast to the FileManager's File to read the new id.
                    onUploaded(((com.solrevia.core.file.File) object).getFileId());
                }
            });
        }

        @Override
        public boolean onFailure(String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUploadFailed();
                }
            });
            return super.onFailure(error);
        }
    }

    /**
     * A new version of the file "xid" goes through the file box upload, which names the file by
     * "fid".
     */
    private class Http_UploadVersion extends AsyncTask<Void, Integer, HbExecuteResult<FileUpload>> {
        @Override
        protected HbExecuteResult<FileUpload> doInBackground(Void... params) {
            // Transfer progress is ignored, and the dialog stays indeterminate.
            return ProjectDataContext.getInstance().upload_picture(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                }
            }, mProjectId, mPhoto, 4, mTargetId, "file", "file");
        }

        @Override
        protected void onPostExecute(HbExecuteResult<FileUpload> result) {
            // Only HbResultCode.OK counts as success. A version upload reports mTargetId as its
            // file id.
            if (HbResultCode.OK.equals(result.code)) {
                onUploaded(mTargetId);
            } else {
                onUploadFailed();
            }
        }
    }

    private void onUploaded(String fileId) {
        // Once the screen is finishing, a late result is dropped.
        if (isFinishing()) {
            return;
        }
        mProgress.dismiss();
        // The screen that asked for the upload reloads its files when it is shown again.
        switch (mTypeFrom) {
            case 1:
                TaskDetailsActivity.isUpdateFiles = true;
                break;
            case 2:
                EventDetailsActivity.isUpdateFiles = true;
                break;
            case 4:
                TopicDetailsActivity.isUpdateFiles = true;
                break;
            case TYPE_FROM_FILE_VERSION:
                FileDetailsActivity.updateImage = true;
                break;
        }
        ProjectUtil.showToast(mActivity, R.string.success_upload, Toast.LENGTH_SHORT);
        // fileId is the server's new id, or xid for a version. selectedPhotoPath is the local copy
        // that was uploaded.
        setResult(RESULT_OK, new Intent()
                .putExtra("fileId", fileId)
                .putExtra("selectedPhotoPath", mPhoto.getAbsolutePath()));
        finishAnim();
    }

    private void onUploadFailed() {
        // The same guard as onUploaded, so a closed screen shows no toast.
        if (isFinishing()) {
            return;
        }
        mProgress.dismiss();
        ProjectUtil.showToast(mActivity, R.string.error_net_post, Toast.LENGTH_SHORT);
        finishAnim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishAnim();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }
}
