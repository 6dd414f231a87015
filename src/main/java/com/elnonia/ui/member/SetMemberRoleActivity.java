/*
 * Dialog for changing one member's role in a project or a team; the "memberType" extra chooses
 * which (1000 project, 2000 team, default 1000). onCreate looks up the member by the "uid" extra
 * in the matching cache, labels the first option by type, and marks the option for the current
 * role; if no cached member is found, the screen closes. Tapping an option row selects only that
 * row's marker, shows progress and calls setMembership with a type code, the chosen role and the
 * member's current identifier, state and permission. The shared webApiResponse closes the dialog
 * on success or shows a toast with the error code on failure.
 */
package com.elnonia.ui.member;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.UserManager;

public class SetMemberRoleActivity extends BaseDialogActivity {
    private ImageButton cb_1;
    private ImageButton cb_2;
    private ImageButton cb_3;
    private RelativeLayout rl_admin;
    private RelativeLayout rl_member;
    private RelativeLayout rl_visitor;

    private Button btn_finish;
    /**
     * Stays null when the cache lookup finds nothing or memberType is neither 1000 nor 2000.
     */
    private Member member;

    /**
     * 1000 表示 项目成员  2000 表示团队成员
     */
    private int memberType;

    private TheProgressDialog mProgressBar;
    private String mTeamId;
    private String mProjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_memberrole);

        String memberId = getIntent().getStringExtra("uid");
        mTeamId = getIntent().getStringExtra("teamId");
        mProjectId = getIntent().getStringExtra("projectId");
        // Defaults to 1000, so a missing extra is treated as a project member.
        memberType = getIntent().getIntExtra("memberType", 1000);

        if (memberType == 1000) {
            member = MemberUtils.fetchProjectMemberFromCacheByUid(mProjectId, memberId);
        } else if (memberType == 2000) {
            member = MemberUtils.fetchTeamMemberFromCacheByUid(mTeamId, memberId);
        }

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.set_member_role);
        rl_admin = (RelativeLayout) findViewById(R.id.rl_admin);
        rl_member = (RelativeLayout) findViewById(R.id.rl_member);
        rl_visitor = (RelativeLayout) findViewById(R.id.rl_visitor);

        btn_finish = (Button) findViewById(R.id.btn_finish);

        mProgressBar = new TheProgressDialog(mActivity);

        rl_admin.setOnClickListener(this);
        rl_member.setOnClickListener(this);
        rl_visitor.setOnClickListener(this);
        btn_finish.setOnClickListener(this);

        cb_1 = (ImageButton) findViewById(R.id.cb_complete1);
        cb_2 = (ImageButton) findViewById(R.id.cb_complete2);
        cb_3 = (ImageButton) findViewById(R.id.cb_complete3);


        ImageView role1 = (ImageView) findViewById(R.id.role1);
        TextView admin = (TextView) findViewById(R.id.tv_name1);
        // Only the first option's icon and label differ by type; the other two rows keep their
        // layout defaults.
        if (memberType == 1000) {
            role1.setImageResource(R.drawable.role_admin_);
            admin.setText(R.string.director);
        } else if (memberType == 2000) {
            role1.setImageResource(R.drawable.role_admin);
            admin.setText(R.string.admin);
        }

        // Closing here keeps onClick, which dereferences member for each role row, from being
        // reached with no member.
        if (member == null) {
            finish();
        } else {
            int role = member.getRole();

            // Role 1 marks the first option and 2 the second. Both 3 and 4 mark the third, because
            // a project sets that option as 3 and a team as 4. Any other value leaves all three
            // unmarked.
            switch (role) {
                case 1:
                    cb_1.setSelected(true);
                    break;
                case 2:
                    cb_2.setSelected(true);
                    break;
                case 4:
                case 3:
                    cb_3.setSelected(true);
                    break;
            }

        }


    }

    /**
     * Shared by all three role rows, so every change ends the same way.
     */
    private WebApiResponse webApiResponse = new WebApiResponse() {
        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.dismiss();
                    finish();
                }
            });
        }

        @Override
        public boolean onFailure(String error, final int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.dismiss();
                    // The server's error code is appended to the message.
                    ProjectUtil.showToast(mActivity, "设置成员角色失败" + code, Toast.LENGTH_SHORT);
                }
            });
            return super.onFailure(error, code);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes without a request; any role change was already sent when a row was tapped.
            case R.id.btn_finish:
                finish();
                break;
            case R.id.rl_admin:
                cb_1.setSelected(true);
                cb_2.setSelected(false);
                cb_3.setSelected(false);
                mProgressBar.show();
                // The second argument is 2 for a project member and 1 for a team member. The
                // fourth is the new role, here 1 for both types.
                if (memberType == 1000) {
                    UserManager.getInstance().setMembership(member.getUid(), 2,
                            member.getIdentifier(), 1, member.getState(), member.getPermission(),
                            webApiResponse);

                } else if (memberType == 2000) {
                    UserManager.getInstance().setMembership(member.getUid(), 1,
                            member.getIdentifier(), 1, member.getState(), member.getPermission(),
                            webApiResponse);
                }

                break;
            case R.id.rl_member:
                cb_1.setSelected(false);
                cb_2.setSelected(true);
                cb_3.setSelected(false);
                mProgressBar.show();
                if (memberType == 1000) {
                    UserManager.getInstance().setMembership(member.getUid(), 2,
                            member.getIdentifier(), 2, member.getState(), member.getPermission(),
                            webApiResponse);

                } else if (memberType == 2000) {
                    UserManager.getInstance().setMembership(member.getUid(), 1,
                            member.getIdentifier(), 2, member.getState(), member.getPermission(),
                            webApiResponse);
                }

                break;
            case R.id.rl_visitor:
                cb_1.setSelected(false);
                cb_2.setSelected(false);
                cb_3.setSelected(true);
                mProgressBar.show();
                // The only option whose role code differs by type. For example, a team member set
                // to this option is sent role 4, which onCreate later maps back to cb_3.
                if (memberType == 1000) {
                    UserManager.getInstance().setMembership(member.getUid(), 2,
                            member.getIdentifier(), 3, member.getState(), member.getPermission(),
                            webApiResponse);

                } else if (memberType == 2000) {
                    UserManager.getInstance().setMembership(member.getUid(), 1,
                            member.getIdentifier(), 4, member.getState(), member.getPermission(),
                            webApiResponse);
                }

                break;

        }

    }
}
