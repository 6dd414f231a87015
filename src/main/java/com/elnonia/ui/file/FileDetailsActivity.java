/*
 * Shows one file's details in a list adapter, reading the file and its project name from the
 * FileManager and ProjectManager caches. The launch "type" extra decides in onCreate what else
 * happens. The screen may refresh the project (marking a notification read first), take a cached
 * cover bitmap, or set the static updateImage flag so that onStart fetches the file from the
 * server. Editing the title or description through the adapter sets isEdit and editType, and the
 * action bar is rebuilt into OK/cancel mode. The OK item, the home button and the back key then
 * commit or cancel that edit. Sub-menu ids replace the picture, preview, delete or share the file.
 */
package com.elnonia.ui.file;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.AppsUtils;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.ui.applicationdetails.DetailAdapterBase;
import com.elnonia.ui.applicationdetails.DetailBaseActivity;
import com.elnonia.ui.applicationdetails.ListViewFileDetailAdapter;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.message.NotifierUtil;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.elnonia.ui.uipublic.AttachmentActivity;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileDetailsActivity extends DetailBaseActivity {

    /**
     * Values of the "type" intent extra naming where the screen was opened from; a missing extra
     * is read as TYPE_FROM_FILELIST.
     */
    public static final int TYPE_FROM_MSG = 1;
    public static final int TYPE_FROM_NOTIFY = 2;
    public static final int TYPE_FROM_FILELIST = 3;
    public static final int TYPE_FROM_ATTACHMENT = 4;
    public static final int TYPE_FROM_ADD = 5;

    /**
     * Static, so it is shared by every instance. onCreate sets it for message, notification and
     * attachment launches, and the next onStart fetches the file from the server once and clears
     * it.
     */
    public static boolean updateImage = false;

    File file;
    private String fileId;
    ListViewFileDetailAdapter adapter;
    public Bitmap bitmap;
    public int type;

    /**
     * isEdit is true while a title or description edit is open; editType is 0 for the title and 1
     * for the description, and other values commit or cancel nothing.
     */
    private boolean isEdit = false;
    private int editType;
    /**
     * Set from FileUtils.getIcon returning "-1" for the file's type and extension, the same test
     * OnClickSubMenu uses to choose the camera upload.
     */
    public boolean isPicture;

    @Override
    public DetailAdapterBase initAdapter() {
        adapter = new ListViewFileDetailAdapter(FileDetailsActivity.this, data);
        // Both callbacks record which field changed and call invalidateOptionsMenu, so
        // onPrepareOptionsMenu redraws the bar in edit or normal mode.
        adapter.setEditTitleAndDescListener(new DetailAdapterBase.EditTitleAndDescListener() {

            @Override
            public void onEdit(int type) {
                isEdit = true;
                editType = type;
                invalidateOptionsMenu();
            }

            @Override
            public void onCancelEdit(int type) {
                isEdit = false;
                editType = type;
                invalidateOptionsMenu();
            }
        });
        return adapter;
    }

    @Override
    public String getAppId() {
        return fileId;
    }

    @Override
    public int getAppType() {
        // The same value 3 is passed to httpGetComments in onCreate.
        return 3;
    }

    @Override
    public void fetchDataFromCache(boolean puremessage) {
        // projectName keeps its previous value when the project is not cached.
        Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
        if (project != null)
            projectName = project.getName();
        // If the file is not cached, the adapter keeps its old data and is still notified;
        // isPicture is recomputed only when a file is found.
        file = FileManager.getInstance().fetchFileFromCacheByFileId(fileId);
        if (file != null) {
            isPicture = "-1".equals(FileUtils.getIcon(file.getType(), file.getExtension()));
            adapter.setData(file);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDeleteAttachmentEvent(DeleteAttachmentEvent event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAgent.onLogEvent(EventNames.file_detail);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", TYPE_FROM_FILELIST);
        fileId = intent.getStringExtra("fileId");
        // The file may be null here when it is not cached yet, which is why the file-list and
        // attachment cases check it before loading a bitmap.
        file = FileManager.getInstance().fetchFileFromCacheByFileId(fileId);
        switch (type) {
            case TYPE_FROM_NOTIFY:
                // There is no break in this case, so a notification launch marks the notification
                // read and then also runs the TYPE_FROM_MSG steps below.
                String notyId = intent.getStringExtra("nid");
                NotifierUtil.httpMarkNotificationAsRead(notyId);
            case TYPE_FROM_MSG:
                updateImage = true;
                // The callback posts to the UI thread because it touches the adapter, menu and
                // views; menu permissions for these launches are applied only once the project has
                // arrived.
                httpGetProject(projectId, new WebApiGetProjectInfoResponse() {
                    @Override
                    public void onSuccess(Object project, Object[] members, Object[] labels) {
                        runOnUiThread(() -> {
                            fetchDataFromCache(false);
                            updateActionbarMenu();
                        });
                    }
                });
                break;
            case TYPE_FROM_FILELIST:
                if (file != null)
                    bitmap = FileUtils.getCoverBitmapInCacheByFile(file);
                break;
            case TYPE_FROM_ATTACHMENT:
                updateImage = true;
                if (file != null)
                    bitmap = FileUtils.getCoverBitmapInCacheByFile(file);
                break;
            case TYPE_FROM_ADD:
                break;
        }
        // Comments are requested for every launch type, including TYPE_FROM_ADD, which does
        // nothing else.
        httpGetComments(fileId, 3);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag right after starting the request means a later onStart, for example
        // after returning from another screen, does not fetch again. The cache read below shows
        // the stored data while the request runs.
        if (updateImage) {
            httpGetFile();
            updateImage = false;
        }
        fetchDataFromCache(false);
        if (NetUtils.isNetworkAvailable()) {
            tv_unConnect.setVisibility(View.INVISIBLE);
        } else {
            tv_unConnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept so updateActionbarMenu can change items outside onPrepareOptionsMenu; it stays null
     * until onCreateOptionsMenu runs, and updateActionbarMenu then does nothing.
     */
    private Menu menu_actionbar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu_actionbar = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        // Edit mode swaps the whole menu for the OK item and a cancel home indicator, and returns
        // true without calling super.
        if (isEdit) {
            menu.clear();
            if (editType == 0)
                actionBar.setTitle(R.string.edit_name);
            else if (editType == 1)
                actionBar.setTitle(R.string.edit_desc);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.actionbar_cancel));
            getMenuInflater().inflate(R.menu.actionbar_item_ok, menu);
        } else {
            menu.clear();
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
            getMenuInflater().inflate(R.menu.actionbar_item_detail_file, menu);
            MenuItem actionItem_more = menu.findItem(R.id.actionbar_more);
            MoreActionProvider actionProvider_more = (MoreActionProvider) MenuItemCompat
                    .getActionProvider(actionItem_more);
            // The "more" provider needs this activity so its entries can act on this file.
            actionProvider_more.setActivity(this);
            // Only these launches apply permissions here; message and notification launches apply
            // them in the project callback in onCreate.
            if (type == TYPE_FROM_FILELIST || type == TYPE_FROM_ATTACHMENT) {
                updateActionbarMenu();
            }
            return super.onPrepareOptionsMenu(menu);
        }
        return true;
    }

    /**
     * The "more" item is visible only with ACCESS_APPLICATIONS on the project, and the comment bar
     * is hidden without COMMENT. INVISIBLE keeps the bar's space in the layout.
     */
    final void updateActionbarMenu() {
        if (menu_actionbar != null) {
            if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, projectId)) {
                menu_actionbar.findItem(R.id.actionbar_more).setVisible(true);
            } else {
                menu_actionbar.findItem(R.id.actionbar_more).setVisible(false);
            }

            if (!Director.getInstance().hasPermission(Permission.Project.COMMENT, projectId)) {
                layout_comment.setVisibility(View.INVISIBLE);
            } else {
                layout_comment.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In edit mode, home cancels the open edit instead of leaving the screen.
                if (isEdit) {
                    if (adapter != null) {
                        if (editType == 0) {
                            adapter.cancelEditOnTitle();
                        } else if (editType == 1) {
                            adapter.cancelEditOnDesc();
                        }
                    }
                } else {
                    finishAnim();
                }
                break;
            case R.id.actionbar_download:
                FileUtils.downloadFile(file, mActivity);
                break;
            // OK commits only the field named by editType.
            case R.id.actionbar_ok:
                if (adapter != null) {
                    if (editType == 0) {
                        adapter.commitEditOnTitle();
                    } else if (editType == 1) {
                        adapter.commitEditOnDesc();
                    }
                }
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    private void httpGetFile() {
        // On success the cache is re-read before the deleted check, so the check sees the server's
        // state.
        FileManager.getInstance().getFile(projectId, fileId, new WebApiWithObjectResponse() {

            @Override
            public void onSuccess(Object object) {
                runOnUiThread(() -> {
                    if (!isFinishing()) {
                        progress.dismiss();
                        fetchDataFromCache(false);
                        // A file the server reports as deleted gets a non-cancelable dialog, whose
                        // OK closes the screen.
                        if (file.isDeleted()) {
                            showDialog_error(R.string.file_dialog_delete);
                        }
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
                // The return value is left to the base response's failure handling.
                return super.onFailure(error);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While editing, back cancels the edit and is consumed. Without an adapter, or outside
        // edit mode, the key goes to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEdit && adapter != null) {
            if (editType == 0) {
                adapter.cancelEditOnTitle();
            } else if (editType == 1) {
                adapter.cancelEditOnDesc();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on; super is called in every case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 12 sets the viewing members to the ids in the "membersId" extra. On
                // success it reloads from the cache and sets the adapter's isupdateWatchers flag.
                case 12:
                    ArrayList<String> membersId = data.getStringArrayListExtra("membersId");
                    String[] uids = membersId.toArray(new String[membersId.size()]);
                    FileManager.getInstance().setViewingMembers(uids, fileId, projectId, new WebApiResponse() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(() -> {
                                fetchDataFromCache(false);
                                adapter.isupdateWatchers = true;
                            });
                        }
                    });
                    break;
                case 24:
                    // Request 24 hands the result to atMember together with the comment field.
                    atMember(data, membersId_at, et_comment);
                    break;
                case 111:
                    // Request 111 passes the returned data to readyToUpload.
                    readyToUpload(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void OnClickSubMenu(int id) {
        // Both picture entries share this intent. It marks the upload as coming from a file
        // version with the project id, and each branch adds the file id and the upload target.
        Intent intent = new Intent(mActivity, UploadActivity.class);
        intent.putExtra("type_from", UploadActivity.TYPE_FROM_FILE_VERSION);
        intent.putExtra("pid", projectId);
        switch (id) {
            case R.id.actionbar_add_newpicture:
                AnalyticsAgent.onLogEvent(EventNames.file_more_update_newpicture);
                // When getIcon gives "-1", a camera upload starts. Otherwise the file opens in
                // PreviewActivity, with the file id formatted into Constants.url_preview, but only
                // if the extension has a preview; else nothing happens.
                if ("-1".equals(FileUtils.getIcon(file.getType(), file.getExtension()))) {
                    intent.putExtra("xid", file.getFileId());
                    intent.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
                    startActivity(intent);
                } else {
                    if (FileUtils.hasPreview(file.getExtension()))
                        mActivity.startActivity(new Intent(mActivity, PreviewActivity.class).putExtra("url",
                                String.format(Constants.url_preview, file.getFileId())));
                }
                break;
            case R.id.actionbar_add_picture:
                AnalyticsAgent.onLogEvent(EventNames.file_more_update_picture);
                intent.putExtra("xid", file.getFileId());
                intent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
                startActivity(intent);
                break;
            case R.id.actionbar_delete:
                AnalyticsAgent.onLogEvent(EventNames.file_delete);
                // file must be loaded here; the delete path reads its project and file ids without
                // a null check, unlike share.
                httpDeleteFile(file);
                break;
            case R.id.actionbar_share:
                AnalyticsAgent.onLogEvent(EventNames.file_share);
                // Sharing is skipped when the file is not loaded.
                if (file != null)
                    AppsUtils.shareAppWithPassword(mActivity, ApplicationType.FILE.getValue(), fileId, projectId, file.getName(),
                            R.id.layout_main);
                break;
        }
    }

    private void httpDeleteFile(final File file) {
        // The progress shown here is dismissed in both the success and the failure callbacks.
        progress.show();
        FileManager.getInstance().removeFileByProjectId(file.getProjectId(), file.getFileId(), new WebApiResponse() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.delete_file_success),
                                Toast.LENGTH_SHORT);

                        // Tell the attachment list and the detail screen it came from to reload their files
                        if (type == TYPE_FROM_ATTACHMENT) {
                            AttachmentActivity.isRefresh = true;
                            String attfrom = getIntent().getStringExtra("attfrom");
                            // Attachment launches need the "attfrom" extra, since switching on a
                            // null String throws NullPointerException; values other than the three
                            // cases set no flag.
                            switch (attfrom) {
                                case "task":
                                    TaskDetailsActivity.isUpdateFiles = true;
                                    break;
                                case "topic":
                                    TopicDetailsActivity.isUpdateFiles = true;
                                    break;
                                case "event":
                                    EventDetailsActivity.isUpdateFiles = true;
                                    break;
                            }
                        }
                        // After a successful delete the screen closes whatever the launch type.
                        finishAnim();
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.file_delete_failed),
                                Toast.LENGTH_SHORT);
                    }
                });
                // After a failure the toast is shown and the screen stays open.
                return super.onFailure(error);
            }
        });
    }

    final void showDialog_error(int titleid1) {
        // The last-update time is formatted with this pattern and inserted by MessageFormat as
        // argument {0} of the given string resource.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年M月dd日 HH:mm");
        String date = format.format(file.getLastUpdatedAt());
        String title = MessageFormat.format(getString(titleid1), date);
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(mActivity, R.style.theDialog);
        final AlertDialog ad = builder.setTitle(R.string.tips)
                .setMessage(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishAnim();
                    }
                })
                .create();
        // Non-cancelable, so only OK dismisses it, and that also finishes the activity; the dialog
        // is not shown once the activity is finishing.
        ad.setCancelable(false);
        if (!isFinishing()) {
            ad.show();
        }
    }

    /**
     * Same dialog as showDialog_error, but the message is the plain resource text with no date
     * inserted.
     */
    private void showProjectErrorDialog(int titleid) {
        String title = getResources().getString(titleid);
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(mActivity, R.style.theDialog);
        final AlertDialog ad = builder.setTitle(R.string.tips)
                .setMessage(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishAnim();
                    }
                })
                .create();
        ad.setCancelable(false);
        if (!isFinishing()) {
            ad.show();
        }
    }
}
