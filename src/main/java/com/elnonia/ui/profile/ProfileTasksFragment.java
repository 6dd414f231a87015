/*
 * Lists the tasks of the profile's user within one team. httpGetTasks asks TaskManager for tasks
 * by the user's uid and the team id. On success it rebuilds mData in place as an optional
 * team-name label row followed by task entities, then tells the adapter, which holds the same list
 * object. The empty-state image is visible until a response brings at least one row. Tapping a
 * task row opens TaskDetailsActivity; label rows ignore taps.
 */
package com.elnonia.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.User;

import java.util.ArrayList;
import java.util.List;

public class ProfileTasksFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ListView mListView;
    /**
     * The adapter keeps a reference to this exact list, so it is cleared and refilled rather than
     * reassigned; a new list object would never reach the adapter.
     */
    private List<IEntity> mData = new ArrayList<>();
    private ProfileTasksListViewAdapter mAdapter;
    private ImageView img_empty;
    private MyProfileActivity myProfileActivity;
    private User mUser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myProfileActivity = (MyProfileActivity) activity;
        mUser = myProfileActivity.user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.profile_layout, container, false);
        mListView = (ListView) layout.findViewById(R.id.lv);
        img_empty = (ImageView)layout.findViewById(R.id.img_empty);
        img_empty.setImageResource(R.drawable.empty_task_);
        // The empty image starts visible, so the screen shows the empty state until a successful
        // response with rows hides it.
        img_empty.setVisibility(View.VISIBLE);
        mAdapter = new ProfileTasksListViewAdapter(myProfileActivity, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return layout;
    }

    public void httpGetTasks(final String teamId){
        // The progress dialog is shown only when a request is made. Only the success and failure
        // callbacks dismiss it.
        if (!TextUtils.isEmpty(teamId)) {
            myProfileActivity.mProgress.show();
            // mUser comes from onAttach, so this needs the fragment to be attached first.
            TaskManager.getInstance().getTasksByUid(mUser.getUid(), teamId, new WebApiWithObjectsResponse() {
                @Override
                public void onSuccess(final Object[] objects) {
                    myProfileActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myProfileActivity.mProgress.dismiss();
                            mData.clear();
                            // The response objects are cast to Task[], so the callback must
                            // deliver a Task array.
                            mData.addAll(groupDatas(teamId, (Task[]) objects));
                            // groupDatas adds the label only when there are tasks, so the list is
                            // empty exactly when the team has no tasks for this user.
                            if (mData.size() == 0) {
                                img_empty.setVisibility(View.VISIBLE);
                            } else {
                                img_empty.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public boolean onFailure(String error) {
                    myProfileActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myProfileActivity.mProgress.dismiss();
                            ProjectUtil.showToast(myProfileActivity, R.string.get_task_failed, 0);
                        }
                    });
                    // After the toast is queued, the base class's failure result is returned
                    // unchanged.
                    return super.onFailure(error);
                }
            });
        }
    }

    /**
     * Builds the rows with the team name as a header label, but only when the team is cached and
     * at least one task exists. For example, 3 tasks in a cached team give 4 entries, while 3
     * tasks in an uncached team give 3 entries with no header.
     */
    private List<IEntity> groupDatas(String teamId, Task[] tasks) {
        List<IEntity> data = new ArrayList<>();
        Team t = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
        if (t != null && tasks.length > 0) {
            EntityLabel label = new EntityLabel();
            label.data = t.getName();
            data.add(label);
        }
        data.addAll(EntityUtils.getEtasksByTasks(tasks));

        return data;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to the ListView, so the click position indexes mData directly.
        IEntity entity = mData.get(position);
        if (entity instanceof Etask) {
            Intent intent = new Intent(myProfileActivity, TaskDetailsActivity.class);
            // The details screen receives type 2 along with the task's project id and task id.
            intent.putExtra("type", 2);
            intent.putExtra("projectId", ((Etask) entity).getProjectId());
            intent.putExtra("taskId", ((Etask) entity).getTaskId());
            myProfileActivity.startActivityAnim(intent);
        }
    }
}
