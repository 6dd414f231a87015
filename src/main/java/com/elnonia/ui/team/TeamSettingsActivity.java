/*
 * Shows one team's name, owner phone, description and logo, and lets a user who holds the
 * team-edit permission change them. The team id comes from the launching intent. onStart reads the
 * team from TeamManager's cache and fills the views, and each successful edit or logo upload
 * refreshes them the same way. Text edits go through a dialog that resends all three text fields
 * with one of them replaced. A new logo comes from the camera or the gallery, goes through a
 * square crop and is uploaded as PNG bytes, while the uri field carries the camera photo's
 * location from launch to result.
 */
package com.elnonia.ui.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.soundcloud.android.crop.Crop;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class TeamSettingsActivity extends BaseActivity
{

    /**
     * These text views double as edit buttons, and their ids decide in onClick which field is
     * edited.
     */
    private TextView tv_teamName_, tv_teamNumber_,
            tv_teamDesc_;
    private ImageView img_teamLogo;
    private String mTeamId;
    private String mTeamName;

    /**
     * Counter added to each cropped output name, so every crop in this activity's lifetime writes
     * a new file: cropped0.jpg, then cropped1.jpg, and so on.
     */
    private int filename;
    /**
     * Avatar source picker; it is created in showDialog_select and dismissed when either of its
     * two buttons is tapped.
     */
    private AlertDialog dialog_select;

    /**
     * Where the camera writes its photo. It is set before the camera starts, read when request 13
     * returns, and then replaced by the scaled copy's URI.
     */
    private Uri uri;
    /**
     * Cached team shown on screen. It stays null until fillData finds a non-empty team id, and the
     * edit dialogs read the unchanged fields from it.
     */
    private Team mTeam;
    private TheProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_settings);
        initToolBarAndSetSupportActionBar(R.string.team_settings, true);
        mTeamId = getIntent().getStringExtra("teamId");
        mTeamName = getIntent().getStringExtra("teamName");

        // Views and click listeners are bound once here, while the data itself is filled in
        // onStart.
        findViews();
    }

    private void findViews()
    {

        progress = new TheProgressDialog(mActivity);

        tv_teamName_ = (TextView)findViewById(R.id.tv_name_);
        tv_teamNumber_ = (TextView)findViewById(R.id.tv_phone_);
        tv_teamDesc_ = (TextView)findViewById(R.id.tv_desc_);
        img_teamLogo = (ImageView)findViewById(R.id.img_head);

        tv_teamName_.setOnClickListener(this);
        tv_teamNumber_.setOnClickListener(this);
        tv_teamDesc_.setOnClickListener(this);
        img_teamLogo.setOnClickListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Refilling on every start makes the screen show the cache again after the camera, gallery
        // or crop screens return.
        fillData();
    }

    private void fillData()
    {
        // Without a team id nothing is fetched and mTeam keeps its previous value.
        if (!TextUtils.isEmpty(mTeamId))
        {
            mTeam = TeamManager.getInstance().fetchTeamFromCacheByTeamId(mTeamId);
            setTeamInfo();
        }
    }

    private void setTeamInfo()
    {

        tv_teamName_.setText(mTeam.getName());
        tv_teamNumber_.setText(mTeam.getOwnerPhoneNumber());
        tv_teamDesc_.setText(mTeam.getDescription());
        // The logo URL is requested at the large avatar size, in pixels taken from the dimension
        // resource, along with the default-logo flag.
        BitmapUtils.showLogo(img_teamLogo, mTeam.getLogoUrlByLength((int)getResources().getDimension(
                R.dimen.avatar_large)), mTeam.isDefaultLogo());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // finishAnim runs here, and the event still falls through to the superclass.
                finishAnim();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {

        // Every click is checked against the team-edit permission for this team, including the
        // camera and gallery buttons inside the picker dialog. Without that permission the user
        // only sees a toast.
        if (Director.getInstance().hasPermission(Permission.Team.EDIT_TEAM_SETTING, mTeamId))
        {

            switch(v.getId())
            {

                case R.id.btn1:
                    // These two ids exist only inside the picker dialog, so dialog_select has
                    // already been created by the time they arrive here.
                    dialog_select.dismiss();

                    // The camera starts only after request 501 is granted; a denial shows a toast
                    // and nothing else.
                    requestPermission(501, new RequestPermissionCallback() {
                        @Override
                        public void granted() {
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File dir = StorageUtils.getCacheDirectory(mActivity);
                            // Naming the file by the current time gives each photo its own file in
                            // the cache directory.
                            File file_img = new File(dir, System.currentTimeMillis() + ".jpg");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(mActivity, "com.elnonia.provider", file_img);
                            } else {
                                uri = Uri.fromFile(file_img);
                            }
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 1
                            // High.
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
                    // The gallery result comes back under request code 14, with the picked image
                    // in the result intent's data.
                    Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(picture, 14);
                    break;

                case R.id.img_head:
                    showDialog_select();
                    break;

                case R.id.tv_name_:
                    // The type argument picks the field: 0 is the name, 1 the owner phone and 2
                    // the description.
                    showEditDialog(getResources().getString(R.string.edit_team_name), mTeam.getName(), 0);
                    break;

                case R.id.tv_phone_:
                    showEditDialog(getResources().getString(R.string.edit_team_phone), mTeam.getOwnerPhoneNumber(),
                            1);
                    break;

                case R.id.tv_desc_:
                    showEditDialog(getResources().getString(R.string.edit_team_desc), mTeam.getDescription(), 2);
                    break;
            }
        }
        else
        {
            ProjectUtil.showToast(mActivity, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT);
        }
    }

    private void showEditDialog(String editWhat, final String text, final int type)
    {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edittext, null, false);
        final EditText editText = (EditText)view.findViewById(R.id.et_title);
        editText.setText(text);
        // Places the cursor after the existing text.
        editText.setSelection(text.length());

        // Phone edits get the phone keypad, and the other two fields use plain text input.
        if (type == 1)
        {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else
        {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(editWhat)
                .setView(view)
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
                {

                    // Cancel does nothing beyond closing the dialog.
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                })
                .setPositiveButton(R.string.finish, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        String rename = editText.getText().toString().trim();
                        // A request is sent only when the trimmed input is non-empty and differs
                        // from the current value. For a current name of "Alpha", typing " Alpha "
                        // trims back to "Alpha", so nothing is sent.
                        if (!TextUtils.isEmpty(rename) && !rename.equals(text))
                        {
                            WebApiWithObjectResponse response = new WebApiWithObjectResponse()
                            {
                                @Override
                                public void onSuccess(Object object)
                                {
                                    // runOnUiThread keeps the progress dialog and the views on the
                                    // main thread, whichever thread makes the callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                            // fillData reads the team from the cache again so the
                                            // saved value appears.
                                            fillData();
                                        }
                                    });
                                }

                                @Override
                                public boolean onFailure(String code, int statusCode)
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                        }
                                    });
                                    // After the progress dialog is hidden, any further failure
                                    // handling is left to the base response class.
                                    return super.onFailure(code, statusCode);
                                }
                            };

                            // editTeamInfo always takes all three fields, so the edited one gets
                            // the new text and the other two are resent from mTeam.
                            switch(type)
                            {
                                case 0:
                                    TeamManager.getInstance().editTeamInfo(mTeamId, rename,
                                            mTeam.getOwnerPhoneNumber(), mTeam.getDescription(), response);
                                    break;
                                case 1:
                                    TeamManager.getInstance().editTeamInfo(mTeamId, mTeam.getName(), rename,
                                            mTeam.getDescription(), response);
                                    break;
                                case 2:
                                    TeamManager.getInstance().editTeamInfo(mTeamId, mTeam.getName(),
                                            mTeam.getOwnerPhoneNumber(), rename, response);
                                    break;
                            }
                            // Shown after the request starts; both callbacks dismiss it.
                            progress.show();
                        }
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so cancelled or failed returns are ignored.
        if (-1 == resultCode)
        {
            switch(requestCode)
            {
                case 13:
                    // Reads the photo written to uri, passes it to BitmapUtils.zoom with factor
                    // 0.5, saves that result under a new URI and crops from there.
                    Bitmap bitmap = BitmapUtils.uriToBitmap(mActivity, uri);
                    uri = BitmapUtils.bitmapToUri(mActivity, BitmapUtils.zoom(bitmap, 0.5f));
                    beginCrop(uri);
                    break;

                case 14:
                    Uri selectedImage = data.getData();
                    beginCrop(selectedImage);
                    break;

                // 6709 is the code under which the crop screen started in beginCrop reports back,
                // and its output URI is uploaded.
                case 6709:
                    uploadAvatar(Crop.getOutput(data));
                    break;
            }
        }
    }

    private void showDialog_select()
    {
        View view_dialog = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_avater, null);
        // Both buttons route to this activity's onClick, where ids btn1 and btn2 are handled.
        view_dialog.findViewById(R.id.btn1).setOnClickListener(this);
        view_dialog.findViewById(R.id.btn2).setOnClickListener(this);

        dialog_select = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.select_img)
                .setView(view_dialog)
                .create();

        dialog_select.show();
        dialog_select.setCanceledOnTouchOutside(true);

    }

    private void beginCrop(Uri source)
    {
        // The crop output always goes to a file URI in the image loader's cache directory.
        Uri outputUri = Uri.fromFile(new File(StorageUtils.getCacheDirectory(mActivity), "cropped" + filename++
                + ".jpg"));
        // asSquare fixes the crop at a 1:1 ratio, and start(this) sends the result to
        // onActivityResult.
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    private void uploadAvatar(Uri uri)
    {
        Bitmap bitmap = BitmapUtils.uriToBitmap(mActivity, uri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output. The bitmap is
        // recycled right away because only the bytes are needed after this.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] bytes = baos.toByteArray();
        progress.show();
        TeamManager.getInstance().uploadTeamLogo(mTeamId, bytes, "png", new WebApiResponse() {
            @Override
            public void onSuccess() {
                // The team is read from the cache again on the callback's own thread, and the
                // views are then refreshed on the main thread.
                mTeam = TeamManager.getInstance().fetchTeamFromCacheByTeamId(mTeamId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        setTeamInfo();
                    }
                });
            }

            @Override
            public boolean onFailure(String code, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                    }
                });
                return super.onFailure(code, statusCode);
            }
        });

    }
}
