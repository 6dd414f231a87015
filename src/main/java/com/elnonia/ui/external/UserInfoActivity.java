/*
 * Shows the signed-in user's display name, description and avatar, and lets the user edit each
 * one. Taps on the three rows go through onClick. The name and description rows open a text
 * dialog, and the avatar row opens a camera-or-gallery picker. A picked image comes back in
 * onActivityResult, is cropped square, then goes through two chained background tasks: a file
 * upload, then a call that records the returned URL. On success, each task writes the new values
 * into the session user cache, saves it, updates the UserManager cache by uid and refreshes the
 * views.
 */
package com.elnonia.ui.external;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtAsyncTask;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.StringUtils;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.FileUpload;
import com.elnonia.data.executor.CustomMultipartEntity;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.UserDataContext;
import com.soundcloud.android.crop.Crop;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.io.File;

public class UserInfoActivity extends BaseActivity
{
    /**
     * The three clickable rows; onClick tells them apart by view id to choose which dialog to
     * open.
     */
    private RelativeLayout layout_head, layout_name, layout_desc;
    private ImageView img_head;
    private TextView tv_name, tv_desc;
    /**
     * Reloaded from the session on every onStart, so the labels show the latest values each time
     * the screen comes back to the foreground.
     */
    private User me;
    /**
     * Kept in a field so the picker's button listener can dismiss it before launching the camera
     * or gallery.
     */
    private AlertDialog dialog_select;
    /**
     * One progress dialog shared by all three tasks; the upload chain shows it in Http_upload and
     * dismisses it either on upload failure or at the end of Http_upload_com.
     */
    private TheProgressDialog progress;
    /**
     * Camera output location, set just before launching the capture intent and read back for
     * request 13, because the camera writes to this file instead of returning the image in the
     * result intent.
     */
    private Uri uri;
    private String mName, mDesc;
    /**
     * Counter appended to crop output names so each crop in this activity instance gets its own
     * file: cropped0.jpg, then cropped1.jpg, and so on.
     */
    private int filename;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // Sets up the toolbar as the action bar with the userInfo title; the second argument is
        // passed as true.
        initToolBarAndSetSupportActionBar(R.string.userInfo, true);

        layout_head = (RelativeLayout) this.findViewById(R.id.layout_head);
        layout_name = (RelativeLayout) this.findViewById(R.id.layout_name);
        layout_desc = (RelativeLayout) this.findViewById(R.id.layout_desc);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_desc = (TextView) this.findViewById(R.id.tv_dec);
        img_head = (ImageView) this.findViewById(R.id.img_head);

        // The activity's own onClick handles all three rows.
        layout_head.setOnClickListener(this);
        layout_name.setOnClickListener(this);
        layout_desc.setOnClickListener(this);

        // Created once per activity instance and reused by every task below.
        progress = new TheProgressDialog(mActivity);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow closes the screen with the base class's finish animation;
                // the item still reaches super afterwards.
                finishAnim();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        me = HbSessionContext.getInstance().getUserMe();
        String meName = me.getDisplayName();
        tv_name.setText(meName);
        tv_desc.setText(me.getDescription());
        // The avatar size comes from the avatar_medium dimension, truncated to whole pixels; the
        // display name is passed along with the URL.
        BitmapUtils.showAvatar(mActivity, img_head, meName, me.getAvatarUrl(),
                (int) getResources().getDimension(R.dimen.avatar_medium));

    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.layout_desc:
                AnalyticsAgent.onLogEvent(EventNames.user_edit_desc);
                // Type 1 edits the description and type 0 edits the display name; showDialog_edit
                // branches on this number.
                showDialog_edit(1);
                break;

            case R.id.layout_head:
                AnalyticsAgent.onLogEvent(EventNames.user_edit_avatar);
                showDialog_select();
                break;

            case R.id.layout_name:
                AnalyticsAgent.onLogEvent(EventNames.user_edit_name);
                showDialog_edit(0);
                break;
            default:
                break;
        }
    }

    /* 选择图片时对话框 */
    private void showDialog_select()
    {
        View view_dialog = LayoutInflater.from(mActivity).inflate(
                R.layout.dialog_select_avater, null);

        // Both buttons share one listener built by onClickSelectDialog, which branches on the
        // clicked button's id.
        view_dialog.findViewById(R.id.btn1).setOnClickListener(
                onClickSelectDialog());
        view_dialog.findViewById(R.id.btn2).setOnClickListener(
                onClickSelectDialog());

        dialog_select = new CustomAlertDialogBuilder(mActivity,
                R.style.theDialog).setTitle(R.string.select_img)
                .setView(view_dialog).create();

        dialog_select.show();
        // Set after show, so a touch outside the picker dismisses it without choosing a source.
        dialog_select.setCanceledOnTouchOutside(true);
    }

    private View.OnClickListener onClickSelectDialog() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // btn1 takes a photo and btn2 picks from the gallery; each dismisses the picker
                // first so it does not stay over the launched screen.
                switch (v.getId()) {
                    case R.id.btn1:
                        dialog_select.dismiss();
                        // The camera is launched only after the runtime permission is granted; on
                        // denial a toast is shown and nothing starts.
                        requestPermission(501, new RequestPermissionCallback() {
                            @Override
                            public void granted() {
                                Intent camera = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                File dir = StorageUtils
                                        .getCacheDirectory(mActivity);
                                // A millisecond timestamp name in the image-loader cache directory
                                // gives each capture a new file.
                                File file_img = new File(dir,
                                        System.currentTimeMillis() + ".jpg");
                                // Stored in the field because the capture result does not carry
                                // this location back.
                                uri = Uri.fromFile(file_img);
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                camera.putExtra(
                                        MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                // Request code 13 is matched in onActivityResult, which then crops
                                // the file at uri.
                                startActivityForResult(camera, 13);
                            }

                            @Override
                            public void denied() {
                                ProjectUtil.showToast(mActivity, R.string.no_camera_permission, Toast.LENGTH_SHORT);
                            }
                        });
                        break;
                    case R.id.btn2:
                        dialog_select.dismiss();
                        // The gallery path makes no permission request; the chosen image's Uri
                        // comes back in the result intent under request code 14.
                        Intent picture = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(picture, 14);
                        break;
                }
            }
        };
    }

    /* 修改姓名和个人描述对话框 */
    private void showDialog_edit(final int type)
    {
        // Type 0 prefills the current display name and type 1 the description, both read fresh
        // from the session; any other type leaves empty text and title id 0.
        String text = "";
        int titleId = 0;
        switch (type)
        {
            case 0:
                text = HbSessionContext.getInstance().getUserMe()
                        .getDisplayName();
                titleId = R.string.editusername;
                break;
            case 1:
                text = HbSessionContext.getInstance().getUserMe()
                        .getDescription();
                titleId = R.string.edituserdesc;

                break;
        }

        View view_dialog = LayoutInflater.from(mActivity).inflate(
                R.layout.dialog_edittext, null);
        final EditText title = (EditText) view_dialog
                .findViewById(R.id.et_title);
        title.setText(text);

        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity,
                R.style.theDialog)
                .setTitle(titleId)
                .setView(view_dialog)
                .setPositiveButton(R.string.finish,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                // Trimmed, so a name made only of spaces counts as empty.
                                String content = title.getText().toString()
                                        .trim();
                                // For names, empty input or input rejected by isDisplayNmae
                                // reopens a fresh dialog prefilled from the session, so the typed
                                // text is lost, and a toast explains why. Descriptions pass
                                // through unchecked and may be empty.
                                if ((type == 0)
                                        && (TextUtils.isEmpty(content)))
                                {
                                    showDialog_edit(type);
                                    ProjectUtil
                                            .showToast(
                                                    mActivity,
                                                    R.string.empty_name,
                                                    Toast.LENGTH_SHORT);
                                } else if ((type == 0)
                                        && (!StringUtils
                                                .isDisplayNmae(content)))
                                {
                                    showDialog_edit(type);
                                    ProjectUtil.showToast(mActivity,
                                            R.string.error_displayname,
                                            Toast.LENGTH_SHORT);
                                } else
                                {
                                    // The server call always receives both fields: the edited one
                                    // from the input and the other from the session, so the
                                    // unedited field is sent back unchanged.
                                    String name = "";
                                    String desc = "";
                                    switch (type)
                                    {
                                        case 0:
                                            name = content;
                                            desc = HbSessionContext
                                                    .getInstance()
                                                    .getUserMe()
                                                    .getDescription();
                                            new Http_editInfo().execute(name,
                                                    desc);
                                            break;
                                        case 1:
                                            name = HbSessionContext
                                                    .getInstance().getUserMe()
                                                    .getDisplayName();
                                            desc = content;

                                            new Http_editInfo().execute(name,
                                                    desc);
                                            break;
                                    }
                                }

                            }
                        })
                .setNegativeButton(R.string.cancle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).create();

        //自动弹出软键盘
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested in onShow because the EditText has to be on screen for
                // showSoftInput to take effect.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
                // Moves the cursor to the end so typing continues after the prefilled text.
                title.setSelection(title.length());
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of every request are ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 13:
                    // The camera result has no data to read; the image is in the file saved in uri
                    // when the capture was launched.
                    beginCrop(uri);
                    break;
                case 14:
                    // The gallery returns the chosen image's content Uri in the result intent.
                    Uri selectedImage = data.getData();
                    beginCrop(selectedImage);
                    break;
                case Crop.REQUEST_CROP:
                    // The crop result is always a file Uri built by beginCrop, so uploadAvatar can
                    // take the file path straight from it.
                    uploadAvatar(Crop.getOutput(data));
                    break;
            }
        }
    }

    private void beginCrop(Uri source) {
        // Writes the cropped image into the cache directory under a new name per crop; the result
        // comes back through onActivityResult as Crop.REQUEST_CROP.
        Uri outputUri = Uri.fromFile(new File(StorageUtils.getCacheDirectory(mActivity), "cropped" + filename++ + ".jpg"));
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    private void uploadAvatar(Uri uri) {
        // The transfer-progress callback is received but does nothing; only the indeterminate
        // progress dialog is shown.
        new Http_upload(new File(uri.getPath()), new CustomMultipartEntity.ProgressListener() {

            @Override
            public void transferred(long num) {

            }
        }).execute();
    }

    /**
     * First step of the avatar change: uploads the cropped file. On OK it hands the returned URL
     * to Http_upload_com and leaves the progress dialog open; otherwise it closes the dialog and
     * shows a network error toast.
     */
    private class Http_upload extends
            AsyncTask<String, Integer, HbExecuteResult<FileUpload>>
    {
        File file;
        CustomMultipartEntity.ProgressListener listener;

        public Http_upload(File file, CustomMultipartEntity.ProgressListener listener)
        {
            super();
            this.file = file;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute()
        {
            progress.show();
        }

        @Override
        protected HbExecuteResult<FileUpload> doInBackground(String... params)
        {
            // The params array is not used; the file and listener come from the constructor.
            return UserDataContext.getInstance().upload_avatar(listener, file);
        }

        @Override
        protected void onPostExecute(HbExecuteResult<FileUpload> result)
        {
            if (HbResultCode.OK.equals(result.code))
            {
                // The progress dialog stays up here; Http_upload_com dismisses it when the second
                // call finishes.
                new Http_upload_com().execute(result.data.url);
            } else
            {
                progress.dismiss();
                ProjectUtil.showNetErrorToast(mActivity, result.code, false,
                        "上传文件失败");
            }

        }
    }

    /**
     * Second step: registers the uploaded URL with the server, and on OK stores it as the user's
     * avatar.
     */
    private class Http_upload_com extends
            AsyncTask<String, Integer, HbExecuteResult<Void>>
    {
        String avatar;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected HbExecuteResult<Void> doInBackground(String... params)
        {
            // Saved in a field so onPostExecute can write the URL into the caches after the call
            // returns.
            avatar = params[0];
            return UserDataContext.getInstance().upload_comp(params[0]);
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Void> result)
        {
            // Dismissed before checking the result, so the dialog closes on both success and
            // failure.
            progress.dismiss();
            if (HbResultCode.OK.equals(result.code))
            {
                // Updates the session cache and persists it, then updates UserManager's cache by
                // uid, and redraws the avatar from the session cache.
                HbSessionContext.getInstance().userCache.avatar = avatar;
                HbSessionContext.getInstance().save();
                UserManager.getInstance().updateUserAvatarUrlInCache(
                        HbSessionContext.getInstance().userCache.uid, avatar);
                BitmapUtils.showAvatar(
                        mActivity,
                        img_head,
                        HbSessionContext.getInstance().userCache.display_name,
                        HbSessionContext.getInstance().userCache.avatar,
                        (int) getResources().getDimension(
                                R.dimen.avatar_medium));

                Toast.makeText(mActivity, R.string.success_upload,
                        Toast.LENGTH_LONG).show();
            } else
            {
                ProjectUtil.showNetErrorToast(mActivity, result.code, false,
                        "加入数据库失败");
            }
        }
    }

    /**
     * 修改个人信息
     * */
    private class Http_editInfo extends
            WtAsyncTask<String, Integer, HbExecuteResult<Void>>
    {
        /**
         * Hold the sent values so onPostExecute can write them into the caches once the server
         * accepts them.
         */
        String username;
        String desc;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected HbExecuteResult<Void> doInBackground(String... params)
        {
            username = params[0];
            desc = params[1];
            return UserDataContext.getInstance().edit_info(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Void> result)
        {
            super.onPostExecute(result);
            // Dismissing the progress dialog and applying the result both happen only when the
            // base class's handleResult returns true.
            if (handleResult(mActivity))
            {
                progress.dismiss();
                if (HbResultCode.OK.equals(result.code))
                {
                    // Both fields are written even if only one was edited, matching the pair sent
                    // to the server.
                    HbSessionContext.getInstance().userCache.desc = desc;
                    HbSessionContext.getInstance().userCache.display_name = username;
                    HbSessionContext.getInstance().save();
                    UserManager.getInstance().updateUserDisplayNameInCache(
                            HbSessionContext.getInstance().userCache.uid,
                            username);
                    UserManager.getInstance().updateUserDescriptionInCache(
                            HbSessionContext.getInstance().userCache.uid, desc);
                    tv_name.setText(username);
                    tv_desc.setText(desc);
                    ProjectUtil.showToast(mActivity,
                            R.string.edit_checkitem_success,
                            Toast.LENGTH_SHORT);
                } else
                {
                    ProjectUtil.showNetErrorToast(mActivity, result.code, false,
                            getResources().getString(R.string.edit_me_info_failed));
                }
            }
        }
    }
}
