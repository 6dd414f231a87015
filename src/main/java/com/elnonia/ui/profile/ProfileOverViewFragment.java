/*
 * Shows one team's task statistics: open, completed and overdue counts, plus two circular
 * percentage gauges. onAttach takes the host MyProfileActivity and its user, and onCreateView
 * binds the text and gauge views. httpGetOverview is called from outside with a team id. It looks
 * up the cached team name, asks ProjectManager for the counts, and fills every view inside the
 * success callback. It must run only after onCreateView, because the callback writes to the bound
 * view fields without null checks.
 */
package com.elnonia.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.view.CircleProgressView;
import com.solrevia.core.api.WebApiOverviewNumsResponse;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.User;

public class ProfileOverViewFragment extends BaseFragment {
    private CircleProgressView mDoneProgress;
    private CircleProgressView mDelayProgress;
    private User user;
    private String teanName;
    private TextView tv_title;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    private MyProfileActivity myProfileActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MyProfileActivity, otherwise this cast throws ClassCastException when
        // the fragment is attached.
        myProfileActivity = (MyProfileActivity) activity;
        user = myProfileActivity.user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_profile_overview, container, false);
        tv_title = (TextView) layout.findViewById(R.id.tv_title);
        mDoneProgress = (CircleProgressView) layout.findViewById(R.id.progress1);
        mDelayProgress = (CircleProgressView) layout.findViewById(R.id.progress2);
        tv1 = (TextView) layout.findViewById(R.id.tv1);
        tv2 = (TextView) layout.findViewById(R.id.tv2);
        tv3 = (TextView) layout.findViewById(R.id.tv3);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void httpGetOverview(String teamId){
        // The team name comes only from the local cache. If the team is not cached, teanName is
        // null and the title is left empty.
        final Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
        teanName = team != null ? team.getName() : null;

        ProjectManager projectManager = ProjectManager.getInstance();
        projectManager.getTeamOverviewById(teamId, new WebApiOverviewNumsResponse() {
            @Override
            public void onSuccess(final int num_all_tasks, final int num_completed_tasks, final int num_overdue_tasks, final int num_archived_tasks) {
                // The views are changed only inside a Runnable posted with runOnUiThread, since
                // Android views may only be touched on the main thread.
                myProfileActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText(teanName);
                        // Open tasks are all minus completed, so 10 tasks with 4 completed shows
                        // "6"; the empty-string concatenation turns the int into text.
                        tv1.setText(num_all_tasks - num_completed_tasks + "");
                        tv2.setText(num_completed_tasks + "");
                        tv3.setText(num_overdue_tasks + "");
                        float doneProgress;
                        float delayProgress;

                        // With no tasks at all, both gauges are forced to 0 instead of dividing by
                        // zero.
                        if(num_all_tasks == 0){
                            doneProgress = 0;
                            delayProgress = 0;
                        }else {
                            doneProgress = 0;
                            try {
                                // This is integer arithmetic, truncated before it is widened to
                                // float: 4 of 10 gives 40, and 1 of 3 gives 33, not 33.3.
                                doneProgress = num_completed_tasks * 100 / num_all_tasks;
                            } catch (ArithmeticException e) {
                            }
                            delayProgress = 0;
                            try {
                                // The overdue percentage is taken over unfinished tasks, not all
                                // tasks: 3 overdue of 6 open gives 50. When every task is
                                // completed the divisor is 0, the ArithmeticException is
                                // swallowed, and the gauge stays at 0.
                                delayProgress = num_overdue_tasks * 100 / (num_all_tasks - num_completed_tasks);
                            } catch (ArithmeticException e) {
                            }
                        }

                        // The label shows the whole percent, while setProgress receives a
                        // fraction, so 40 becomes 0.4.
                        mDoneProgress.setText((int) doneProgress + "%");
                        mDoneProgress.setProgress(doneProgress / 100);
                        mDelayProgress.setText((int) delayProgress + "%");
                        mDelayProgress.setProgress(delayProgress / 100);
                    }
                });
            }
        });
    }
}
