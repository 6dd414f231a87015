/*
 * Runs the settings screen for one project, chosen by the "projectId" intent extra. onCreate only
 * wires views and listeners. Each onStart refills the rows from the project cache and hides or
 * locks rows by permission and membership. Name and description edits, plus team, visibility and
 * logo pickers, store pending values and set the modify flag. When back or home is pressed with
 * that flag set, edit() merges the pending values over the cached project and sends one edit
 * request, and the screen closes on success. Delete, archive and leave each go through a
 * confirmation dialog, while the star switch sends its request at once.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;

/**
 * Rows pass this activity to setOnClickListener, so the View.OnClickListener that onClick below
 * implements must come from BaseActivity.
 */
public class ProjectSettingsActivity extends BaseActivity {
    /**
     * These form two separate code spaces that share values. TYPE_DELETE, TYPE_ARCHIVE and
     * TYPE_LEAVE (0, 1, 2) select the confirmation dialog and the server call. TYPE_EDIT_NAME and
     * TYPE_EDIT_DESCRIPTION (1, 2) select the text-edit dialog, so a value only has meaning
     * together with the method it is passed to.
     */
    private static final int TYPE_ARCHIVE = 1;
    private static final int TYPE_EDIT_NAME = 1;
    private static final int TYPE_EDIT_DESCRIPTION = 2;
    private static final int TYPE_LEAVE = 2;
    private static final int TYPE_DELETE = 0;
    /**
     * Snapshot of the cached project. It is reloaded in each onStart and after a successful star
     * request, and every comparison that decides whether an edit is a real change is made against
     * it.
     */
    private Project projectFromCache;
    /**
     * Set once any picker or dialog records a value that differs from the cache. While it is true,
     * back and home save through edit() instead of simply closing.
     */
    private boolean modify = false;
    /**
     * Pending edits. An empty string means no change is pending, and edit() then falls back to the
     * cached value.
     */
    private String mProjectName = "";
    private String mBelongTeamId = "";
    private String mDesc = "";
    private String mLogoFore = "";
    private String mLogoBack = "";
    private LinearLayout mDescriptionLayout;//描述
    /**
     * Pending visibility code, where 0 means nothing is pending. The other codes follow
     * project_setVisibility: 1 is private, 2 is team, 3 is global.
     */
    private int mVisibility = 0;
    private TheProgressDialog progress;
    private Button btn_logo;
    private LinearLayout layout_projectname, layout_projectteam, layout_projectvisibility, layout_projectlogo;
    private TextView layout_archive, layout_delete, layout_leave;
    private TextView tv_project_visibility, tv_projectname, mDescriptionTextView, tv_team;
    private ImageView line_archive, line_leave;
    private SwitchCompat mStarSwitch;

    /**
     * Key used for every cache lookup, permission check and server call on this screen.
     */
    private String projectId;

    /**
     * Only finds views and attaches listeners here. All project data is filled in by onStart, so
     * it is reloaded each time the screen becomes visible again.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_settings);
        initToolBarAndSetSupportActionBar(R.string.project_settings, true);

        progress = new TheProgressDialog(mActivity);

        projectId = getIntent().getStringExtra("projectId");
        // 项目名称
        layout_projectname = (LinearLayout) findViewById(R.id.layout_project_name);
        layout_projectname.setOnClickListener(this);

        layout_projectteam = (LinearLayout) findViewById(R.id.layout_project_team);
        layout_projectteam.setOnClickListener(this);

        mDescriptionLayout = (LinearLayout) findViewById(R.id.layout_project_description);
        mDescriptionLayout.setOnClickListener(this);

        layout_projectvisibility = (LinearLayout) findViewById(R.id.layout_project_visibility);
        layout_projectvisibility.setOnClickListener(this);

        layout_projectlogo = (LinearLayout) findViewById(R.id.layout_project_logo);
        layout_projectlogo.setOnClickListener(this);

        line_archive = (ImageView) findViewById(R.id.line_archive);
        line_leave = (ImageView) findViewById(R.id.line_leave);

        tv_projectname = (TextView) findViewById(R.id.tv_projectname);// 名字
        mDescriptionTextView = (TextView) findViewById(R.id.tv_project_description);// 描述
        tv_team = (TextView) findViewById(R.id.tv_team);//团队
        tv_project_visibility = (TextView) findViewById(R.id.tv_project_visibility);//可见度
        btn_logo = (Button) findViewById(R.id.btn_icon);//图标

        layout_archive = (TextView) findViewById(R.id.layout_project_archive);
        layout_delete = (TextView) findViewById(R.id.layout_project_delete);
        layout_leave = (TextView) findViewById(R.id.layout_project_leave);
        layout_archive.setOnClickListener(this);
        layout_delete.setOnClickListener(this);
        layout_leave.setOnClickListener(this);

        // Both section headers reuse one layout that contains a tv_classify view, so each lookup
        // is scoped to its own container to reach the right label.
        View layout1 = findViewById(R.id.layout1);
        ((TextView) layout1.findViewById(R.id.tv_classify)).setText(R.string.project_detail);
        View layout2 = findViewById(R.id.layout2);
        ((TextView) layout2.findViewById(R.id.tv_classify)).setText(R.string.project_handle);

        mStarSwitch = (SwitchCompat) findViewById(R.id.switch_star);
        // Each toggle by the user sends a star or unstar request right away and does not touch the
        // modify flag, so starring is never part of the batched edit.
        mStarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                httpStarProjectById(projectId, isChecked);
            }
        });
    }

    /**
     * Returns an empty string when a real team id is not found in the team cache, which leaves the
     * team row blank rather than failing.
     */
    private String getTeamName(String teamId) {
        String teamName;
        // "-1" marks a personal project
        if ("-1".equals(teamId)) {
            teamName = getString(R.string.menu_personalProject);
        } else {
            Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
            teamName = "";
            if (team != null) {
                teamName = team.getName();
            }
        }
        return teamName;
    }

    private void setLogo(String icon, String back) {
        // Stored symbols use hyphens while resource names cannot, so "folder-open" is looked up as
        // the string resource "folder_open" in the app package.
        String iconResName = icon.replace("-", "_");
        int iconId = mActivity.getResources().getIdentifier(iconResName, "string", "com.elnonia");
        // getIdentifier returns 0 when no such resource exists, so an unknown symbol shows the
        // book icon instead.
        if (iconId == 0) {
            iconId = R.string.icon_book;
        }
        // The string resource holds a glyph that only renders as an icon once the FontAwesome
        // typeface from assets is applied to the button.
        String iconText = mActivity.getResources().getString(iconId);
        btn_logo.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/fontawesome-webfont.ttf"));
        btn_logo.setText(iconText);
        // The button's background must be a GradientDrawable. Only its fill colour changes, so its
        // shape stays as defined, and Color.parseColor throws IllegalArgumentException for a
        // colour string it cannot parse.
        GradientDrawable shape = (GradientDrawable) btn_logo.getBackground();
        shape.setColor(Color.parseColor(back));
    }

    /**
     * Reloads from the cache every time the screen becomes visible, including on return from the
     * team, visibility and logo pickers. If the project is not cached, no row is filled in or
     * hidden.
     */
    @Override protected void onStart() {
        super.onStart();

        projectFromCache = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);

        if (projectFromCache != null) {
            tv_team.setText(getTeamName(projectFromCache.getTeamId()));
            project_setVisibility(projectFromCache.getVisibility());
            tv_projectname.setText(projectFromCache.getName());
            String description = projectFromCache.getDescription();
            // A missing description shows the "empty" placeholder, and the placeholder is never
            // stored as the description.
            if (TextUtils.isEmpty(description)) {
                description = getString(R.string.empty);
            }
            mDescriptionTextView.setText(description);
            String logoIcon = projectFromCache.getApperanceForegroundSymbol();
            String logoBack = projectFromCache.getApperanceBackgroundSymbol();
            setLogo(logoIcon, logoBack);

            // Without the edit-settings permission, archive and delete disappear and the team,
            // visibility, name and description rows stop taking taps. The logo row stays clickable
            // because onClick checks the same permission itself.
            if (!Director.getInstance().hasPermission(Permission.Project.EDIT_PROJECT_SETTING, projectFromCache.getProjectId())) {
                layout_archive.setVisibility(View.GONE);
                line_archive.setVisibility(View.GONE);
                layout_delete.setVisibility(View.GONE);
                layout_projectteam.setClickable(false);
                layout_projectvisibility.setClickable(false);
                layout_projectname.setClickable(false);
                mDescriptionLayout.setClickable(false);
            }

            Member[] members = MemberUtils.fetchProjectMembersFromCache(projectId);
            // Leave is hidden when the member cache lists one member, or when the preference role
            // equals 4.
            if (members.length == 1 || projectFromCache.getPreferenceRole() == 4) {
                line_leave.setVisibility(View.GONE);
                layout_leave.setVisibility(View.GONE);
            }

            mStarSwitch.setChecked(projectFromCache.isPreferenceStarred());
        }
    }

    /**
     * Any value other than 1, 2 or 3 leaves the visibility label as it was.
     */
    private void project_setVisibility(int type) {
        switch (type) {
            case 1:
                tv_project_visibility.setText(R.string.project_visibility_private);
                break;
            case 2:
                tv_project_visibility.setText(R.string.project_visibility_public_team);
                break;
            case 3:
                tv_project_visibility.setText(R.string.project_visibility_public_global);
                break;
        }
    }

    /**
     * Consumes every menu item. Home with pending changes returns a result and starts the save,
     * and the screen then closes only when the edit request succeeds.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (modify) {
                    // The result says "finish" false, which tells the caller the project still
                    // exists. The delete, archive and leave path sends true instead.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("finish", false));
                    edit();
                } else {
                    finishAnim();
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Without pending changes, back falls through to the default handling, which closes the screen
     * with no result set here.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (modify) {
                // Unlike the toolbar path, this result also carries projectId. As there, the
                // screen closes once the edit is saved.
                setResult(Activity.RESULT_OK, new Intent().putExtra("finish", false).putExtra("projectId", projectId));
                edit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onClick(View v) {
        // Every row action is gated on canGetNetData returning true. Without it, taps do nothing.
        if (NetUtils.canGetNetData(mActivity, true, false)) {
            switch (v.getId()) {
                case R.id.layout_project_team:
                    AnalyticsAgent.onLogEvent(EventNames.project_edit_team);
                    // Request code 6 is matched in onActivityResult, and the picker is seeded with
                    // the team currently cached.
                    Intent intent_team = new Intent(mActivity, SelectTeamsActivity.class);
                    intent_team.putExtra("teamId", projectFromCache.getTeamId());
                    startActivityForResult(intent_team, 6);
                    break;
                case R.id.layout_project_visibility:
                    AnalyticsAgent.onLogEvent(EventNames.project_edit_visibility);
                    Intent intent_visibility = new Intent(mActivity, VisibilityActivity.class);
                    // The picker receives the current visibility code as "type". For a personal
                    // project ("-1") it also gets team=false, so the picker can leave out the team
                    // option.
                    intent_visibility.putExtra("type", projectFromCache.getVisibility());
                    if ("-1".equals(projectFromCache.getTeamId())) {
                        intent_visibility.putExtra("team", false);
                    }
                    startActivityForResult(intent_visibility, 18);
                    break;
                case R.id.layout_project_delete:
                    AnalyticsAgent.onLogEvent(EventNames.project_delete);
                    showDialog_project(TYPE_DELETE);
                    break;
                case R.id.layout_project_archive:
                    AnalyticsAgent.onLogEvent(EventNames.project_archive);
                    showDialog_project(TYPE_ARCHIVE);
                    break;
                case R.id.layout_project_leave:
                    AnalyticsAgent.onLogEvent(EventNames.project_leave);
                    showDialog_project(TYPE_LEAVE);
                    break;
                case R.id.layout_project_name:
                    AnalyticsAgent.onLogEvent(EventNames.project_edit_name);
                    showEditDialog(TYPE_EDIT_NAME);
                    break;
                case R.id.layout_project_logo:
                    // Logo editing has its own permission check here because onStart never
                    // disables this row.
                    if (Director.getInstance().hasPermission(Permission.Project.EDIT_PROJECT_SETTING, projectId)) {
                        Intent intent_logo = new Intent();
                        intent_logo.setClass(mActivity, SelectProjectLogoActivity.class);
                        startActivityForResult(intent_logo, 29);
                    }
                    break;
                case R.id.layout_project_description:
                    showEditDialog(TYPE_EDIT_DESCRIPTION);
                    break;
            }
        }
    }

    /**
     * Shows a one-field dialog for either the name or the description. Confirming with text stores
     * it as a pending edit, while cancelling does nothing.
     */
    private void showEditDialog(final int type) {
        int titleText = 0;
        String title = "";
        switch (type) {
            case TYPE_EDIT_NAME:
                // Prefills with the pending edit if there is one, otherwise with the cached value,
                // so reopening the dialog shows what the user last entered.
                if (TextUtils.isEmpty(mProjectName)) {
                    title = projectFromCache.getName();
                } else {
                    title = mProjectName;
                }
                titleText = R.string.editprojectname;
                break;
            case TYPE_EDIT_DESCRIPTION:
                if (TextUtils.isEmpty(mDesc)) {
                    title = projectFromCache.getDescription();
                } else {
                    title = mDesc;
                }
                titleText = R.string.editprojectdescription;
                break;
        }
        View view_dialog = View.inflate(mActivity, R.layout.dialog_edittext, null);
        final EditText title_project = (EditText) view_dialog.findViewById(R.id.et_title);
        title_project.setText(title);

        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(titleText)
                .setView(view_dialog)
                .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        String text = title_project.getText().toString();
                        // Empty input is rejected by showing a toast and opening a fresh dialog of
                        // the same type. That dialog is prefilled again from the pending or cached
                        // value, not from the empty text.
                        if (TextUtils.isEmpty(text)) {
                            ProjectUtil.showToast(mActivity, R.string.empty_project, Toast.LENGTH_SHORT);
                            showEditDialog(type);
                        } else {
                            switch (type) {
                                case TYPE_EDIT_NAME:
                                    // Typing the cached value back records nothing and leaves
                                    // modify as it was. Any other text updates the label and the
                                    // pending field.
                                    if (!text.equals(projectFromCache.getName())) {
                                        modify = true;
                                        tv_projectname.setText(text);
                                        mProjectName = text;
                                    }
                                    break;
                                case TYPE_EDIT_DESCRIPTION:
                                    if (!text.equals(projectFromCache.getDescription())) {
                                        modify = true;
                                        mDescriptionTextView.setText(text);
                                        mDesc = text;
                                    }
                                    break;
                            }
                        }
                    }
                })
                .create();
        // Runs only once the dialog is on screen, so the edit field can receive focus, which is
        // the point at which the keyboard is asked for and the cursor moved to the end of the
        // prefilled text.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialog) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(title_project, InputMethodManager.SHOW_IMPLICIT);
                title_project.setSelection(title_project.length());
            }
        });
        dialog.show();
    }

    /**
     * Only RESULT_OK is handled. A cancelled picker changes nothing, and each request code matches
     * the activity started for it in onClick.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 6:
                        // A team result always sets modify, even when the same team is chosen
                        // again.
                        String teamId = data.getStringExtra("teamId");
                        mBelongTeamId = teamId;
                        tv_team.setText(getTeamName(teamId));
                        // a personal project can't stay visible to a team
                        if ("-1".equals(teamId) && projectFromCache.getVisibility() == 2) {
                            mVisibility = 1;
                        }
                        modify = true;
                        break;
                    case 18:
                        // Defaults to 1 (private) if the picker returns no "type" extra. A choice
                        // equal to the cached visibility is ignored.
                        int visibility = data.getIntExtra("type", 1);
                        if (projectFromCache.getVisibility() != visibility) {
                            mVisibility = visibility;
                            modify = true;
                        }
                        break;
                    case 29:
                        if (data != null) {
                            String icon = data.getStringExtra("result_icon");
                            String back = data.getStringExtra("result_back");
                            if (!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(back)) {
                                // The current foreground symbol has its hyphens turned into
                                // underscores before the comparison. A cached "a-b" and a returned
                                // "a_b" therefore count as the same icon, and only a different
                                // icon or colour is recorded.
                                String iconNow = projectFromCache.getApperanceForegroundSymbol().replace("-", "_");
                                String backNow = projectFromCache.getApperanceBackgroundSymbol();
                                if (!icon.equals(iconNow) || !back.equals(backNow)) {
                                    mLogoFore = icon;
                                    mLogoBack = back;
                                    setLogo(icon, back);
                                    modify = true;
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Builds the confirmation dialog for delete, archive or leave. Archive hides the text field,
     * while delete and leave show it so the user must type the project name.
     */
    private void showDialog_project(final int type) {
        int dialogtitle = 0;
        int titleId = 0;
        // The static dashboard flag is set as soon as the dialog is built, whether the user goes
        // on to confirm or cancel.
        DashBoardFragment.isReget = true;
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
        final TextView tv = (TextView) dialog.findViewById(R.id.tv_title);
        tv.setText(titleId);
        if (type == TYPE_ARCHIVE) {
            title.setVisibility(View.GONE);
        }

        // The button slots do not follow their labels. The positive slot has the cancel label and
        // does nothing, and the negative slot has the confirm label and runs the name check.
        AlertDialog alertdialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(dialogtitle)
                .setView(dialog)
                .setPositiveButton(R.string.cancle, new DialogInterface.OnClickListener() {

                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        // delete and leave must be confirmed by typing the project name
                        if (type != TYPE_ARCHIVE && TextUtils.isEmpty(title.getText().toString())) {
                            showDialog_project(type);
                            Toast.makeText(mActivity, R.string.input_projectname, Toast.LENGTH_LONG).show();
                        } else if (type != TYPE_ARCHIVE && !title.getText().toString().equals(projectFromCache.getName())) {
                            showDialog_project(type);
                            Toast.makeText(mActivity, R.string.error_projectname, Toast.LENGTH_LONG).show();
                        } else {
                            httpRemoveorArchiveorLeaveProject(projectId, type);
                        }
                    }
                })
                .create();
        alertdialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialog) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
                title.setSelection(title.length());
            }
        });
        alertdialog.show();
    }

    /**
     * Builds the full field set for one edit request. Each field takes the pending value when it
     * is non-empty and differs from the cache, and the cached value otherwise. For example, with
     * mProjectName "" and mDesc "New", the request carries the cached name and the description
     * "New".
     */
    private void edit() {
        String projectName = "";
        String projectTeam = "";
        String projectDesc = "";
        String projectLogofore = "";
        String projectLogoBack = "";
        if (!TextUtils.isEmpty(mProjectName) && !mProjectName.equals(projectFromCache.getName())) {
            projectName = mProjectName;
        } else {
            projectName = projectFromCache.getName();
        }

        if (!TextUtils.isEmpty(mBelongTeamId) && !mBelongTeamId.equals(projectFromCache.getTeamId())) {
            projectTeam = mBelongTeamId;
        } else {
            projectTeam = projectFromCache.getTeamId();
        }

        if (!TextUtils.isEmpty(mDesc) && !mDesc.equals(projectFromCache.getDescription())) {
            projectDesc = mDesc;
        } else {
            projectDesc = projectFromCache.getDescription();
        }

        if (!TextUtils.isEmpty(mLogoFore) && !mLogoFore.equals(projectFromCache.getApperanceForegroundSymbol())) {
            projectLogofore = mLogoFore;
        } else {
            projectLogofore = projectFromCache.getApperanceForegroundSymbol();
        }

        if (!TextUtils.isEmpty(mLogoBack) && !mLogoBack.equals(projectFromCache.getApperanceBackgroundSymbol())) {
            projectLogoBack = mLogoBack;
        } else {
            projectLogoBack = projectFromCache.getApperanceBackgroundSymbol();
        }
        // mVisibility is 0 when no visibility change is pending, and the cached value is used then.
        int projectVisibility = mVisibility != 0 ? mVisibility : projectFromCache.getVisibility();
        httpEditProject(projectId, projectName, projectDesc, projectVisibility, projectLogofore, projectLogoBack);
    }

    /**
     * Sends the delete, archive or leave request chosen by type. Only success is handled here: the
     * screen closes with "finish" true, the main screen opens, and a toast reports the outcome.
     */
    private void httpRemoveorArchiveorLeaveProject(String pid, final int type) {
        WebApiResponse response = new WebApiResponse() {
            @Override public void onSuccess() {
                setResult(RESULT_OK, new Intent().putExtra("finish", true));
                finishAnim();

                Intent intent = new Intent();
                intent.setClass(mActivity, MainActivity.class);
                startActivity(intent);

                // The toast cases 0, 1 and 2 line up with TYPE_DELETE, TYPE_ARCHIVE and
                // TYPE_LEAVE.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        switch (type) {
                            case 0:
                                ProjectUtil.showToast(mActivity,
                                                      getResources().getString(R.string.delete_project_success),
                                                      Toast.LENGTH_SHORT);
                                break;
                            case 1:
                                ProjectUtil.showToast(mActivity,
                                                      getResources().getString(R.string.archive_project_success),
                                                      Toast.LENGTH_SHORT);
                                break;
                            case 2:
                                ProjectUtil.showToast(mActivity,
                                                      getResources().getString(R.string.leave_project_success),
                                                      Toast.LENGTH_SHORT);
                                break;
                        }
                    }
                });
            }
        };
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

    /**
     * Sends the merged edit and shows a progress dialog that both callbacks dismiss on the UI
     * thread. Success closes the screen. Failure shows a toast and keeps the screen open with its
     * pending values and modify flag, so the user can press back again to retry.
     */
    private void httpEditProject(String projectId,
            String projectName, String projectDescription,
            int visibility, String projectForegroundSymbol, String projectBackgroundSymbol) {
        progress.show();
        WebApiWithObjectResponse response = new WebApiWithObjectResponse() {
            @Override public void onSuccess(Object object) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        progress.dismiss();
                        finishAnim();
                    }
                });
            }

            @Override public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity, R.string.edit_project_failed, Toast.LENGTH_SHORT);
                    }
                });
                // Returns the base class's answer, so the default failure handling in
                // WebApiWithObjectResponse still applies after the toast.
                return super.onFailure(error);
            }
        };
        ProjectManager.getInstance()
            .editProject(projectId, projectName, projectDescription, visibility, projectForegroundSymbol, projectBackgroundSymbol,
                         response);
    }

    /**
     * No failure callback is given, so the switch stays in the position the user chose even if the
     * request fails.
     */
    private void httpStarProjectById(String pid, boolean isStarred) {
        ProjectManager.getInstance().starProjectById(pid, isStarred, new WebApiResponse() {
            @Override public void onSuccess() {
                // Reloads the cached project after a successful star, so later comparisons and
                // edit() work from the updated copy.
                projectFromCache = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
            }
        });
    }
}
