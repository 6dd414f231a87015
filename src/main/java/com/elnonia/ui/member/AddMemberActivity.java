/*
 * Offers several ways to add a member to either a project or a team. The mode comes from the
 * integer "addType" extra read in onCreate and is kept in mAddType together with the matching
 * project or team id. onCreate wires each entry row to onClick and hides the rows that do not fit
 * the mode. onClick then passes the mode and id on to a search, team-picker, contacts, e-mail or
 * QR-code screen. Results from the search and team-picker screens come back through
 * onActivityResult, which checks membership in cached data before sending an add or invite request
 * and reports the outcome with toasts. Two private methods build a number-search dialog and a
 * confirm dialog for a found user, and these issue the same requests.
 */
package com.elnonia.ui.member;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.ClearableEditText;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.project.SelectTeamsActivity;
import com.elnonia.ui.search.AddMemberSearchActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.search.SearchEngine;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class AddMemberActivity extends BaseActivity {

    private TheProgressDialog mProgressBar;
    /**
     * Mode from the "addType" extra: ADD_MEMBER_TO_PROJECT (10), ADD_MEMBER_TO_TEAM (20), or 0
     * when the extra is absent. With 0, onCreate leaves every row as the layout defines it and
     * sets no toolbar title.
     */
    private int mAddType;

    /**
     * Set only in project mode, while mTeamId is set only in team mode; the other one stays null,
     * and each is passed on to child screens as the id to add to.
     */
    private String projectIdtoAdd;
    private String mTeamId;

    /**
     * Mode values shared with AddMemberByMailActivity, which receives mAddType unchanged as its
     * own "addType" extra.
     */
    public static final int ADD_MEMBER_TO_PROJECT = 10;
    public static final int ADD_MEMBER_TO_TEAM = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_add_member);
        mProgressBar = new TheProgressDialog(mActivity);

        // Each row and the search box send their clicks to this activity's onClick, which
        // dispatches on the view id.
        RelativeLayout addFromTeam = (RelativeLayout) findViewById(R.id.add_from_team);
        addFromTeam.setOnClickListener(this);
        RelativeLayout addFromWTContact = (RelativeLayout) findViewById(R.id.add_from_contact);
        addFromWTContact.setOnClickListener(this);
        RelativeLayout addByMail = (RelativeLayout) findViewById(R.id.add_by_mail);
        addByMail.setOnClickListener(this);
        ClearableEditText et_search = (ClearableEditText)findViewById(R.id.et_search);
        // Input type 0 (InputType.TYPE_NULL) stops the field from taking text or raising the
        // keyboard, so tapping it only acts as a button that opens the search screen.
        et_search.setInputType(0);
        et_search.setOnClickListener(this);
        RelativeLayout addByQrCode = (RelativeLayout) findViewById(R.id.add_from_qr);
        addByQrCode.setOnClickListener(this);
        TextView tvQrAddTitle = (TextView) findViewById(R.id.tv_name1);

        // The default 0 matches neither case, so an intent without "addType" falls through to the
        // default branch.
        mAddType = getIntent().getIntExtra("addType", 0);
        switch (mAddType) {
            case ADD_MEMBER_TO_PROJECT:
                // Adding from contacts is hidden in project mode, while in team mode its
                // visibility is left as the layout sets it.
                addFromWTContact.setVisibility(View.GONE);
                addByQrCode.setVisibility(View.VISIBLE);
                projectIdtoAdd = getIntent().getStringExtra("projectId");
                tvQrAddTitle.setText(R.string.add_project_member_from_qr_code);
                initToolBarAndSetSupportActionBar(R.string.add_project_member, true);
                // The team row depends on the cached project: a personal project hides it and a
                // shared one shows it. If the project is not in the cache, the row keeps the
                // layout's visibility.
                Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectIdtoAdd);
                if (project != null) {
                    if (project.isPersonalProject()) {
                        addFromTeam.setVisibility(View.GONE);
                    } else {
                        addFromTeam.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case ADD_MEMBER_TO_TEAM:
                // Picking members from a team is offered only when adding to a project, so this
                // row is hidden in team mode.
                addFromTeam.setVisibility(View.GONE);
                addByQrCode.setVisibility(View.VISIBLE);
                mTeamId = getIntent().getStringExtra("teamId");
                tvQrAddTitle.setText(R.string.add_team_member_from_qr_code);
                initToolBarAndSetSupportActionBar(R.string.add_team_member, true);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The search screen gets its own type constants rather than mAddType. The uid of the
            // user it returns comes back under request code 28.
            case R.id.et_search:
                Intent searchIntent = new Intent();
                searchIntent.setClass(mActivity, AddMemberSearchActivity.class);
                switch (mAddType) {
                    case ADD_MEMBER_TO_PROJECT:
                        searchIntent.putExtra("addType", AddMemberSearchActivity.TYPE_PROJECT);
                        searchIntent.putExtra("projectId", projectIdtoAdd);
                        break;
                    case ADD_MEMBER_TO_TEAM:
                        searchIntent.putExtra("addType", AddMemberSearchActivity.TYPE_TEAM);
                        searchIntent.putExtra("teamId", mTeamId);
                        break;
                }
                startActivityAnimforResult(searchIntent, 28);
                break;
            // Request code 6: the chosen team's id comes back and is turned into a member picker
            // in onActivityResult. There is no mode check here because the row is hidden in team
            // mode.
            case R.id.add_from_team:
                Intent intent_select_team = new Intent(this, SelectTeamsActivity.class);
                intent_select_team.putExtra("typeFrom", SelectTeamsActivity.TYPE_FROM_ADD_MEMBER);
                startActivityForResult(intent_select_team, 6);
                break;
            // Passes mTeamId, which is null unless the mode is team. This row is hidden in project
            // mode.
            case R.id.add_from_contact:
                Intent intent = new Intent();
                intent.setClass(this, SelectMemberActivity.class);
                intent.putExtra("addToTeamId", mTeamId);
                intent.putExtra("selectType", SelectMemberActivity.SELECT_FROM_WT_CONTACT_ADD_TO_TEAM);
                startActivityAnim(intent);
                break;
            // Unlike the search intent, the mail screen gets mAddType as it is. With mode 0
            // neither branch runs, so it gets neither an id nor an addType.
            case R.id.add_by_mail:
                Intent intent_mail = new Intent(this, AddMemberByMailActivity.class);
                if (mAddType == ADD_MEMBER_TO_PROJECT) {
                    intent_mail.putExtra("projectId", projectIdtoAdd);
                    intent_mail.putExtra("addType", mAddType);
                } else if (mAddType == ADD_MEMBER_TO_TEAM) {
                    intent_mail.putExtra("teamId", mTeamId);
                    intent_mail.putExtra("addType", mAddType);
                }
                startActivity(intent_mail);

                break;
            // With mode 0 neither branch runs, so the QR screen starts without a type or an id.
            case R.id.add_from_qr:
                Intent intentAddQr = new Intent(mActivity, AddMemberByQrCodeActivity.class);
                if (mAddType == ADD_MEMBER_TO_PROJECT) {
                    intentAddQr.putExtra("type", AddMemberByQrCodeActivity.TYPE_PROJECT);//project
                    intentAddQr.putExtra("projectId", projectIdtoAdd);
                }else if (mAddType == ADD_MEMBER_TO_TEAM){
                    intentAddQr.putExtra("type", AddMemberByQrCodeActivity.TYPE_TEAM);//team
                    intentAddQr.putExtra("teamId", mTeamId);
                }
                startActivity(intentAddQr);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAnim closes the screen for the toolbar's up arrow. The item is still
                // passed to super, whose return value is returned.
                finishAnim();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled returns are ignored, and data is read only after RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The team picked in SelectTeamsActivity becomes the source team for
                // SelectMemberActivity, which adds from it to projectIdtoAdd. That screen is
                // started with request code 26.
                case 6:
                    Intent intent = new Intent(this, SelectMemberActivity.class);
                    intent.putExtra("selectType", SelectMemberActivity.SELECT_FROM_TEAM_ADD_TO_PROJECT);
                    intent.putExtra("fromTeamId",data.getStringExtra("teamId"));
                    intent.putExtra("addToProjectId", projectIdtoAdd);
                    startActivityAnimforResult(intent, 26);
                    break;
                case 28:
                    String uid = data.getStringExtra("uid");
                    UserManager.getInstance().fetchUserFromCacheByUid(uid);
                    switch (mAddType) {
                        case ADD_MEMBER_TO_PROJECT:

                            // Membership is checked against local data first, so an existing
                            // member gets a toast instead of a request.
                            if (MemberUtils.isUserInProject(uid, projectIdtoAdd)) {
                                ProjectUtil.showToast(mActivity, R.string.already_contains_this_member, Toast.LENGTH_SHORT);
                            } else {
                                // Both outcomes show their toast through runOnUiThread, so the UI
                                // is touched on the main thread whichever thread delivers the
                                // callback. onFailure still returns the base class's result.
                                UserManager.getInstance().addUserToProjectByUid(projectIdtoAdd, uid, 2, new WebApiWithObjectResponse() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {

                                                ProjectUtil.showToast(mActivity, R.string.success_addmember_email, Toast.LENGTH_SHORT);
                                            }
                                        });
                                    }

                                    @Override
                                    public boolean onFailure(String message, int statusCode) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                ProjectUtil.showToast(mActivity, R.string.add_member_failed, Toast.LENGTH_SHORT);
                                            }
                                        });
                                        return super.onFailure(message, statusCode);
                                    }
                                });
                            }
                            break;
                        case ADD_MEMBER_TO_TEAM:

                            // Team adds go through the batch invite call with one-element arrays,
                            // where each uid is paired by index with its int value.
                            if (MemberUtils.isUserInTeam(uid, mTeamId)) {
                                ProjectUtil.showToast(mActivity, R.string.already_contains_this_member, Toast.LENGTH_SHORT);
                            } else {
                                UserManager.getInstance().inviteUsersToTeamByUids(mTeamId
                                        , "", new String[]{uid}, new int[]{2}, new WebApiWithObjectsResponse() {
                                            @Override
                                            public void onSuccess(Object[] t) {
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        ProjectUtil.showToast(mActivity, R.string.success_addmember_email, Toast.LENGTH_SHORT);
                                                    }
                                                });
                                            }

                                            @Override
                                            public boolean onFailure(String message, int statusCode) {
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        ProjectUtil.showToast(mActivity, R.string.add_member_failed, Toast.LENGTH_SHORT);
                                                    }
                                                });
                                                return super.onFailure(message, statusCode);
                                            }
                                        });
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Input of the number-search dialog. It is reassigned each time showSearchNumberDialog
     * inflates a new dialog, and the OK handler and search callbacks read it through this field.
     */
    EditText et_searchNumber;

    /**
     * Builds a dialog where the user types a number and looks it up with SearchEngine.searchUser.
     * If a user is found who is not already a member, the dialog is replaced by
     * showUserResultDialog.
     */
    private void showSearchNumberDialog() {
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edittext_buttondouble, null, false);
        et_searchNumber = (EditText) dialog_view.findViewById(R.id.et_title);
        final ProgressBar progressBar = (ProgressBar) dialog_view.findViewById(R.id.progress);
        Button btnOk = (Button) dialog_view.findViewById(R.id.btn1);
        Button btnCancel = (Button) dialog_view.findViewById(R.id.btn2);
        btnOk.setText(android.R.string.search_go);
        final AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(
                R.string.type_in_searchnumber).setView(dialog_view).setCancelable(true).show();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String number = et_searchNumber.getText().toString().trim();
                // Blank input after trimming does nothing. Otherwise the progress bar replaces the
                // field while the search runs.
                if (!number.equals("")) {
                    progressBar.setVisibility(View.VISIBLE);
                    et_searchNumber.setVisibility(View.GONE);
                    SearchEngine.getInstance().searchUser(number, new WebApiWithObjectResponse() {

                        @Override
                        public void onSuccess(final Object object) {
                            // The member uid list is built from the cache inside the callback,
                            // before switching to the UI thread, for the project or team of the
                            // current mode. In mode 0 it stays empty, so any found user counts as
                            // new.
                            final List<String> membersUids = new ArrayList<String>();
                            if (mAddType == ADD_MEMBER_TO_PROJECT) {
                                Member[] pms = MemberUtils.fetchProjectMembersFromCache(projectIdtoAdd);
                                for (Member m : pms) {
                                    membersUids.add(m.getUid());
                                }
                            } else if (mAddType == ADD_MEMBER_TO_TEAM) {
                                Member[] tms = MemberUtils.fetchTeamMembersFromCache(mTeamId);
                                for (Member m : tms) {
                                    membersUids.add(m.getUid());
                                }
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    et_searchNumber.setVisibility(View.VISIBLE);
                                    // A null result means no match: a toast is shown and the
                                    // dialog stays open for another try. For example, if the found
                                    // user's uid is in membersUids, the dialog also stays open,
                                    // this time with the already-member toast.
                                    if (object == null)
                                        ProjectUtil.showToast(mActivity, R.string.no_result, Toast.LENGTH_SHORT);
                                    else if (object != null) {
                                        User u = (User) object;
                                        if (membersUids.contains(u.getUid())) {
                                            ProjectUtil.showToast(mActivity, R.string.already_contains_this_member, Toast.LENGTH_SHORT);
                                        } else {
                                            // Only a new candidate closes the search dialog, and
                                            // only after the confirm dialog has been shown.
                                            showUserResultDialog(u);
                                            dialog.dismiss();

                                        }
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Shows the found user's avatar and display name with confirm and cancel buttons. Confirming
     * sends the same add or invite request as onActivityResult does for the current mode.
     */
    private void showUserResultDialog(final User user) {
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edittext_single_member_item, null, false);
        String name = user.getDisplayName();

        ImageView header = (ImageView) dialog_view.findViewById(R.id.img_head);
        // The avatar size is the avatar_large dimension, truncated from float pixels to int.
        BitmapUtils.showAvatar(mActivity, header, name, user.getAvatarUrl(), (int) getResources().getDimension(R.dimen.avatar_large));

        TextView tvName = (TextView) dialog_view.findViewById(R.id.tv_name);
        tvName.setText(name);
        Button btnOk = (Button) dialog_view.findViewById(R.id.btn1);
        Button btnCancel = (Button) dialog_view.findViewById(R.id.btn2);
        final AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(
                R.string.phone_number_search_result).setView(dialog_view).setCancelable(true).show();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (mAddType) {
                    case ADD_MEMBER_TO_PROJECT:
                        // The invitation toast is shown and the dialog closed before the request
                        // is sent. The callbacks have empty bodies, so the request's result is not
                        // shown to the user.
                        ProjectUtil.showToast(mActivity, R.string.send_project_member_invitation, Toast.LENGTH_SHORT);
                        dialog.dismiss();
                        UserManager.getInstance().addUserToProjectByUid(projectIdtoAdd, user.getUid(), 2, new WebApiWithObjectResponse() {
                            @Override
                            public void onSuccess(Object object) {

                            }
                        });
                        break;
                    case ADD_MEMBER_TO_TEAM:
                        ProjectUtil.showToast(mActivity, R.string.send_team_member_invitation, Toast.LENGTH_SHORT);
                        dialog.dismiss();
                        // Same one-element uid and int arrays as the team branch of
                        // onActivityResult.
                        UserManager.getInstance().inviteUsersToTeamByUids(mTeamId
                                , "", new String[]{user.getUid()}, new int[]{2}, new WebApiWithObjectsResponse() {
                                    @Override
                                    public void onSuccess(Object[] t) {

                                    }
                                });
                        break;
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

}
