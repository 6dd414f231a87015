/*
 * Shows one module of a project, such as topics, files, pages, members or archived tasks, in a
 * single fragment container. The intent's applicationType picks which fragment goes into the
 * container and how the action bar's add item looks. onCreate reads the intent extras, looks up
 * the team id in the project cache, and on a fresh start adds the module's fragment with
 * showFragment. The add item's action provider is handed this activity, and onClickSubMenu and
 * onOptionsItemSelected open the upload, topic or member screens or a text dialog that creates a
 * folder or invites a member by email. Network callbacks post their toasts and refreshes onto the
 * UI thread.
 */
package com.elnonia.ui.project;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.StringUtils;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressBar;
import com.elnonia.ui.document.DocumentsFragment;
import com.elnonia.ui.file.FilesFragment;
import com.elnonia.ui.member.AddMemberActivity;
import com.elnonia.ui.member.ProjectMembersFragment;
import com.elnonia.ui.task.ArchiveTasksFragment;
import com.elnonia.ui.topic.AddTopicActivity;
import com.elnonia.ui.topic.TopicsFragment;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.List;
import com.solrevia.core.user.UserManager;

/**
 * 项目应用界面
 */
public class ProjectApplicationActivity extends BaseActivity {

    /**
     * Set in onCreate before showFragment first runs; showFragment begins its transaction on it,
     * so showFragment must not be called before onCreate.
     */
    private FragmentManager mFragmentManager;

    /**
     * Project id from the "projectId" extra; every permission check, upload, topic, member and
     * folder request below is scoped by it.
     */
    public String mProjectId;
    /**
     * Filled only by fetchDataFromCache, and only when the project is in the cache; otherwise it
     * keeps its previous value, which starts as null.
     */
    public String mTeamId;
    public String mProjectName;
    List list;
    /**
     * 应用模块类型
     */
    public int mApplicationType;

    /**
     * Set only by showFragment. After a restore only mFilesFragment is looked up again, and it is
     * the only one read later, to refresh the file list after a folder is created.
     */
    private ProjectMembersFragment mMembersFragment;
    private TopicsFragment mTopicsFragment;
    private DocumentsFragment mDocumentsFragment;
    private FilesFragment mFilesFragment;
    private ArchiveTasksFragment mAchiveTasksFragment;

    /**
     * Created on the first getProgress call and reused after that.
     */
    private TheProgressBar mProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        mProjectId = getIntent().getStringExtra("projectId");
        mProjectName = getIntent().getStringExtra("projectName");

        // Must run after mProjectId is read, because the cache lookup is keyed by it.
        fetchDataFromCache();
        AttrAboutPhone.initScreen(mActivity);
        initToolBarAndSetSupportActionBar(mProjectName, true);
        // 设置fragment
        mApplicationType = getIntent().getIntExtra("applicationType", 0);
        mFragmentManager = getFragmentManager();
        // The FragmentManager re-adds restored fragments by itself, so adding one here on a
        // restore would stack a second fragment in the container.
        if (savedInstanceState == null) {
            showFragment(mApplicationType);
        } else {
            // The restored fragment exists again, but the fields of this new instance start as
            // null; looking "files" up by tag lets folder creation refresh that list.
            mFilesFragment = (FilesFragment) mFragmentManager.findFragmentByTag("files");
        }

    }

    private void fetchDataFromCache() {
        // Reads only the local cache, with no network call; a project missing from the cache
        // leaves mTeamId untouched.
        Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(mProjectId);
        if (project != null) {
            mTeamId = project.getTeamId();
        }
    }

    /**
     * Kept so that changeActionBarMenu can change the add item later; it stays null until
     * onCreateOptionsMenu has run.
     */
    private Menu mMenuActionBar;
    private AddActionProvider mActionProviderAdd;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_project_application, menu);
        mMenuActionBar = menu;
        MenuItem actionItem_add = menu.findItem(R.id.actionbar_add);
        // Expects the menu resource to declare this AddActionProvider for the add item; giving it
        // the activity lets the provider reach this screen.
        mActionProviderAdd = (com.elnonia.ui.project.AddActionProvider) MenuItemCompat.getActionProvider(actionItem_add);
        mActionProviderAdd.setActivity(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {// 进入一个分类 改变相对应的menu
        // Runs each time the menu is prepared, so permission changes are applied the next time it
        // is shown.
        changeActionBarMenu(mApplicationType);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:// 返回
                finishAnim();
                break;
            case R.id.actionbar_add:
                // The add action goes ahead only when NetUtils.canGetNetData returns true. Types 1
                // and 3 also show the add item but have no case here, so a plain tap does nothing
                // in this method.
                if (NetUtils.canGetNetData(mActivity, true, false)) {
                    // Type 4 opens the topic editor for this project, and type 7 opens the member
                    // adder, which is started for a result.
                    switch (mApplicationType) {
                        case 4:// 动态,添加post
                            AnalyticsAgent.onLogEvent(EventNames.project_add_post);
                            Intent intent_addpost = new Intent(mActivity, AddTopicActivity.class);
                            intent_addpost.putExtra("projectId", mProjectId);
                            startActivityAnim2(intent_addpost);

                            break;
                        case 7:// 成员
                            Intent intent = new Intent();
                            intent.setClass(this, AddMemberActivity.class);
                            intent.putExtra("addType", 10);
                            intent.putExtra("projectId", mProjectId);
                            startActivityAnimforResult(intent, 26);
                            break;
                        default:
                            break;
                    }

                }

                break;
            default:
                break;

        }
        // Returns true for every item, even ones not matched above, so the base class never sees
        // them.
        return true;
    }


    public TheProgressBar getProgress() {
        // Lazily builds one progress bar tied to the R.id.layout view and returns that same
        // instance on later calls.
        if (mProgress == null) {
            mProgress = new TheProgressBar(mActivity, R.id.layout);
        }
        return mProgress;
    }


    /**
     * 改变Actionbar menu显示样式
     *
     */
    private void changeActionBarMenu(int type) {
        // Does nothing until the menu is inflated. Permissions are asked for again on each call.
        // For example, type 7 shows the add-member icon only with EDIT_PROJECT_SETTING, while
        // types 1, 3 and 4 need ACCESS_APPLICATIONS.
        if (mMenuActionBar != null) {
            boolean canAccessApp = Director.getInstance()
                    .hasPermission(Permission.Project.ACCESS_APPLICATIONS, mProjectId);
            boolean canEditProject = Director.getInstance()
                    .hasPermission(Permission.Project.EDIT_PROJECT_SETTING, mProjectId);
            MenuItem addItem = mMenuActionBar.findItem(R.id.actionbar_add);

            // Types 5 and 10 always hide the add item; other unmatched types leave it as the menu
            // resource defined it.
            switch (type) {
                case 1:
                    addItem.setIcon(R.drawable.actionbar_add);
                    addItem.setVisible(canAccessApp);
                    break;

                case 4:// 动态
                    addItem.setIcon(R.drawable.actionbar_add_topic);
                    addItem.setVisible(canAccessApp);
                    break;

                case 3:// file
                    addItem.setIcon(R.drawable.actionbar_add);
                    addItem.setVisible(canAccessApp);
                    break;

                case 5:
                    addItem.setVisible(false);
                    break;

                case 7:
                    addItem.setIcon(R.drawable.actionbar_add_member);
                    addItem.setVisible(canEditProject);
                    break;
                case 10:
                    addItem.setVisible(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Clears the fragment references so this finished activity holds on to none of them.
        super.onDestroy();
        mMembersFragment = null;
        mTopicsFragment = null;
        mDocumentsFragment = null;
        mFilesFragment = null;
        mAchiveTasksFragment = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; for request code 23 a true "finish" extra closes
        // this screen, and any other value refreshes the team id from the cache.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 23:
                    if (data.getBooleanExtra("finish", false)) {// 删除项目，立即关闭项目相关界面
                        finish();
                    } else {
                        fetchDataFromCache();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // ===================================每个模块显示代码=====================================================

    /**
     * 显示最相关的模块fragment
     *
     */
    public void showFragment(int typeValue) {
        // Each call builds a new fragment and adds it with a tag ("posts", "files", "pages",
        // "members", "archiveTasks"). A second call adds a second fragment to the same container,
        // and an unmatched type commits an empty transaction.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        switch (typeValue) {
            case 4:
                mTopicsFragment = new TopicsFragment();

                AnalyticsAgent.onLogEvent(EventNames.project_post);
                fragmentTransaction.add(R.id.layout_fragment_container, mTopicsFragment, "posts");
                break;

            case 3:
                mFilesFragment = new FilesFragment();
                AnalyticsAgent.onLogEvent(EventNames.project_file);
                fragmentTransaction.add(R.id.layout_fragment_container, mFilesFragment, "files");
                break;

            case 5:
                mDocumentsFragment = new DocumentsFragment();
                AnalyticsAgent.onLogEvent(EventNames.project_page);
                fragmentTransaction.add(R.id.layout_fragment_container, mDocumentsFragment, "pages");
                break;

            case 7:
                mMembersFragment = ProjectMembersFragment.newInstance();
                AnalyticsAgent.onLogEvent(EventNames.project_member);
                fragmentTransaction.add(R.id.layout_fragment_container, mMembersFragment, "members");
                break;
            case 10:
                mAchiveTasksFragment = ArchiveTasksFragment.newInstance();
                fragmentTransaction.add(R.id.layout_fragment_container, mAchiveTasksFragment, "archiveTasks");
                break;
            default:
                break;
        }
        // commit schedules the transaction, so the fragment is attached after this method returns,
        // not during it.
        fragmentTransaction.commit();

    }

    /**
     * Handles add sub menu ids. The two picture entries differ only in type_to (album or camera);
     * the folder and email entries open the shared text dialog with type 3 or 7.
     */
    public void onClickSubMenu(int id) {
        // actionbar_settings skips the network check. Every other sub menu id needs
        // NetUtils.canGetNetData to return true.
        if (NetUtils.canGetNetData(mActivity, true, false)
                || id == R.id.actionbar_settings) {
            // Stays null unless one of the upload cases builds it; unmatched ids, such as
            // settings, do nothing here.
            Intent intent_ = null;
            switch (id) {

                case R.id.actionbar_add_picture:// 从相册添加文件
                    AnalyticsAgent.onLogEvent(EventNames.project_add_file_picture);
                    intent_ = new Intent(mActivity, UploadActivity.class);
                    intent_.putExtra("type_from", UploadActivity.TYPE_FROM_FILES);// 从文件列表添加文件
                    intent_.putExtra("pid", mProjectId);
                    intent_.putExtra("xid", "");// 从列表添加，没有任务id
                    intent_.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
                    startActivity(intent_);
                    break;
                case R.id.actionbar_add_newpicture:// 新建图片添加文件
                    AnalyticsAgent.onLogEvent(EventNames.project_add_file_newPicture);
                    intent_ = new Intent(mActivity, UploadActivity.class);
                    intent_.putExtra("type_from", UploadActivity.TYPE_FROM_FILES);// 从文件列表添加文件
                    intent_.putExtra("pid", mProjectId);
                    intent_.putExtra("xid", "");// 从列表添加，没有任务id
                    intent_.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
                    startActivity(intent_);
                    break;

                case R.id.actionbar_add_folder:// 新建文件夹
                    showDialog_Edit(3);
                    AnalyticsAgent.onLogEvent(EventNames.project_add_file_folder);
                    break;

                case R.id.actionbar_add_member_email:
                    AnalyticsAgent.onLogEvent(EventNames.project_add_member_email);
                    showDialog_Edit(7);
                    break;

            }
        }
    }

    /**
     * Message resource for the empty-input toast. showDialog_Edit sets it before building the
     * dialog, and the positive button listener reads it when tapped.
     */
    int empty_toast = 0;


    // 文件新建文件夹，成员界面新建成员
    public void showDialog_Edit(final int type) {
        // Types other than 3 and 7 leave the title, hint and toast resources unchanged, with title
        // and hint at 0.
        int titileString = 0;
        int hinTextString = 0;
        switch (type) {
            case 3:
                titileString = R.string.newfolder;
                hinTextString = R.string.title_folder;
                empty_toast = R.string.empty_folder;
                break;
            case 7:
                titileString = R.string.newmember;
                hinTextString = R.string.email;
                empty_toast = R.string.empty_email;
                break;
        }

        // A fresh view is inflated on each call, so reopening after bad input starts with an empty
        // field.
        final View view_dialog = View.inflate(this, R.layout.dialog_edittext, null);
        final EditText title = (EditText) view_dialog.findViewById(R.id.et_title);
        if (hinTextString != 0) {
            title.setHint(hinTextString);
        } else {
            title.setText(list.getListName());

        }
        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(titileString)
                .setView(view_dialog).setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Whitespace-only input counts as empty; the dialog has already closed on
                        // the tap, so a new one is shown with the same type.
                        if (TextUtils.isEmpty(title.getText().toString().trim())) {

                            Toast.makeText(mActivity, empty_toast, Toast.LENGTH_LONG).show();
                            showDialog_Edit(type);
                        } else {
                            switch (type) {
                                case 3:
                                    // The untrimmed text is sent as the folder name, so
                                    // surrounding spaces reach the request.
                                    FileManager.getInstance().createFolderInProject(mProjectId,
                                            title.getText().toString(), "", new WebApiWithObjectResponse() {

                                                @Override
                                                public void onSuccess(Object object) {
                                                    // The toast and list refresh are posted with
                                                    // runOnUiThread, whatever thread the callback comes
                                                    // in on.
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            ProjectUtil.showToast(mActivity, getResources()
                                                                    .getString(R.string.success_addfolder), Toast.LENGTH_SHORT);
                                                            // Null unless the files module is showing or was
                                                            // found again after a restore; in that case only the
                                                            // toast appears.
                                                            if (mFilesFragment != null) {
                                                                mFilesFragment.fetchDataFromCache();
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public boolean onFailure(String error) {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            ProjectUtil.showToast(mActivity, getResources()
                                                                    .getString(R.string.failed_addfolder), Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                    // The toast is only posted, and the base class's
                                                    // return value is passed back unchanged.
                                                    return super.onFailure(error);
                                                }
                                            });

                                    break;
                                case 7:
                                    String email = title.getText().toString();
                                    // Non-empty text that StringUtils rejects as an email shows an
                                    // error and reopens the dialog, so no request is sent.
                                    if (StringUtils.isEmail(email)) {
                                        httpAddMemberByEmail(mProjectId, email);
                                    } else {
                                        ProjectUtil.showToast(mActivity, getResources()
                                                .getString(R.string.empty_email_error), Toast.LENGTH_LONG);
                                        showDialog_Edit(type);
                                    }
                                    break;
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        // When the dialog appears, requests the soft keyboard for the field and moves the cursor
        // to the end of any preset text.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(title, 1);
                title.setSelection(title.length());
            }
        });
        dialog.show();
    }

    private void httpAddMemberByEmail(String pid, String email) {

        // Sends the invite for this project; both outcomes only post a toast on the UI thread, and
        // the member list is not refreshed here.
        UserManager.getInstance().inviteUserToProjectByEmail(pid, email, 2, new WebApiWithObjectResponse() {

            @Override
            public void onSuccess(Object object) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        ProjectUtil.showToast(mActivity, getResources()
                                .getString(R.string.success_addmember_email), Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ProjectUtil.showToast(mActivity, getResources()
                                .getString(R.string.add_member_failed), Toast.LENGTH_SHORT);
                    }
                });
                // Returns whatever the base class's onFailure returns.
                return super.onFailure(error);
            }
        });
    }
}
