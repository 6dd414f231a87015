/*
 * Shows a member's profile in the context of either a project or a team, chosen by the "type"
 * extra. From it the viewer can open that member's tasks, create a task, view overview statistics,
 * open the activity feed or dial the member's number. onCreate reads the extras into fields that
 * TasksFragment later reads directly, and onStart builds a UserModel from the cached user and
 * binds it to the layout. The task list and the task form are shown as fragments inside a
 * container view, and while one is added the back key and the toolbar home item are handed to it.
 * The statistics dialog opens at once and is filled in when the server overview arrives.
 */
package com.elnonia.ui.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.FragmentUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.CircleProgressView;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.databinding.ActivityProfileBinding;
import com.elnonia.ui.activity.ActivityActivity;
import com.elnonia.ui.fragments.AddTaskFragment;
import com.solrevia.core.api.WebApiOverviewNumsResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

/**
 * Hosts the profile screen; mType, mUid, mPid and mTeamId are package-visible so TasksFragment can
 * read them after attaching.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Values of the "type" extra; they choose which id is read in onCreate and which overview
     * request the statistics dialog makes.
     */
    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_TEAM = 2;

    private ActivityProfileBinding mBinding;

    private UserModel mUserModel;

    int mType;

    /**
     * Only the id matching mType is read from the intent; the other one stays null.
     */
    String mPid, mUid, mTeamId;

    private FrameLayout mFragmetnContainer;
    /**
     * The fragment last opened into mFragmetnContainer; whether it is still added decides if back
     * and home go to it or to this activity.
     */
    private BaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data binding inflates the layout here; the model is set later in onStart, once the user
        // is found in the cache.
        mBinding = DataBindingUtil.setContentView(mActivity, R.layout.activity_profile);
        initToolBarAndSetSupportActionBar(R.string.profile, true);
        mFragmetnContainer = (FrameLayout) findViewById(R.id.layout_container);

        // A missing "type" extra gives -1, which matches neither constant, so neither id is read.
        mType = getIntent().getIntExtra("type", -1);
        mUid = getIntent().getStringExtra("uid");
        switch (mType) {
            case TYPE_PROJECT:
                mPid = getIntent().getStringExtra("pid");
                break;
            case TYPE_TEAM:
                mTeamId = getIntent().getStringExtra("teamId");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a fragment is added, the home item is left to the fragment's own menu handling, so
        // the activity does not call finishAnim underneath it.
        if (mFragment != null && mFragment.isAdded()) {
            return super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    finishAnim();
                }
                break;
                default:
                    break;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the bound profile is rebuilt from the cache each time the screen
        // returns; if the uid is not cached, nothing is bound and the model keeps its previous
        // value.
        User u = UserManager.getInstance().fetchUserFromCacheByUid(mUid);
        if (u != null) {
            // The id handed to UserModel follows mType, so its permission check gets the project
            // id only in project mode.
            if (mType == TYPE_PROJECT) {
                mUserModel = new UserModel(u, mType, mPid);
            } else if (mType == TYPE_TEAM) {
                mUserModel = new UserModel(u, mType, mTeamId);
            }
            mBinding.setModel(mUserModel);
            mUserModel.showAvatar(mActivity, (ImageView) findViewById(R.id.img_head));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back goes to the fragment only when its container is visible and the fragment is still
        // added; otherwise the normal key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mFragmetnContainer.getVisibility() == View.VISIBLE
                && mFragment != null && mFragment.isAdded()) {
            mFragment.activityBackKeyDown();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Logs an analytics event before opening the activity feed screen.
     */
    public void onClickNews(View view) {
        AnalyticsAgent.onLogEvent(EventNames.dashboard_feed);
        Intent intent = new Intent(mActivity, ActivityActivity.class);
        mActivity.startActivityAnim(intent);
    }

    /**
     * Creates a fresh task list fragment on each click and keeps it in mFragment so back and home
     * reach it.
     */
    public void onClickTasks(View view) {
        mFragment = TasksFragment.newInstance();
        FragmentUtil.showFragmentFromRight(mActivity, mFragmetnContainer, mFragment);
    }

    public void onClickOverView(View view) {
        showStatisticsDialog();
    }

    public void onClickCreateTask(View view) {
        mFragment = AddTaskFragment.newInstance();
        Bundle bundle = new Bundle();
        // The task form is told it was opened from a profile and receives the project id and the
        // member's uid as arguments.
        bundle.putInt("type_from", AddTaskFragment.TYPE_FROM_PROFILE);
        bundle.putString("pid", mPid);
        bundle.putString("uid", mUid);
        mFragment.setArguments(bundle);

        FragmentUtil.showFragmentFromBottom(mActivity, mFragmetnContainer, mFragment);
    }

    public void onClickCall(View view) {
        // A null model means the user was never found in the cache, so there is no number to dial.
        if (mUserModel == null) {
            return;
        }
        String number = mUserModel.getPhoneNumber();
        // getPhoneNumber returns the R.string.empty text when the user has no number, so comparing
        // against that text skips dialing in that case.
        if (!number.equals(getString(R.string.empty))) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Uri data = Uri.parse("tel:" + number);
            intent.setData(data);
            startActivity(intent);
        }
    }

    /**
     * Builds and shows the overview dialog right away; the counts and rings are filled in later
     * from the server callback, so until then the layout's initial values are visible.
     */
    private void showStatisticsDialog() {

        View content = LayoutInflater.from(mActivity).inflate(R.layout.dialog_project_statistics, null, false);
        final CircleProgressView progress1 = (CircleProgressView) content.findViewById(R.id.progress1);
        final CircleProgressView progress2 = (CircleProgressView) content.findViewById(R.id.progress2);
        final TextView tv1 = (TextView) content.findViewById(R.id.tv1);
        final TextView tv2 = (TextView) content.findViewById(R.id.tv2);
        final TextView tv3 = (TextView) content.findViewById(R.id.tv3);
        final TextView tv4 = (TextView) content.findViewById(R.id.tv4);

        // The title comes from the cached project or team name and stays empty if it is not
        // cached.
        String title = "";
        if (mType == TYPE_PROJECT) {
            Project p = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(mPid);
            if (p != null) {
                title = p.getName();
            }
            // View updates are posted with runOnUiThread so they run on the main thread whichever
            // thread delivers onSuccess.
            ProjectManager.getInstance().getProjectOverviewById(mPid, new WebApiOverviewNumsResponse() {
                public void onSuccess(final int num_all_tasks,
                                      final int num_completed_tasks,
                                      final int num_overdue_tasks,
                                      final int num_archived_tasks) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Archived tasks are subtracted from the completed count: for 10 tasks
                            // with 6 completed and 2 archived, undone is 4, done is 4 and
                            // unarchived is 8.
                            int undoneTaksNum = num_all_tasks - num_completed_tasks;
                            int doneTasksNum = num_completed_tasks - num_archived_tasks;
                            int allUnarchiveTasksNum = num_all_tasks - num_archived_tasks;

                            // Each count animates up from 0 to its value: tv4 shows the unarchived
                            // total, tv1 undone, tv2 done and tv3 overdue.
                            UiUtil.showRuningNumber(tv4, 0, allUnarchiveTasksNum, 500);
                            UiUtil.showRuningNumber(tv1, 0, undoneTaksNum, 500);
                            UiUtil.showRuningNumber(tv2, 0, doneTasksNum, 500);
                            UiUtil.showRuningNumber(tv3, 0, num_overdue_tasks, 500);

                            float doneProgress = 0, overdueProgress = 0;
                            // With no tasks at all, both percentages stay 0.
                            if (num_all_tasks != 0) {
                                try {
                                    // The integer division happens before the float assignment, so
                                    // the percentage is truncated: 4 done of 8 unarchived gives
                                    // 50, and 2 of 3 gives 66; a zero divisor throws, is caught,
                                    // and leaves 0.
                                    doneProgress = doneTasksNum * 100 / (allUnarchiveTasksNum);
                                } catch (ArithmeticException e) {

                                }
                                try {
                                    // Overdue is measured against undone tasks, so 1 overdue of 4
                                    // undone gives 25; with no undone tasks the division throws
                                    // and the value stays 0.
                                    overdueProgress = num_overdue_tasks * 100 / undoneTaksNum;
                                } catch (ArithmeticException e) {
                                }
                            }


                            // The ring text shows the whole percent, while setProgress takes a
                            // fraction, so 50 becomes 0.5.
                            progress1.setText((int) doneProgress + "%");
                            progress1.setProgress(doneProgress / 100);
                            progress2.setText((int) overdueProgress + "%");
                            progress2.setProgress(overdueProgress / 100);
                        }
                    });
                }
            });
        } else if (mType == TYPE_TEAM) {
            Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(mTeamId);
            if (team != null) {
                title = team.getName();
            }
            // Team mode repeats the project computation, using the team overview request and the
            // team name as the title.
            ProjectManager.getInstance().getTeamOverviewById(mTeamId, new WebApiOverviewNumsResponse() {
                public void onSuccess(final int num_all_tasks,
                                      final int num_completed_tasks,
                                      final int num_overdue_tasks,
                                      final int num_archived_tasks) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            int undoneTaksNum = num_all_tasks - num_completed_tasks;
                            int doneTasksNum = num_completed_tasks - num_archived_tasks;
                            int allUnarchiveTasksNum = num_all_tasks - num_archived_tasks;

                            UiUtil.showRuningNumber(tv4, 0, allUnarchiveTasksNum, 500);
                            UiUtil.showRuningNumber(tv1, 0, undoneTaksNum, 500);
                            UiUtil.showRuningNumber(tv2, 0, doneTasksNum, 500);
                            UiUtil.showRuningNumber(tv3, 0, num_overdue_tasks, 500);

                            float doneProgress = 0, overdueProgress = 0;
                            if (num_all_tasks != 0) {
                                try {
                                    doneProgress = doneTasksNum * 100 / (allUnarchiveTasksNum);
                                } catch (ArithmeticException e) {

                                }
                                try {
                                    overdueProgress = num_overdue_tasks * 100 / undoneTaksNum;
                                } catch (ArithmeticException e) {
                                }
                            }


                            progress1.setText((int) doneProgress + "%");
                            progress1.setProgress(doneProgress / 100);
                            progress2.setText((int) overdueProgress + "%");
                            progress2.setProgress(overdueProgress / 100);
                        }
                    });
                }
            });
        }


        // Uses the app's dialog style and a single OK button that only dismisses the dialog.
        AlertDialog stasticDialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setView(content)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        stasticDialog.show();
    }

    /**
     * Recolors the header to the selected theme after the base class has applied the skin change.
     */
    public void onSkinUpdate(int themeIndex) {
        super.onSkinUpdate(themeIndex);
        this.findViewById(R.id.layout_header).setBackgroundColor(SkinManager.getInstance().getThemeColor(mActivity, themeIndex));
    }
}
