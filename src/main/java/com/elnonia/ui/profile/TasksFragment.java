/*
 * Shows, inside ProfileActivity, the tasks that belong to the profiled member. In team mode the
 * server is asked for the member's tasks in that team; in project mode the project's tasks are
 * fetched and kept only when the member is among their subscribers. The fragment reads the mode
 * and ids straight from the host's fields and reloads on every onStart. It replaces the contents
 * of one list shared with the adapter, then refreshes the adapter and the empty placeholder.
 * Tapping a row opens the task's details, and home and back leave with finishFromLeft.
 */
package com.elnonia.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.ui.main.MainRecyclerViewDecoration;
import com.elnonia.ui.main.OnItemClickListener;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TasksFragment extends BaseFragment {

    /**
     * This same list object is handed to the adapter, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<Task> mData = new ArrayList<>();
    private XRecyclerView mRecyclerView;
    private RecyclerViewProfileTaskAdapter mAdapter;
    private Toolbar mToolBar;
    private ImageView mEmpty;

    private ProfileActivity mProfileActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ProfileActivity; any other activity fails here with a
        // ClassCastException.
        mProfileActivity = (ProfileActivity) activity;
    }

    public static TasksFragment newInstance() {
        return new TasksFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xrecyclerview_toobal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        mEmpty = (ImageView) view.findViewById(R.id.img_empty);
        mEmpty.setImageResource(R.drawable.empty_task_);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        // Built after attachment, because the adapter takes the activity from this fragment in its
        // constructor.
        mAdapter = new RecyclerViewProfileTaskAdapter(this, mData);
        mAdapter.setOnItemClickListener(onItemClick());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new MainRecyclerViewDecoration(mRecyclerView));

        // A zero-height, transparent footer view takes no space below the rows.
        View footer = new View(mActivity);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mRecyclerView.setFootView(footer);
        // Data is loaded only from onStart, so paging and pull-to-refresh are turned off.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);

        initFragmentActionBar(view);
        // The list is still empty at this point, so the placeholder shows until the request
        // started in onStart returns.
        notifyDataChange();
    }

    private OnItemClickListener onItemClick() {

        return new OnItemClickListener() {

            @Override
            public void onItemClick(int position, View holderItemView) {
                // The position comes from the adapter's bind and mData is the adapter's list, so
                // both index the same rows.
                Task task = mData.get(position);
                Intent intent = new Intent();
                intent.setClass(mActivity, TaskDetailsActivity.class);
                // Task details receive the type value 4 together with the task and project ids.
                intent.putExtra("type", 4);
                intent.putExtra("taskId", task.getTaskId());
                intent.putExtra("projectId", task.getProjectId());
                startActivityAnim(intent);
            }
        };

    }

    private void initFragmentActionBar(View view) {
        setHasOptionsMenu(true);

        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        // The fragment's own toolbar becomes the activity's support action bar; with
        // setHasOptionsMenu(true), this fragment receives its home item.
        mProfileActivity.setSupportActionBar(mToolBar);
        ActionBar actionBar = mProfileActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mToolBar.setTitle(R.string.task);
        // The toolbar color follows the current skin theme at the time the view is built.
        mToolBar.setBackgroundColor(SkinManager.getInstance().getCurrentThemeColor(mActivity));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finishFromLeft();
            }
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tasks are requested again every time the fragment starts.
        httpGetData();
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        // After the base back handling runs, the fragment also leaves with the left-side
        // animation.
        finishFromLeft();
    }

    @UiThread
    private void notifyDataChange() {
        // The placeholder shows only when there are no rows; the adapter is always notified.
        if (mData.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void httpGetData() {
        // Only the team and project modes load data; in any other mode the list stays empty.
        if (mProfileActivity.mType == ProfileActivity.TYPE_TEAM) {
            TaskManager.getInstance().getTasksByUid(mProfileActivity.mUid, mProfileActivity.mTeamId, new WebApiWithObjectsResponse() {
                public void onSuccess(Object[] tasks) {
                    // The response array is cast to Task[], so the request must deliver exactly
                    // that array type.
                    final Task[] task = (Task[]) tasks;
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Clearing and refilling on the main thread keeps the shared list and
                            // the adapter in step; the team response is shown unfiltered.
                            mData.clear();
                            mData.addAll(Arrays.asList(task));
                            notifyDataChange();
                        }
                    });
                }
            });
        } else if (mProfileActivity.mType == ProfileActivity.TYPE_PROJECT) {
            TaskManager.getInstance().getTasksByProjectId(mProfileActivity.mPid, new WebApiWithObjectsResponse() {
                public void onSuccess(Object[] tasks) {
                    // Filtering runs inside the callback before posting;
                    // Arrays.asList(...).contains compares with equals, so the uid must match a
                    // subscriber entry exactly.
                    Task[] task = (Task[]) tasks;
                    // keep only the tasks this user subscribes to
                    final List<Task> filtered = new ArrayList<>();
                    for (Task t : task) {
                        String[] subscribers = t.getSubscribers();
                        if (Arrays.asList(subscribers).contains(mProfileActivity.mUid)) {
                            filtered.add(t);
                        }
                    }
                    // Only the filtered copy is captured, so mData itself changes only on the main
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mData.clear();
                            mData.addAll(filtered);
                            notifyDataChange();
                        }
                    });
                }
            });
        }
    }
}
