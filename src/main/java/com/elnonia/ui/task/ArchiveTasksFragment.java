/*
 * Paged list of one project's archived tasks. On start, when ifRefresh is set, the list is cleared
 * and page 1 is fetched. Each load-more event raises page and fetches the next page, with
 * pageCount as the page size, and the results are appended on the UI thread. The host activity
 * supplies the project id and the progress dialog, and tapping a row opens TaskDetailsActivity for
 * that task.
 */
package com.elnonia.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.ui.main.MainRecyclerViewDecoration;
import com.elnonia.ui.main.OnItemClickListener;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArchiveTasksFragment extends BaseFragment{
    /**
     * Set in onAttach. Because of the cast, the host must be a ProjectApplicationActivity, or
     * attaching throws ClassCastException.
     */
    private ProjectApplicationActivity mAppActivity;
    private ImageView mEmpty;
    /**
     * Collects tasks across pages; the adapter is built with this list and is notified after each
     * append.
     */
    private List<Task> mData = new ArrayList<>();
    private XRecyclerView mRecyclerView;
    private RecyclerViewArchiveTasksAdapter mAdapter;
    /**
     * Public so other code can force a reload from page 1 at the next onStart; onStart sets it
     * back to false once the fetch has started.
     */
    public boolean ifRefresh = true;
    /**
     * 1-based page number sent with each request.
     */
    private int page = 1;
    private final int pageCount = 20;

    public static ArchiveTasksFragment newInstance() {
        return new ArchiveTasksFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppActivity = (ProjectApplicationActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xrecyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmpty = (ImageView) view.findViewById(R.id.img_empty);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new RecyclerViewArchiveTasksAdapter(mAppActivity, mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new MainRecyclerViewDecoration(mRecyclerView));
        // Only load-more paging is enabled; pull-to-refresh is off, and full reloads go through
        // ifRefresh in onStart.
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingListener(onLoading());
        mAdapter.setOnItemClickListener(onItemClick());
    }

    private OnItemClickListener onItemClick() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View holderItemView) {

                // position indexes mData directly; the extras carry a fixed type of 2 plus the
                // task id and the project id.
                Task task = mData.get(position);
                Intent intent = new Intent(mActivity, TaskDetailsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("taskId", task.getTaskId());
                intent.putExtra("projectId", task.getProjectId());
                startActivityAnim(intent);
            }
        };
    }
    private XRecyclerView.LoadingListener onLoading(){
        return new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // page is raised before the request, so the first load-more after the initial load
                // asks for page 2.
                page++;
                getArchiveTasks();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        if(ifRefresh){
            mData.clear();
            page = 1;
            getArchiveTasks();
            ifRefresh = false;
        }
    }

    private void getArchiveTasks() {
        // The dialog is shown before the request and dismissed inside the success callback.
        mAppActivity.getProgress().show();
        TaskManager.getInstance().getArchivedTasksByProjectId(mAppActivity.mProjectId, page, pageCount, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] tasks) {
                // The cast needs the callback's array to be a Task[] at runtime; Arrays.asList
                // wraps it as a fixed-size view, which addAll then copies into mData.
                final List<Task> newTasks = Arrays.asList((Task[]) tasks);
                // The list change, the dialog dismissal and the view updates all run on the UI
                // thread.
                mAppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mData.addAll(newTasks);
                        mAppActivity.getProgress().dismiss();
                        // Ends the current load-more, so XRecyclerView can report the next one.
                        mRecyclerView.loadMoreComplete();
                        mAdapter.notifyDataSetChanged();
                        // The empty image follows the whole accumulated list, so it shows only
                        // when nothing at all has loaded since the last reset, for example when
                        // page 1 comes back empty.
                        if(mData.isEmpty()){
                            mEmpty.setVisibility(View.VISIBLE);
                        }
                        else mEmpty.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
