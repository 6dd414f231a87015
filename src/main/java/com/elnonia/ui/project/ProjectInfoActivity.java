/*
 * Shows one project's settings screen for the id passed as the "projectId" intent extra, reading
 * the project from the ProjectManager cache and binding it to the layout each time the screen
 * starts. Name, description, visibility and logo changes are first written into that cache and
 * read back through fetchProject(), then edit() sends the whole set of fields to the server.
 * Members come from the member cache, or from the server when the cache holds none, and are drawn
 * as avatars with add and remove buttons for users who may edit settings. Delete, archive and
 * leave each go through a confirmation dialog, then a server call that on success closes this
 * screen and opens MainActivity.
 */
package com.elnonia.ui.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.FragmentUtil;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.CircleProgressView;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.databinding.ActivityProjectInfoBinding;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.member.AddMemberActivity;
import com.elnonia.ui.profile.ProfileActivity;
import com.elnonia.ui.recycle.ProjectTrashActivity;
import com.elnonia.ui.task.LabelsActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uipublic.RemoveMembersActivity;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.api.WebApiOverviewNumsResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectInfoActivity extends BaseActivity {

    /**
     * Kinds of project-level action passed to showDialog_project() and
     * httpRemoveorArchiveorLeaveProject().
     */
    private static final int TYPE_DELETE = 0;
    private static final int TYPE_ARCHIVE = 1;
    private static final int TYPE_LEAVE = 2;
    /**
     * Kinds of text edit passed to showEditDialog(). These share the values 1 and 2 with
     * TYPE_ARCHIVE and TYPE_LEAVE, so each set must only be compared within the methods that use
     * it.
     */
    private static final int TYPE_EDIT_NAME = 1;
    private static final int TYPE_EDIT_DESCRIPTION = 2;

    /**
     * Cached copy of the project, replaced by every fetchProject() call. It is null when the cache
     * has no entry for mProjectId, and click handlers read it without a null check.
     */
    public Project mProject;

    /**
     * Taken from the launching intent; every cache lookup and server call on this screen is keyed
     * by it.
     */
    private String mProjectId;

    /**
     * Becomes true after the first real change to name, description, visibility or logo. It is
     * never reset here, so after one change every later confirmed edit or OK result calls edit()
     * again.
     */
    private boolean modify = false;

    /**
     * Set only by onClickCopy(). onKeyDown() checks it together with the container's visibility to
     * decide whether key presses go to the fragment.
     */
    private CopyProjectFragment mCopyFragment;

    /**
     * Pending text and logo values that edit() prefers over the cached ones. An empty string means
     * no pending value, and edit() then falls back to the project's field.
     */
    private String mProjectName = "";
    private String mProjectDesc = "";
    private String mLogoFore = "";
    private String mLogoBack = "";

    /**
     * Holds the last visibility picked here. It stays 1 until a visibility result replaces it.
     */
    private int mVisibility = 1;
    /**
     * Holds the member avatars plus the optional add and remove buttons; setMembers() clears and
     * refills it.
     */
    private FlowLayout mMembersLayout;
    /**
     * Data-binding object for the layout; fetchProject() pushes the current project into it, so
     * the bound views follow the cache.
     */
    private ActivityProjectInfoBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before fetchProject() runs in onStart(), since fetchProject()
        // writes to it.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_project_info);
        // The project itself is not loaded here. onStart() loads it so changes made on other
        // screens show up when the user returns.
        mProjectId = getIntent().getStringExtra("projectId");

        initToolBarAndSetSupportActionBar("", true);
        mMembersLayout = (FlowLayout) findViewById(R.id.layout_members);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // fetchProject() may start finishing the activity when the cache misses; the null check
        // below then skips work that needs the project.
        fetchProject();
        if (mProject == null) {
            return;
        }
        // Colours the round logo button with the project's background symbol, which
        // setLogoBackground() parses as a colour.
        setLogoBackground((Button) findViewById(R.id.btn_icon), mProject.getApperanceBackgroundSymbol());
        getMembersData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes with the base class's animation, and still passes the item on to the
                // superclass.
                finishAnim();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchProject() {
        // Cache read only, with no network call. A cache miss leaves mProject null and finishes
        // the screen.
        mProject = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(mProjectId);
        if (mProject == null) {
            finishAnim();
        }
        // Runs even when mProject is null, so the binding is given null in that case.
        mBinding.setProject(mProject);
    }

    private void setLogoBackground(Button btn_logo, String back) {
        // Assumes the button's background is a GradientDrawable; any other drawable type makes
        // this cast throw ClassCastException.
        GradientDrawable shape = (GradientDrawable) btn_logo.getBackground();
        if (shape != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for text it can't parse, so the background symbol must hold a colour string.
            shape.setColor(Color.parseColor(back));
        }
    }

    /**
     * This handler and the three after it open the same ProjectApplicationActivity and differ only
     * in the applicationType value. The target screen picks its content from that number.
     */
    public void onClickAllMembers(View view) {
        Intent intentMember = new Intent(this, ProjectApplicationActivity.class);
        intentMember.putExtra("projectId", mProjectId);
        intentMember.putExtra("projectName", mProject.getName());
        intentMember.putExtra("applicationType", 7);
        startActivityAnim(intentMember);
    }

    public void onClickFile(View view) {
        Intent intentFile = new Intent(this, ProjectApplicationActivity.class);
        intentFile.putExtra("projectId", mProjectId);
        intentFile.putExtra("projectName", mProject.getName());
        intentFile.putExtra("applicationType", 3);
        startActivityAnim(intentFile);
    }

    public void onClickTopic(View view) {
        Intent intentTopic = new Intent(this, ProjectApplicationActivity.class);
        intentTopic.putExtra("projectId", mProjectId);
        intentTopic.putExtra("projectName", mProject.getName());
        intentTopic.putExtra("applicationType", 4);
        startActivityAnim(intentTopic);
    }

    public void onClickDoc(View view) {
        Intent intentDoc = new Intent(this, ProjectApplicationActivity.class);
        intentDoc.putExtra("projectId", mProjectId);
        intentDoc.putExtra("projectName", mProject.getName());
        intentDoc.putExtra("applicationType", 5);
        startActivityAnim(intentDoc);
    }

    public void onClickStat(View view) {
        showStatisticsDialog();
    }

    /**
     * Uses the same screen as the handlers above, with applicationType 10.
     */
    public void onClickArchiveTask(View view) {
        Intent intentArchive = new Intent(this, ProjectApplicationActivity.class);
        intentArchive.putExtra("projectId", mProjectId);
        intentArchive.putExtra("projectName", mProject.getName());
        intentArchive.putExtra("applicationType", 10);
        startActivityAnim(intentArchive);
    }

    public void onClickTrash(View view) {
        // Unlike the application screens, the trash screen is given only the project id.
        Intent intentTrash = new Intent();
        intentTrash.setClass(this, ProjectTrashActivity.class);
        intentTrash.putExtra("projectId", mProjectId);
        startActivityAnim(intentTrash);
    }

    public void onClickName(View view) {
        AnalyticsAgent.onLogEvent(EventNames.project_edit_name);
        showEditDialog(TYPE_EDIT_NAME);
    }

    public void onClickVisibility(View view) {
        AnalyticsAgent.onLogEvent(EventNames.project_edit_visibility);
        // The current visibility goes out as "type", and the choice comes back under the same key
        // in onActivityResult() case 18.
        Intent intent_visibility = new Intent(mActivity, VisibilityActivity.class);
        intent_visibility.putExtra("type", mProject.getVisibility());
        // A team id of "-1" marks a project without a team; the chooser is then told with
        // team=false.
        if ("-1".equals(mProject.getTeamId())) {
            intent_visibility.putExtra("team", false);
        }
        startActivityForResult(intent_visibility, 18);
    }

    public void onClickDesc(View view) {
        showEditDialog(TYPE_EDIT_DESCRIPTION);
    }

    public void onClickLabel(View view) {
        Intent intentLabel = new Intent(mActivity, LabelsActivity.class);
        // The labels screen is opened with type 1 and this project's id.
        intentLabel.putExtra("type", 1);
        intentLabel.putExtra("projectId", mProjectId);
        mActivity.startActivityAnim(intentLabel);
    }

    public void onClickLogo(View view) {
        // Users without the edit-settings permission get no response from tapping the logo. A
        // chosen logo returns through request code 29.
        if (Director.getInstance().hasPermission(Permission.Project.EDIT_PROJECT_SETTING, mProjectId)){
            Intent intent_logo = new Intent();
            intent_logo.setClass(mActivity, SelectProjectLogoActivity.class);
            startActivityForResult(intent_logo, 29);
        }
    }

    public void onClickMarkStar(View view) {
        // Sends the opposite of the current star state, so each tap toggles it. The UI only
        // changes after the server confirms and the project is fetched again.
        httpStarProjectById(mProjectId, !mProject.isPreferenceStarred());
    }

    public void onClickCopy(View view) {
        mCopyFragment = CopyProjectFragment.newInstance();
        // The fragment slides into the layout_fragment_container view, and onKeyDown() tests that
        // same view's visibility.
        FragmentUtil.showFragmentFromBottom(mActivity, findViewById(R.id.layout_fragment_container), mCopyFragment);
    }

    public void onClickArchiveProject(View view) {
        AnalyticsAgent.onLogEvent(EventNames.project_archive);
        // Archive is the one action whose confirmation asks for no typed project name (see
        // showDialog_project()).
        showDialog_project(TYPE_ARCHIVE);

    }

    public void onClickLeave(View view) {
        AnalyticsAgent.onLogEvent(EventNames.project_leave);
        showDialog_project(TYPE_LEAVE);
    }

    public void onClickDelete(View view) {
        AnalyticsAgent.onLogEvent(EventNames.project_delete);
        showDialog_project(TYPE_DELETE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View fragmentLayout = findViewById(R.id.layout_fragment_container);
        boolean isConsumed;
        // The key code isn't checked, so while the copy fragment's container is visible every key
        // press goes to the fragment and is reported as handled.
        if (fragmentLayout.getVisibility() == View.VISIBLE && mCopyFragment != null) {
            mCopyFragment.activityBackKeyDown();
            isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and so is any request code other than 18 and
        // 29.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 18:
                    // Falls back to 1 when the chooser returns no "type" extra. The cached project
                    // is only updated when the value actually differs.
                    int visibility = data.getIntExtra("type", 1);

                    if (mProject.getVisibility() != visibility) {
                        mVisibility = visibility;
                        modify = true;
                        // The new visibility goes into the cache first. edit() later reads it back
                        // through mProject.getVisibility(), not from mVisibility.
                        ProjectManager.getInstance().saveProjectVisibilityInCacheById(mProjectId, mVisibility);
                        fetchProject();
                    }
                    break;
                case 29:
                    if (data != null) {
                        String icon = data.getStringExtra("result_icon");
                        String back = data.getStringExtra("result_back");

                        // A result missing either the icon or the colour is dropped without
                        // changing anything.
                        if (TextUtils.isEmpty(icon) || TextUtils.isEmpty(back))
                            break;

                        // The cached foreground symbol uses '-' where the picker's result uses
                        // '_'. For example, a cached "a-b" is compared as "a_b", so choosing the
                        // same icon again counts as no change.
                        String iconNow = mProject.getApperanceForegroundSymbol().replace("-", "_");
                        String backNow = mProject.getApperanceBackgroundSymbol();

                        if (icon.equals(iconNow) && back.equals(backNow))
                            break;

                        mLogoFore = icon;
                        mLogoBack = back;
                        modify = true;

                        // Each part is written to the cache only if it changed, so picking a new
                        // colour with the same icon leaves the cached icon untouched.
                        if (!icon.equals(iconNow)) {
                            ProjectManager.getInstance().saveProjectForegroundSymbolInCacheById(mProjectId, icon);
                        }
                        if (!back.equals(backNow)) {
                            ProjectManager.getInstance().saveProjectBackgroundSymbolInCacheById(mProjectId, back);
                        }
                        fetchProject();
                        // The button's colour is not data-bound, so it is repainted from the
                        // freshly fetched project.
                        setLogoBackground((Button) findViewById(R.id.btn_icon), mProject.getApperanceBackgroundSymbol());
                    }
                    break;
            }
            // This block is reached for either request code. Because modify is never cleared, it
            // also runs after a no-change result once an earlier change has been made.
            if (modify) {
                edit();
            }
        }
    }

    private void getMembersData() {
        // Cached members are used as they are. The server is asked only when the cache returns an
        // empty array, so an empty array must mean not cached.
        final Member[] members = MemberUtils.fetchProjectMembersFromCache(mProjectId);
        if (members.length > 0) {
            setMembers(membersWithoutVisitors(members));
        } else {
            ProjectManager.getInstance().getProjectById(mProjectId, new WebApiGetProjectInfoResponse() {
                @Override
                public void onSuccess(Object project, final Object[] projectMembers, Object[] labels) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Member[] project_members = (Member[]) projectMembers;
                            // In this branch members.length is 0, so the check passes whenever the
                            // server returns at least one member.
                            if (project_members.length != members.length) {
                                setMembers(membersWithoutVisitors(project_members));
                            }
                        }
                    });
                }

                @Override
                public boolean onFailure(String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure to load members closes this screen and sets the task board's
                            // refresh flag, so that screen reloads when shown again.
                            ProjectUtil.showToast(mActivity, R.string.project_info_get_failed, Toast.LENGTH_SHORT);
                            ProjectTaskBoardActivity.ifRefresh = true;
                            finishAnim();
                        }
                    });
                    return super.onFailure(message);
                }
            });
        }
    }

    /**
     * 去除visitors不显示在头像列表
     */
    private Member[] membersWithoutVisitors(Member[] members) {
        List<Member> list = new ArrayList<>();
        for (Member m : members) {
            // Members whose role is 3 or 4 are dropped; any other role value is kept.
            if (m.getRole() != 4 && m.getRole() != 3) {
                list.add(m);
            }
        }
        return list.toArray(new Member[list.size()]);
    }

    private void setMembers(Member[] members) {
        // Checked on each call, so a permission change takes effect the next time the list is
        // built.
        boolean hasPermission = Director.getInstance().hasPermission(Permission.Project.EDIT_PROJECT_SETTING, mProjectId);
        mMembersLayout.removeAllViews();
        int showSize = 0;
        if (members.length != 0) {
            for (Member member : members) {
                // With edit permission, at most 8 avatars are shown, which leaves room for the add
                // and remove buttons; without it, at most 10. For example, 12 members give 8
                // avatars plus buttons for an editor, and 10 avatars for anyone else.
                if (hasPermission && showSize >= 8)
                    break;

                if (!hasPermission && showSize >= 10)
                    break;

                View view = View.inflate(mActivity, R.layout.layout_md_member, null);
                ImageView image = (ImageView) view.findViewById(R.id.img_head);
                TextView textView = (TextView) view.findViewById(R.id.tv_name);
                // The default avatar shows until BitmapUtils replaces it with the member's picture
                // or a name-based image.
                image.setImageResource(R.drawable.avatar_default);

                int avatarSize = (int) mActivity.getResources().getDimension(R.dimen.avatar_medium_main);
                BitmapUtils.showAvatar(mActivity, image, member.getDisplayName(), member.getAvatarUrl(), avatarSize);

                // The uid is copied into a final local so each click listener keeps its own
                // member's id.
                final String uid = member.getUid();
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ProfileActivity.class);
                        intent.putExtra("type", ProfileActivity.TYPE_PROJECT);
                        intent.putExtra("uid", uid);
                        intent.putExtra("pid", mProjectId);
                        startActivityAnim(intent);
                    }
                });
                textView.setText(member.getDisplayName());
                mMembersLayout.addView(view);
                showSize++;
            }
        }
        // Only users with edit permission get the add button and, when the list has more than one
        // member, the remove button.
        if (hasPermission) {
            View add = View.inflate(mActivity, R.layout.layout_md_member, null);
            ImageView addImage = (ImageView) add.findViewById(R.id.img_head);
            TextView tv_name = (TextView) add.findViewById(R.id.tv_name);
            tv_name.setText("");
            addImage.setImageResource(R.drawable.icon_member_add);
            mMembersLayout.addView(add);
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, AddMemberActivity.class);
                    intent.putExtra("addType", 10);
                    intent.putExtra("projectId", mProjectId);
                    // Opens the add-member screen with request code 26. onActivityResult() has no
                    // case for 26; the member list is rebuilt in onStart() when the screen
                    // returns.
                    startActivityAnimforResult(intent, 26);
                }
            });
            // This counts the array passed in, which here is the list with roles 3 and 4 already
            // removed, not the number of avatars drawn.
            if (members.length > 1) {
                View remove = View.inflate(mActivity, R.layout.layout_md_member, null);
                ImageView removeImage = (ImageView) remove.findViewById(R.id.img_head);
                TextView tv_name_remove = (TextView) remove.findViewById(R.id.tv_name);
                tv_name_remove.setText("");
                removeImage.setImageResource(R.drawable.icon_member_remove);
                mMembersLayout.addView(remove);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, RemoveMembersActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("id", mProjectId);
                        startActivityAnim(intent);
                    }
                });
            }
        }
    }

    //编辑对话框
    private void showEditDialog(final int type) {
        String titleText = "";
        // Both pending values are reset from the cache on every open, so the dialog always starts
        // from the cached text rather than an earlier unsaved entry.
        mProjectName = mProject.getName();
        mProjectDesc = mProject.getDescription();
        int dialogTitle = 0;
        switch (type) {
            case TYPE_EDIT_NAME:
                // mProjectName was just copied from getName(), so either branch yields the cached
                // name; the same holds for the description below.
                if (TextUtils.isEmpty(mProjectName)) {
                    titleText = mProject.getName();
                } else {
                    titleText = mProjectName;
                }
                dialogTitle = R.string.editprojectname;
                break;
            case TYPE_EDIT_DESCRIPTION:
                if (TextUtils.isEmpty(mProjectDesc)) {
                    titleText = mProject.getDescription();
                } else {
                    titleText = mProjectDesc;
                }
                dialogTitle = R.string.editprojectdescription;
                break;
        }

        View view_dialog = View.inflate(mActivity, R.layout.dialog_edittext, null);
        final EditText title = (EditText) view_dialog.findViewById(R.id.et_title);
        title.setText(titleText);

        final AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(dialogTitle)
                .setView(view_dialog)
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = title.getText().toString();
                        // An empty entry shows a toast and opens a fresh dialog of the same type,
                        // which starts again from the cached text.
                        if (TextUtils.isEmpty(text)) {
                            ProjectUtil.showToast(mActivity, R.string.empty_project, Toast.LENGTH_SHORT);
                            showEditDialog(type);
                        } else {
                            switch (type) {
                                case TYPE_EDIT_NAME:
                                    // Saving the same text again changes nothing and leaves modify
                                    // as it was.
                                    if (!text.equals(mProject.getName())) {
                                        modify = true;
                                        mProjectName = text;
                                        // The new name goes into the cache and is re-read, so the
                                        // bound views update before the server call in edit()
                                        // returns.
                                        ProjectManager.getInstance().saveProjectNameInCacheById(mProjectId, mProjectName);
                                        fetchProject();
                                    }
                                    break;
                                case TYPE_EDIT_DESCRIPTION:
                                    if (!text.equals(mProject.getDescription())) {
                                        modify = true;
                                        mProjectDesc = text;
                                        ProjectManager.getInstance().saveProjectDescriptionInCacheById(mProjectId, mProjectDesc);
                                        fetchProject();
                                    }
                                    break;
                            }
                            // Runs for any non-empty entry once modify is set, even if this entry
                            // matched the cached value.
                            if (modify) {
                                edit();
                            }
                        }
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested only once the dialog is on screen, and the cursor is
                // put after the prefilled text.
                UiUtil.showDialogSoftInput(mActivity, title);
                title.setSelection(title.length());
            }
        });

        dialog.show();

    }

    private void edit() {
        String projectName;
        // Each of the four fields uses its pending value only if that value is non-empty and
        // differs from the cached one; otherwise it uses the cached field. Since edits are saved
        // to the cache before edit() runs, the two usually match and the cached value is sent.
        if (TextUtils.isEmpty(mProjectName) || mProjectName.equals(mProject.getName())) {
            projectName = mProject.getName();
        } else {
            projectName = mProjectName;
        }

        String projectDesc;
        if (TextUtils.isEmpty(mProjectDesc) || mProjectDesc.equals(mProject.getDescription())) {
            projectDesc = mProject.getDescription();
        } else {
            projectDesc = mProjectDesc;
        }

        String projectLogofore;
        if (TextUtils.isEmpty(mLogoFore) || mLogoFore.equals(mProject.getApperanceForegroundSymbol())) {
            projectLogofore = mProject.getApperanceForegroundSymbol();
        } else {
            projectLogofore = mLogoFore;
        }

        String s;
        if (TextUtils.isEmpty(mLogoBack) || mLogoBack.equals(mProject.getApperanceBackgroundSymbol())) {
            s = mProject.getApperanceBackgroundSymbol();
        } else {
            s = mLogoBack;
        }

        String projectLogoback = s;
        // Visibility has no pending copy; whatever the cache holds is sent.
        int visibility = mProject.getVisibility();

        // All six fields are sent on every edit, so one changed field still sends the others
        // unchanged.
        httpEditProject(mProjectId, projectName, projectDesc, visibility, projectLogofore, projectLogoback);

    }

    private void showStatisticsDialog() {
        View content = LayoutInflater.from(mActivity).inflate(R.layout.dialog_project_statistics, null, false);
        final CircleProgressView progress1 = (CircleProgressView) content.findViewById(R.id.progress1);
        final CircleProgressView progress2 = (CircleProgressView) content.findViewById(R.id.progress2);
        final TextView tv1 = (TextView) content.findViewById(R.id.tv1);
        final TextView tv2 = (TextView) content.findViewById(R.id.tv2);
        final TextView tv3 = (TextView) content.findViewById(R.id.tv3);
        final TextView tv4 = (TextView) content.findViewById(R.id.tv4);
        ProjectManager.getInstance().getProjectOverviewById(mProjectId, new WebApiOverviewNumsResponse() {
            @Override
            public void onSuccess(final int num_all_tasks, final int num_completed_tasks, final int num_overdue_tasks, final int num_archived_tasks) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Example with all=10, completed=6, archived=2 and overdue=1: undone = 10
                        // - 6 = 4, done = 6 - 2 = 4, unarchived = 10 - 2 = 8. The overdue count is
                        // shown as it arrives.
                        int undoneTaksNum = num_all_tasks - num_completed_tasks;
                        int doneTasksNum = num_completed_tasks - num_archived_tasks;
                        int allUnarchiveTasksNum = num_all_tasks - num_archived_tasks;
                        UiUtil.showRuningNumber(tv4, 0, allUnarchiveTasksNum, 500L);
                        UiUtil.showRuningNumber(tv1, 0, undoneTaksNum, 500L);
                        UiUtil.showRuningNumber(tv2, 0, doneTasksNum, 500L);
                        UiUtil.showRuningNumber(tv3, 0, num_overdue_tasks, 500L);
                        float doneProgress = 0;
                        float overdueProgress = 0;
                        // With no tasks at all, both rings stay at 0%.
                        if (num_all_tasks == 0) {
                            doneProgress = 0;
                            overdueProgress = 0;
                        } else {
                            try {
                                // Integer division runs before the float cast, so the percentage
                                // is truncated. With the numbers above, 4 * 100 / 8 = 50; with 1
                                // done out of 3 unarchived it is 33. If every task is archived,
                                // the divisor is 0, the ArithmeticException is caught, and the
                                // value stays 0.
                                doneProgress = (float) (doneTasksNum * 100 / allUnarchiveTasksNum); //实际未归档的任务数量
                            } catch (ArithmeticException e) {
                            }
                            try {
                                // With the numbers above, 1 * 100 / 4 = 25. When no task is
                                // undone, the division by zero is caught and the value stays 0.
                                overdueProgress = (float) (num_overdue_tasks * 100 / undoneTaksNum); //未完成中的逾期任务数量
                            } catch (ArithmeticException e) {

                            }
                        }
                        progress1.setText((int) doneProgress + "%");
                        // CircleProgressView is given a 0 to 1 fraction, so 50% becomes 0.5.
                        progress1.setProgress(doneProgress / 100F);
                        progress2.setText((int) overdueProgress + "%");
                        progress2.setProgress(overdueProgress / 100F);
                    }
                });

            }
        });

        // The dialog opens right away, and the numbers animate in whenever the overview request
        // succeeds.
        final AlertDialog stasticDialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setView(content).setTitle(R.string.project_statistics)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        stasticDialog.show();

    }

    private void showDialog_project(final int type) {
        int titleId = 0;
        int dialogtitle = 0;
        // The dashboard's refresh flag is raised as soon as the dialog opens, before the user
        // confirms anything.
        DashBoardFragment.ifRefresh = true;
        switch (type) {
            case TYPE_DELETE:
                dialogtitle = R.string.project_delete;
                titleId = R.string.delete_project_verify;
                break;
            case TYPE_ARCHIVE:
                titleId = R.string.archive_project_verify;
                dialogtitle = R.string.project_archive;
                break;
            case TYPE_LEAVE:
                dialogtitle = R.string.project_leave;
                titleId = R.string.leave_project_verify;
                break;
        }

        View dialog = View.inflate(mActivity, R.layout.dialog_verify, null);
        final EditText title = (EditText) dialog.findViewById(R.id.et_title);
        TextView tv = (TextView) dialog.findViewById(R.id.tv_title);
        tv.setText(titleId);
        if (type == TYPE_ARCHIVE) {
            // Archive hides the name field. For delete and leave, the user must type the exact
            // project name to confirm.
            title.setVisibility(View.GONE);
        }
        AlertDialog alertdialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(dialogtitle)
                .setView(dialog)
                .setPositiveButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty or mismatched name opens a fresh dialog of the same type with
                        // an error toast; the server is only called when the typed name equals the
                        // cached name exactly.
                        if (type != TYPE_ARCHIVE && TextUtils.isEmpty(title.getText().toString())) {
                            showDialog_project(type);
                            ProjectUtil.showToast(mActivity, R.string.input_projectname, Toast.LENGTH_LONG);
                        } else if (type != TYPE_ARCHIVE && !title.getText().toString().equals(mProject.getName())) {
                            showDialog_project(type);
                            ProjectUtil.showToast(mActivity, R.string.error_projectname, Toast.LENGTH_LONG);
                        } else {
                            httpRemoveorArchiveorLeaveProject(mProjectId, type);
                        }
                    }
                }).create();

        alertdialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Asks for the keyboard even for archive, where the field is hidden.
                imm.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
                title.setSelection(title.length());
            }
        });
        alertdialog.show();
    }


    private void httpEditProject(final String projectId, final String projectName, final String projectDescription, final int visibility, final String projectForegroundSymbol, final String projectBackgroundSymbol) {
        // The server's reply is not used. The screen already shows the values from the cache, so a
        // failed request leaves the cache and the server out of step.
        ProjectManager.getInstance().editProject(projectId, projectName, projectDescription, visibility, projectForegroundSymbol, projectBackgroundSymbol, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(Object object) {

            }
        });
    }

    private void httpRemoveorArchiveorLeaveProject(final String pid, final int type) {
        WebApiResponse response = new WebApiResponse() {
            @Override
            public void onSuccess() {
                // The "finish" extra tells the calling screen that this project is gone or
                // archived. The activity is then finished and MainActivity is started.
                setResult(RESULT_OK, new Intent().putExtra("finish", true));
                finishAnim();
                Intent intent = new Intent();
                intent.setClass(mActivity, MainActivity.class);
                startActivity(intent);
                // Only the toast is posted to the UI thread; the result, finish and new activity
                // above run on whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case TYPE_DELETE:
                                ProjectUtil.showToast(mActivity, getResources().getString(R.string.delete_project_success), Toast.LENGTH_SHORT);
                                break;
                            case TYPE_ARCHIVE:
                                ProjectUtil.showToast(mActivity, getResources().getString(R.string.archive_project_success), Toast.LENGTH_SHORT);
                                break;
                            case TYPE_LEAVE:
                                ProjectUtil.showToast(mActivity, getResources().getString(R.string.leave_project_success), Toast.LENGTH_SHORT);
                                break;
                        }
                    }
                });
            }
        };
        // All three actions share the same success handler and differ only in which ProjectManager
        // call receives it.
        switch (type) {
            case TYPE_DELETE:
                ProjectManager.getInstance().removeProject(pid, response);
                break;
            case TYPE_ARCHIVE:
                ProjectManager.getInstance().archiveProject(pid, response);
                break;
            case TYPE_LEAVE:
                ProjectManager.getInstance().leaveProjectByProjectId(pid, response);
                break;
        }
    }

    private void httpStarProjectById(String pid, final boolean isStarred) {
        ProjectManager.getInstance().starProjectById(pid, isStarred, new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the project so the bound star state shows what the server
                        // accepted.
                        fetchProject();
                    }
                });

            }
        });

    }

    // group F: the older task pager's names (project/TasksFragment, ViewPagerAdapter)
    /** The project's lists in short, as the older task pager fills them. */
    public java.util.ArrayList<com.elnonia.data.entity.Entry_Simple> entries =
            new java.util.ArrayList<com.elnonia.data.entity.Entry_Simple>();
    /**
     * Filled by loadData() with only the id and name copied from mProject; it stays null until
     * loadData() runs with a cached project.
     */
    public com.elnonia.data.entity.Project project;
    /** The tab shown; 0 is the tasks tab. */
    public int currentTab;

    /** Reads the project and its members again. */
    public void loadData(boolean fromNet) {
        // When the cache misses, mProject is null, project keeps its last value, and the screen
        // starts finishing. getMembersData() still runs either way.
        fetchProject();
        if (mProject != null) {
            project = new com.elnonia.data.entity.Project();
            project.id = mProject.getProjectId();
            project.name = mProject.getName();
        }
        getMembersData();
    }

    // Group E: the names that the older project tabs (project/FilesFragment, PagesFragment,
    // PostsFragment) read from their host besides those above. This screen hosts none of those
    // tabs, so it sets no projectId.

    public String projectId;

    /**
     * Returns the loading dialog that the base activity provides, under the name the older tabs
     * call.
     */
    public com.elnonia.core.view.LoadingDialog getProgressDialog() {
        return getLoadingDialog();
    }
}
