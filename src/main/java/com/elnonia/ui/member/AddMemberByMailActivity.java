/*
 * Dialog-style screen that sends one e-mail invitation to the project or team passed in by
 * AddMemberActivity. onCreate stores the "addType" mode and wires the add button. onClick reads
 * the target id from the launching intent, checks the typed address and sends the invite through
 * UserManager. Either outcome shows a toast on the UI thread and closes the screen.
 */
package com.elnonia.ui.member;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.user.UserManager;

public class AddMemberByMailActivity extends BaseDialogActivity {

    private EditText mTextInput;
    /**
     * Same mode values as AddMemberActivity. A missing extra gives 0, for which the add button
     * matches no case and does nothing.
     */
    private int mAddType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_add_memeber_mail);
        mTextInput = (EditText) findViewById(R.id.et_tapin_mail);
        Button button = (Button) findViewById(R.id.btn_add);
        button.setOnClickListener(this);
        mAddType = getIntent().getIntExtra("addType",0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                switch (mAddType){
                    case AddMemberActivity.ADD_MEMBER_TO_PROJECT:
                        // The target id is read from the intent on each click, not stored in
                        // onCreate.
                        String projectId = getIntent().getStringExtra("projectId");
                        final String toProjectMail = mTextInput.getText().toString().trim();
                        // Only the presence of "@" is checked. Input without it is ignored, with
                        // no message, and the screen stays open.
                        if (toProjectMail.contains("@")) {
                            Log.d("MyTag","projectId"+projectId +" toProjectMail "+toProjectMail);
                            // Success and failure both post a toast and call finish() through
                            // runOnUiThread, so the screen closes after either result. onFailure
                            // returns the base class's result.
                            UserManager.getInstance().inviteUserToProjectByEmail(projectId, toProjectMail,2, new WebApiWithObjectResponse() {
                                @Override
                                public void onSuccess(Object object) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProjectUtil.showToast(mActivity, getResources().getString(R.string.send_project_member_invitation), Toast.LENGTH_SHORT);
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public boolean onFailure(String message, int statusCode) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProjectUtil.showToast(mActivity, getResources().getString(R.string.send_invitation_failed), Toast.LENGTH_SHORT);
                                            finish();
                                        }
                                    });
                                    return super.onFailure(message, statusCode);
                                }
                            });
                        }
                        break;
                    case AddMemberActivity.ADD_MEMBER_TO_TEAM:
                        String teamId = getIntent().getStringExtra("teamId");
                        final String toTeamMail = mTextInput.getText().toString().trim();
                        // The team branch also requires more than one character. A lone "@" passes
                        // the project check but not this one, while "a@b" passes both.
                        if (toTeamMail.contains("@")&&toTeamMail.length()>1) {
                            // The address goes in a one-element array, paired by index with the
                            // one-element int array in the call below.
                            String[] emails = {
                                    toTeamMail
                            };
                            UserManager.getInstance().inviteUsersToTeamByEmails(teamId, "addmembertoteambymail",emails,new int[] {2}, new WebApiWithObjectsResponse() {
                                @Override
                                public void onSuccess(Object[] t) {

                                    // As in the project branch, both outcomes toast and finish on
                                    // the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProjectUtil.showToast(mActivity, getResources().getString(R.string.send_team_member_invitation), Toast.LENGTH_SHORT);
                                            finish();
                                        }
                                    });

                                }

                                @Override
                                public boolean onFailure(String message, int statusCode) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProjectUtil.showToast(mActivity, getResources().getString(R.string.send_invitation_failed), Toast.LENGTH_SHORT);
                                            finish();
                                        }
                                    });
                                    return super.onFailure(message, statusCode);
                                }
                            });
                        }
                        break;
                }
                break;
        }

    }

}
