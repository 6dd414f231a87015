/*
 * Shows and edits one task: its details, check items, attachments and comments, plus actions such
 * as lock, archive, delete, copy and share. onCreate reads the entry source and task id from the
 * Intent and starts server fetches. Every successful fetch or change ends on the UI thread by
 * rebuilding the view from the local cache through fetchDataFromCache. The options menu has two
 * states, chosen by isEdit: an OK item while the adapter is editing the title or description, and
 * the full detail menu otherwise. Successful changes also set static refresh flags so other
 * screens reload.
 */
package com.elnonia.ui.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.AppsUtils;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.data.cache.RemindDataUtil;
import com.elnonia.ui.applicationdetails.DetailAdapterBase;
import com.elnonia.ui.applicationdetails.DetailBaseActivity;
import com.elnonia.ui.applicationdetails.ListViewTaskDetailAdapter;
import com.elnonia.ui.event.EventDayFragment;
import com.elnonia.ui.event.EventMonthFragment;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.message.NotifierUtil;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.api.WebApiGetInfoResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.CheckItem;
import com.solrevia.core.task.CheckItemManager;
import com.solrevia.core.task.ListManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 输入description , actionbar, 图片上传
 */

public class TaskDetailsActivity extends DetailBaseActivity {

    /**
     * Built in initAdapter. fetchDataFromCache and the server callbacks call it without a null
     * check whenever a task is present, so initAdapter must run before any of them.
     */
    private ListViewTaskDetailAdapter adapter;
    /**
     * Which field the adapter is editing: 0 for the title, 1 for the description. It is read by
     * the back key, the home and OK items, and onPrepareOptionsMenu.
     */
    private int editType;
    /**
     * Points at the text field of the check-item dialog that was inflated last. Each
     * showDialog_edit_checkItem replaces it, and onActivityResult case 25 writes picked members
     * into it.
     */
    private EditText et_todo;
    /**
     * Captured in onCreateOptionsMenu. updateActionbarMenu does nothing while it is null, and the
     * archived branch of onPrepareOptionsMenu uses it directly.
     */
    private Menu menu_actionbar;
    /**
     * Entry source, one of the TYPE_FROM_* values. It defaults to TYPE_FROM_TASKLIST when the
     * Intent has no "type" extra. It decides which other screens are flagged for refresh and
     * whether this screen closes after an action.
     */
    public int type;
    public static final int TYPE_FROM_TASKLIST = 1;
    public static final int TYPE_FROM_MSG = 2;
    public static final int TYPE_FROM_NOTIFY = 3;
    public static final int TYPE_FROM_DASHBOARD = 4;
    public static final int TYPE_FROM_ADD = 5;
    /**
     * Static, so it outlives this instance. onStart clears it only after starting a fetch, so with
     * no network it stays true until a later onStart finds a connection.
     */
    public static boolean isUpdateFiles = false;

    Task task;
    private String taskId;
    /**
     * Members mentioned in the check-item text. It is cleared each time "@" is typed and refilled
     * by onActivityResult case 25.
     */
    private ArrayList<String> membersId_at_todo = new ArrayList<String>();

    /**
     * Handed to the adapter in initAdapter. It is only cleared and refilled in place, never
     * reassigned, so the adapter's list and this one stay the same object.
     */
    public ArrayList<CheckItem> checkItems = new ArrayList<CheckItem>();
    /**
     * Loaded once in onCreate from the remind cache. It stays false if that read throws
     * SQLException.
     */
    public boolean isRemind = false;
    public boolean isArchived = false;
    public boolean isLocked = false;
    /**
     * Whether the current user may edit the task while it is locked, taken from the cached task
     * for the session user's uid.
     */
    public boolean canLock = false;
    /**
     * True between the adapter's onEdit and onCancelEdit callbacks. While true, back and home
     * cancel the edit instead of leaving the screen.
     */
    private boolean isEdit = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from cache each time the screen becomes visible, so changes made on screens
        // opened from here show up. Passing false keeps the deleted-task dialog from appearing on
        // a plain resume.
        fetchDataFromCache(false);
        // A pending refetch runs only with a network connection; see isUpdateFiles.
        if (isUpdateFiles && NetUtils.isNetworkAvailable()) {
            httpGetTask(taskId, projectId);
            isUpdateFiles = false;
        }
        // The offline banner reflects connectivity at onStart only and is not updated while the
        // screen stays visible.
        if (NetUtils.isNetworkAvailable()) {
            tv_unConnect.setVisibility(View.INVISIBLE);
        } else {
            tv_unConnect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getAppId() {
        return taskId;
    }

    @Override
    public int getAppType() {
        return 1;
    }

    @Override
    public DetailAdapterBase initAdapter() {
        // Receives the inherited data and the shared checkItems list. The listener below toggles
        // edit mode; invalidateOptionsMenu makes onPrepareOptionsMenu rebuild the menu for the new
        // state.
        adapter = new ListViewTaskDetailAdapter(this, data, checkItems);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAgent.onLogEvent(EventNames.task_detail);
        Intent intent = getIntent();
        // A missing extra gives 1, which is TYPE_FROM_TASKLIST.
        type = intent.getIntExtra("type", 1);
        taskId = intent.getStringExtra("taskId");
        switch (type) {
            // No break here on purpose: a notification entry marks the notification read and then
            // falls through, fetching project info like the message and dashboard entries.
            // Task-list and add entries skip the project fetch; their menu permissions are applied
            // in onPrepareOptionsMenu instead.
            case TYPE_FROM_NOTIFY:
                NotifierUtil.httpMarkNotificationAsRead(intent.getStringExtra("nid"));
            case TYPE_FROM_MSG:
            case TYPE_FROM_DASHBOARD:
                if (NetUtils.isNetworkAvailable()) {
                    httpGetProject(projectId, mWebApiGetProjectInfoResponse);
                }
                break;
            default:
                break;
        }
        // Offline, neither the task nor page 1 of the comments is requested; the screen then shows
        // only what fetchDataFromCache finds in onStart.
        if (NetUtils.isNetworkAvailable()) {
            httpGetTask(taskId, projectId);
            httpGetComments(taskId, 1);
        }
        // Reads whether a reminder exists for this task id from the local database.
        try {
            RemindDataUtil util = new RemindDataUtil(RemindDataUtil.getHelper(mActivity)
                    .getRemindDataDao(), taskId);
            isRemind = util.ifRemind();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the project's permissions with Director so later hasPermission checks in
     * updateActionbarMenu see them. The screen is then refreshed on the UI thread, because the
     * callback may run off it.
     */
    private WebApiGetProjectInfoResponse mWebApiGetProjectInfoResponse = new WebApiGetProjectInfoResponse() {

        @Override
        public void onSuccess(Object project, Object[] members, Object[] labels) {
            Project pro = (Project) project;
            // Builds the project-scoped permission from the project's preference permission and
            // project id.
            Permission permission = new Permission(pro.getPreferencePermission(),
                    Permission.Type.PROJECT, pro.getProjectId());
            Director.getInstance().savePermission(permission);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    fetchDataFromCache(false);
                    updateActionbarMenu();
                }
            });
        }

        @Override
        public boolean onFailure(String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProjectUtil.showToast(mActivity,
                            getResources().getString(R.string.get_project_failed),
                            Toast.LENGTH_SHORT);
                }
            });
            // Returns whatever the base response's onFailure returns after scheduling the toast.
            return super.onFailure(error);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isEdit && adapter != null) {
            if (editType == 0) {
                adapter.cancelEditOnTitle();
            } else if (editType == 1) {
                adapter.cancelEditOnDesc();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Replaces the list's contents in place from the check-item cache, keeping the instance the
     * adapter holds.
     */
    public void updateCheckItemsFromCache() {
        if (checkItems != null) {
            checkItems.clear();
            checkItems.addAll(Arrays.asList(CheckItemManager.getInstance()
                    .fetchCheckItemsFromCacheByTaskId(taskId)));
        }

    }

    @Override
    public void fetchDataFromCache(boolean isLastest) {

        Project projectFromCache = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(
                projectId);
        if (projectFromCache != null) {
            projectName = projectFromCache.getName();
        }

        task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
        checkItems.clear();
        List<CheckItem> items = Arrays.asList(CheckItemManager.getInstance()
                .fetchCheckItemsFromCacheByTaskId(taskId));
        checkItems.addAll(items);
        if (task != null) {
            isArchived = task.isArchived();
            isLocked = task.isLocked();
            // Evaluated for the session user, so the same task can give a different result for
            // another account.
            canLock = task.canEditIfLocked(HbSessionContext.getInstance().getUserMe().getUid());
            // Rebuilds the menu so the new archived state decides which items show.
            invalidateOptionsMenu();
            adapter.setData(task);
            if (isArchived) {
                // Once the task is archived, the comment input is hidden. Nothing in this method
                // shows it again.
                et_comment.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            if (task.isDeleted() && isLastest) {
                showDialog_error(R.string.task_dialog_deleted);
            }
        }

    }

    @Override
    public void onDeleteAttachmentEvent(DeleteAttachmentEvent event) {

        TaskManager.getInstance().detachAttachment(event.getFileId(), taskId, projectId,
                new WebApiResponse() {
                    @Override
                    public void onSuccess() {
                        Log.e("", "删除成功");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchDataFromCache(false);
                            }
                        });
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only stored here. The items themselves are inflated in onPrepareOptionsMenu, which
        // clears and rebuilds the menu on each invalidateOptionsMenu.
        menu_actionbar = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home either cancels the current edit or closes the screen, matching the back
                // key.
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
            case R.id.actionbar_checkitem:
                // The lock check runs only when a task is loaded; with no cached task, the dialog
                // opens without it.
                if (task != null && !task.canEditIfLocked(HbSessionContext.getInstance().getUserMe().getUid())) {
                    ProjectUtil.showToast(mActivity, R.string.task_islocked_cant_edit, Toast.LENGTH_SHORT);
                    return true;
                }
                AnalyticsAgent.onLogEvent(EventNames.task_add_todo);
                showDialog_edit_checkItem();
                break;
            // Commits whichever field editType names. The adapter is expected to report the end of
            // editing through onCancelEdit.
            case R.id.actionbar_ok:
                if (adapter != null) {
                    if (editType == 0) {
                        adapter.commitEditOnTitle();
                    } else if (editType == 1) {
                        adapter.commitEditOnDesc();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Inflates a new view each time, so text typed into a dialog that was closed is lost when the
     * dialog reopens.
     */
    private void showDialog_edit_checkItem() {
        View view_dialog = View.inflate(this, R.layout.dialog_edittext, null);
        et_todo = (EditText) view_dialog.findViewById(R.id.et_title);
        et_todo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the text now ends in "@" and nothing was removed (before == 0).
                // Deleting back to an existing "@" does not reopen the member picker.
                if (s.toString().endsWith("@") && before == 0) {
                    membersId_at_todo.clear();
                    goAtMembers();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.add_todos)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    // The button closes the dialog, so empty input reopens a fresh dialog and
                    // shows a toast instead of saving an empty item.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (TextUtils.isEmpty(et_todo.getText().toString())) {
                            showDialog_edit_checkItem();
                            ProjectUtil.showToast(mActivity, getResources()
                                    .getString(R.string.empty_todo), Toast.LENGTH_SHORT);
                        } else {
                            addCheckItem(et_todo);
                        }
                    }
                })
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNeutralButton(R.string.add_keep, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(et_todo.getText().toString())) {
                            ProjectUtil.showToast(mActivity, getResources()
                                    .getString(R.string.empty_todo), Toast.LENGTH_SHORT);
                        } else {
                            addCheckItem(et_todo);
                        }
                        showDialog_edit_checkItem();
                    }
                }).setView(view_dialog).create();
        // Once the dialog is on screen, opens the soft keyboard and puts the cursor at the end of
        // the text.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_todo, 1);
                et_todo.setSelection(et_todo.length());
            }
        });
        // Skips showing the dialog while the activity is closing, since it would have no window to
        // attach to.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * New position = Constants.posAdd + last item's position + 1, or Constants.posAdd + 1 when the
     * list is empty. Example: if the last check item's position is "7", the request uses posAdd +
     * 8. The last item's position must parse as an integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    private void addCheckItem(EditText title) {
        int i = (checkItems.size() == 0) ? 0 : Integer.valueOf(checkItems.get(
                checkItems.size() - 1).getPosition());
        String pos = "" + (Constants.posAdd + i + 1);
        httpAddCheckItem(title.getText().toString(), Integer.valueOf(pos), taskId, projectId);
    }

    /**
     * Runs after each invalidateOptionsMenu. Edit mode returns true without calling super and
     * shows only OK, with a cancel icon as the up indicator. The normal menu clears the title and
     * restores the default up indicator.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;
        ActionBar actionBar = getSupportActionBar();
        if (isEdit) {
            menu.clear();
            if (editType == 0) { // title
                actionBar.setTitle(R.string.edit_name);
            } else if (editType == 1) { // description
                actionBar.setTitle(R.string.edit_desc);
            }
            actionBar.setHomeAsUpIndicator(getResources()
                    .getDrawable(R.drawable.actionbar_cancel));
            getMenuInflater().inflate(R.menu.actionbar_item_ok, menu);
        } else {
            menu.clear();
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
            getMenuInflater().inflate(R.menu.actionbar_item_detail_task, menu);
            MenuItem actionItem_more = menu.findItem(R.id.actionbar_more);
            // The "more" and upload items get their action providers bound to this activity before
            // the menu is shown.
            MoreActionProvider actionProvider_more = (MoreActionProvider) MenuItemCompat
                    .getActionProvider(actionItem_more);
            actionProvider_more.setActivity(this);
            MenuItem actionItem_upload = menu.findItem(R.id.actionbar_upload);
            UploadAttachmentActionProvider actionProvider_upload = (UploadAttachmentActionProvider) MenuItemCompat
                    .getActionProvider(actionItem_upload);
            actionProvider_upload.setActivity(this);

            // Only task-list entries apply permission visibility here. The message, notification
            // and dashboard entries apply it after the project fetch in
            // mWebApiGetProjectInfoResponse.
            if (type == TYPE_FROM_TASKLIST) {
                updateActionbarMenu();
            }
            // Goes through menu_actionbar, so it assumes that field holds the menu being prepared.
            // This runs after updateActionbarMenu, so archived tasks never show the check-item or
            // upload items.
            if (isArchived) {
                menu_actionbar.findItem(R.id.actionbar_checkitem).setVisible(false);
                actionItem_upload.setVisible(false);
            }

            result = super.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    /**
     * Shows or hides the "more", check-item and upload items, and the comment area, from the
     * permissions Director holds for this project. Without ACCESS_APPLICATIONS all three items are
     * hidden; with it, check-item and upload stay hidden while the task is archived. Any exception
     * is caught and ignored, so visibility stays as it was set up to the failing step.
     */
    private void updateActionbarMenu() {
        if (menu_actionbar != null) {
            try {
                if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS,
                        projectId)) {
                    menu_actionbar.findItem(R.id.actionbar_more).setVisible(true);
                    if (!isArchived) {
                        menu_actionbar.findItem(R.id.actionbar_checkitem).setVisible(true);
                    	menu_actionbar.findItem(R.id.actionbar_upload).setVisible(true);
                    }
                } else {
                    menu_actionbar.findItem(R.id.actionbar_more).setVisible(false);
                    menu_actionbar.findItem(R.id.actionbar_checkitem).setVisible(false);
                    menu_actionbar.findItem(R.id.actionbar_upload).setVisible(false);
                }
                if (!Director.getInstance().hasPermission(Permission.Project.COMMENT, projectId)) {
                    layout_comment.setVisibility(View.GONE);
                } else {
                    layout_comment.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Runs the action for a submenu id. Every action except share is refused, with a toast, while
     * the task is locked against the current user. When no task is cached, the lock check is
     * skipped.
     */
    public void onClickSubMenu(int menuId) {
        if (menuId != R.id.actionbar_share) {
	        if (task != null && !task.canEditIfLocked(HbSessionContext.getInstance().getUserMe()
	                .getUid())) {
	            ProjectUtil.showToast(mActivity, R.string.task_islocked_cant_edit,
	                    Toast.LENGTH_SHORT);
	            return;
	        }
        }
        switch (menuId) {
            case R.id.actionbar_delete:
                // The trash request starts before the analytics event is logged; the outcome is
                // handled in httpDeleteTask.
                httpDeleteTask(taskId, projectId);
                AnalyticsAgent.onLogEvent(EventNames.task_more_delete);
                break;

            case R.id.actionbar_share:
                AnalyticsAgent.onLogEvent(EventNames.task_share);
                if (task != null) {
                    AppsUtils.shareAppWithPassword(mActivity, ApplicationType.TASK.getValue(), taskId,
                            projectId,
                            task.getTaskName(), R.id.layout_main);
                }
                break;

            // Both picture ids open UploadActivity for this task; type_to picks the album or the
            // camera.
            case R.id.actionbar_add_newpicture:
            case R.id.actionbar_add_picture:
                Intent intent = new Intent(mActivity, UploadActivity.class);
                intent.putExtra("type_from", 1);
                intent.putExtra("pid", projectId);
                intent.putExtra("xid", taskId);
                if (menuId == R.id.actionbar_add_picture) {
                    AnalyticsAgent.onLogEvent(EventNames.task_add_attachment_picture);
                    intent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
                    this.startActivity(intent);
                } else {
                    AnalyticsAgent.onLogEvent(EventNames.task_add_attachment_newpicture);
                    intent.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
                    this.startActivity(intent);
                }
                break;
            case R.id.actionbar_lock:
                AnalyticsAgent.onLogEvent(EventNames.task_more_lock);
                httpLockTask(taskId, projectId);
                break;
            case R.id.actionbar_archive:
                // For an archived task, this item reactivates it instead. The user picks a list of
                // the project from the cache, and the task is reactivated into it. A success
                // closes the screen. Failures get no handler here.
                if (isArchived) {
                    if (task != null) {
                        final List<com.solrevia.core.task.List> lists =
                                Arrays.asList(ListManager.getInstance().fetchListsFromCacheByProjectId(projectId));
                        ArrayList<CharSequence> listNames = new ArrayList<CharSequence>();
                        for (com.solrevia.core.task.List l : lists) {
                            listNames.add(l.getListName());
                        }
                        CharSequence[] sequences = new CharSequence[listNames.size()];
                        listNames.toArray(sequences);
                        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(mActivity, R.style.theDialog);
                        // Initial selection is index 0, but nothing is sent until the user taps an
                        // item; each tap sends its own request. An empty list cache gives a dialog
                        // with no choices.
                        builder.setSingleChoiceItems(sequences, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                TaskManager.getInstance().reactiveTask(task.getTaskId(), projectId, lists.get(i).getListId(), new WebApiResponse() {
                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProjectUtil.showToast(mActivity, getResources().getString(R.string.the_task_is_archived), Toast.LENGTH_SHORT);
                                                finishAnim();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } else {
                    AnalyticsAgent.onLogEvent(EventNames.task_more_archive);
                    // A task that is not archived is archived through httpArchiveTask.
                    httpArchiveTask(taskId, projectId);
                }
                break;
            case R.id.actionbar_copy:
                showCopyTaskDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Asks for a name and three options, then copies the task on the server. Each checkbox's own
     * button is made transparent, and tapping the FrameLayout around it toggles it, so the whole
     * row acts as the control.
     */
    private void showCopyTaskDialog() {
        View dialogContent = View.inflate(mActivity, R.layout.dialog_copy_task, null);
        final EditText et_Name = (EditText) dialogContent.findViewById(R.id.et_title);
        if (task != null) {
            et_Name.setText(task.getTaskName());
            et_Name.setSelection(et_Name.length());
        }
        CheckBox cb1 = (CheckBox) dialogContent.findViewById(R.id.cb_1);
        CheckBox cb2 = (CheckBox) dialogContent.findViewById(R.id.cb_2);
        CheckBox cb3 = (CheckBox) dialogContent.findViewById(R.id.cb_3);
        ColorDrawable tc = new ColorDrawable(Color.TRANSPARENT);
        cb1.setButtonDrawable(tc);
        cb2.setButtonDrawable(tc);
        cb3.setButtonDrawable(tc);
        FrameLayout layoutCb1 = (FrameLayout) dialogContent.findViewById(R.id.layout_cb1);
        FrameLayout layoutCb2 = (FrameLayout) dialogContent.findViewById(R.id.layout_cb2);
        FrameLayout layoutCb3 = (FrameLayout) dialogContent.findViewById(R.id.layout_cb3);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_cb1:
                        cb1.toggle();
                        break;
                    case R.id.layout_cb2:
                        cb2.toggle();
                        break;
                    case R.id.layout_cb3:
                        cb3.toggle();
                        break;
                    default:
                        break;
                }
            }
        };
        layoutCb1.setOnClickListener(onClickListener);
        layoutCb2.setOnClickListener(onClickListener);
        layoutCb3.setOnClickListener(onClickListener);

        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.copy_task)
                .setView(dialogContent)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        if (task != null) {
                            // Sends the trimmed name, the source task's position and the checkbox
                            // states in the order cb3, cb2, cb1. Nothing is sent when no task is
                            // cached.
                            TaskManager.getInstance().copyTask(task.getTaskId(), task.getProjectId(), et_Name.getText().toString().trim(), task.getPosition(), cb3.isChecked(),
                                    cb2.isChecked(), cb1.isChecked(), new WebApiWithObjectResponse() {
                                @Override
                                public void onSuccess(Object object) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            // Any successful copy marks the dashboard for refresh,
                                            // whatever the entry source.
                                            DashBoardFragment.ifRefresh = true;
                                            switch (type) {
                                                case TYPE_FROM_TASKLIST:
                                                    ProjectUtil.showToast(mActivity, R.string.copy_task_success, Toast.LENGTH_SHORT);
                                                    break;
                                                // For every entry source other than the task list,
                                                // opens the details of the new copy with the same
                                                // type and closes this screen.
                                                default:
                                                    Task t = (Task) object;
                                                    Intent intent = new Intent(mActivity, TaskDetailsActivity.class);
                                                    intent.putExtra("type", type);
                                                    intent.putExtra("taskId", t.getTaskId());
                                                    intent.putExtra("projectId", t.getProjectId());
                                                    startActivityAnim(intent);
                                                    finishAnim();
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public boolean onFailure(String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProjectUtil.showToast(mActivity, R.string.copy_task_failed, Toast.LENGTH_SHORT);
                                            dialog.dismiss();
                                        }
                                    });
                                    return super.onFailure(error);
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 15:
                    task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
                    break;
                case 24:
                    atMember(data, membersId_at, et_comment);
                    break;
                case 25:
                    atMember(data, membersId_at_todo, et_todo);
                    break;
                case 5:
                    task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
                    adapter.notifyDataSetChanged();
                    break;
                case 0:
                    task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
                    adapter.notifyDataSetChanged();
                    if (type == TYPE_FROM_DASHBOARD) {
                        DashBoardFragment.ifRefresh = true;
                    }
                    break;
                case 2:
                    ArrayList<String> membersId = data.getStringArrayListExtra("membersId");
                    httpSetAsignTo(taskId, projectId, membersId.toArray(new String[membersId.size()]));
                    break;
                case 3:
                    ArrayList<String> watchersId = data.getStringArrayListExtra("membersId");
                    httpSetViewingMembers(taskId, projectId, watchersId.toArray(new String[watchersId.size()]));
                    break;
                case 111:
                    readyToUpload(data);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inserts the task's last update time, in a year-month-day hour:minute pattern, into the
     * resource string's first placeholder. It needs a non-null task; fetchDataFromCache calls it
     * only after that check.
     */
    private void showDialog_error(int titleRes) {
        String time = new SimpleDateFormat("yyyy年M月dd日 HH:mm").format(task.getLastUpdatedAt());
        String title = MessageFormat.format(getString(titleRes), time);
        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(
                R.string.tips)
                .setMessage(title)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
        // Not cancelable, so back or an outside tap cannot close it; only the OK button dismisses
        // it.
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Only when opened from the task list, marks the task board and both calendar fragments to
     * reload.
     */
    public void setRefresh() {
        if (type == TYPE_FROM_TASKLIST) {
            ProjectTaskBoardActivity.ifRefresh = true;
            EventDayFragment.isRefresh = true;
            EventMonthFragment.isRefresh = true;
        }
    }

    /**
     * Sends the new assignee set. On success it reloads the task from cache and sets
     * isupdateMembers before setData, so the adapter knows the member section changed.
     */
    private void httpSetAsignTo(final String taskId, final String projectId, final String[] subscribers) {
        progress.show();
        TaskManager.getInstance().editSubscribersByTaskId(taskId, projectId, subscribers, new WebApiResponse() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
                                adapter.isupdateMembers = true;
                                adapter.setData(task);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                ProjectUtil.showToast(mActivity,
                                        getResources().getString(R.string.set_task_asignto_failed), Toast.LENGTH_SHORT);
                            }
                        });
                        return super.onFailure(error);
                    }
                }
        );
    }

    /**
     * Same flow as httpSetAsignTo, for watchers; the adapter flag set is isupdateWatchers.
     */
    private void httpSetViewingMembers(final String taskId, final String projectId, final String[] viewingMembers) {
        progress.show();
        TaskManager.getInstance().setViewingMembersByTaskId(taskId, projectId, viewingMembers, new WebApiResponse() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
                                adapter.isupdateWatchers = true;
                                adapter.setData(task);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                ProjectUtil.showToast(mActivity,
                                        getResources().getString(R.string.set_task_viewing_members_failed), Toast.LENGTH_SHORT);
                            }
                        });
                        return super.onFailure(error);
                    }
                }
        );
    }

    /**
     * Refetches the task from the server; its success path calls fetchDataFromCache(true).
     */
    public void refreshDeleteAttr() {
        httpGetTask(taskId, projectId);
    }

    private void httpGetTask(String taskId, String pid) {
        progress.show();
        // The callback's arguments are not read; on success the view is rebuilt from the cache
        // with isLastest true, which allows the deleted-task dialog.
        TaskManager.getInstance().getTaskDetailByTaskId(taskId, pid, new WebApiGetInfoResponse() {
            @Override
            public void onSuccess(Object obj1, Object[] commonMembers, Object[] threads) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        fetchDataFromCache(true);
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stopped project closes this screen and shows the stopped-project
                        // dialog. Every failure dismisses the progress dialog.
                        if (ProjectUtil.isProjectStopped(error)) {
                            finishAnim();
                            ProjectUtil.showProjectStopedDlg(mActivity);
                        }
                        progress.dismiss();
                    }
                });
                return super.onFailure(error);
            }
        });
    }

    private void httpArchiveTask(final String taskId, String pid) {
        progress.show();
        TaskManager.getInstance().archiveTask(taskId, pid, new WebApiResponse() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
                        // Task-list and dashboard entries flag their screen to reload and close
                        // this one. Other entries stay open, refetch the task and show a success
                        // toast.
                        if (type == TYPE_FROM_TASKLIST) {
                            ProjectTaskBoardActivity.ifRefresh = true;
                            finishAnim();
                        } else if (type == TYPE_FROM_DASHBOARD) {
                            DashBoardFragment.ifRefresh = true;
                            finishAnim();
                        } else {
                            refreshDeleteAttr();
                            ProjectUtil.showToast(mActivity,
                                    getResources().getString(R.string.archive_success),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.delete_failed),
                                Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(error);
            }
        });
    }

    private void httpLockTask(String taskId, String pid) {
        progress.show();
        TaskManager.getInstance().lockTask(taskId, pid, new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
                        // Same branching as archiving, but the branch that stays open refetches
                        // without a toast.
                        if (type == TYPE_FROM_TASKLIST) {
                            ProjectTaskBoardActivity.ifRefresh = true;
                            finishAnim();
                        } else if (type == TYPE_FROM_DASHBOARD) {
                            DashBoardFragment.ifRefresh = true;
                            finishAnim();
                        } else {
                            refreshDeleteAttr();
                        }
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.delete_failed),
                                Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(error);
            }
        });
    }

    private void httpDeleteTask(String taskId, String pid) {
        progress.show();
        TaskManager.getInstance().moveTaskToTrash(taskId, pid, new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
                        // When the screen stays open, the refetch runs fetchDataFromCache(true),
                        // which shows the deleted-task dialog if the cached task comes back marked
                        // deleted.
                        if (type == TYPE_FROM_TASKLIST) {
                            ProjectTaskBoardActivity.ifRefresh = true;
                            finishAnim();
                        } else if (type == TYPE_FROM_DASHBOARD) {
                            DashBoardFragment.ifRefresh = true;
                            finishAnim();
                        } else {
                            refreshDeleteAttr();

                        }
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.delete_failed),
                                Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(error);
            }
        });
    }

    private void httpAddCheckItem(String checkText, int pos, final String taskId, String projectId) {
        // The refresh flags are set before the request, so they stay set even if creation fails.
        setRefresh();
        CheckItemManager.getInstance().createCheckItem(checkText, pos, taskId, projectId,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(Object checkItem) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Refills checkItems, then fetchDataFromCache refills it again and
                                // notifies the adapter when the task is cached.
                                updateCheckItemsFromCache();
                                fetchDataFromCache(false);
                                if (type == TYPE_FROM_TASKLIST) {
                                    ProjectTaskBoardActivity.ifRefresh = true;
                                }
                            }
                        });

                    }

                    @Override
                    public boolean onFailure(String error) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Dismisses the inherited progress dialog; this method does not
                                // show it before the request.
                                progress.dismiss();
                                ProjectUtil
                                        .showToast(
                                                mActivity,
                                                getResources().getString(R.string.add_checkitem_failed),
                                                Toast.LENGTH_SHORT);
                            }
                        });
                        return super.onFailure(error);
                    }
                });
    }

}
