/*
 * Shows the topics of the hosting project in a list and lets the user open or delete them. The
 * list is always drawn from the TopicManager cache by fetchTopics, which refills the mData list
 * that the adapter also reads. The network calls in getTopics and deleteTopic only trigger a fresh
 * read of that cache once they succeed, and that read runs on the UI thread. onAttach must run
 * first, because every request reads the project id from the hosting ProjectApplicationActivity.
 * The static isRefresh flag decides whether a start also asks the server for topics.
 */
package com.elnonia.ui.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.ui.main.MainRecyclerViewDecoration;
import com.elnonia.ui.main.OnItemClickListener;
import com.elnonia.ui.main.OnItemLongClickListener;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.topic.TopicManager;

import java.util.ArrayList;
import java.util.Arrays;

public class TopicsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced;
     * a new list would leave the adapter drawing stale rows.
     */
    private ArrayList<Topic> mData = new ArrayList<>();

    /**
     * Passed after a 0 on every getTopics request and never changed in this class.
     */
    private int count = Integer.MAX_VALUE;
    private XRecyclerView mRecyclerView;
    private RecyclerViewTopicsAdapter mAdapter;
    private ProjectApplicationActivity mActivity;
    private ImageView img_empty;
    /**
     * Static, so every instance of this fragment shares it; onStart clears it after its first
     * start, and later starts show only cached topics until it is set back to true.
     */
    public static boolean isRefresh = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // this activity's mProjectId keys every request below.
        mActivity = (ProjectApplicationActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xrecyclerview, container, false);
        img_empty = (ImageView) rootView.findViewById(R.id.img_empty);
        img_empty.setImageResource(R.drawable.empty_post);
        mRecyclerView = (XRecyclerView) rootView.findViewById(R.id.rv);

        mAdapter = new RecyclerViewTopicsAdapter(mActivity, mData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(onItemClick());
        mAdapter.setOnLongClickListener(onLongClick());
        mRecyclerView.addItemDecoration(new MainRecyclerViewDecoration(mRecyclerView));

        // Pull-to-refresh and load-more are both off, and a zero-height transparent view replaces
        // the list's footer, so no loading row is visible.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);

        View footer = new View(mActivity);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mRecyclerView.setFootView(footer);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Asks the server again; the list changes only when that call succeeds.
                getTopics();
            }
        });

        return rootView;
    }

    private OnItemClickListener onItemClick() {
        return new OnItemClickListener() {

            @Override
            public void onItemClick(int position, View holderItemView) {
                // position indexes mData directly, matching the rows the adapter was built from.
                final Topic topic = mData.get(position);
                Intent intent = new Intent(mActivity, TopicDetailsActivity.class);
                // Opens the details screen with type 1 and the project and topic ids.
                intent.putExtra("type", 1);
                intent.putExtra("projectId", mActivity.mProjectId);
                intent.putExtra("topicId", topic.getTopicId());
                startActivityAnim(intent);
            }
        };
    }

    private OnItemLongClickListener onLongClick() {
        return new OnItemLongClickListener() {

            @Override
            public boolean onLongClick(int position, View v) {
                // The event is logged on every long press, even when the user lacks the permission
                // and no dialog appears.
                AnalyticsAgent.onLogEvent(EventNames.post_delete);
                if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.mProjectId))
                    showDialog_delete(position);
                // Returns true either way, so the long press is consumed whether or not a dialog
                // is shown.
                return true;
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cached topics appear at once; when isRefresh is set, the server request that follows
        // redraws them after it succeeds.
        fetchTopics();
        if (isAdded() && isRefresh)
            getTopics();
        isRefresh = false;
    }

    private void getTopics() {
        // The objects passed to onSuccess are not read; the list is rebuilt from the cache
        // instead.
        TopicManager.getInstance().getTopics(mActivity.mProjectId, 0, count, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                // The adapter and views are touched only through runOnUiThread, whatever thread
                // delivers the callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchTopics();
                    }
                });
            }
        });
    }

    private void fetchTopics() {
        // Rebuilds the whole list from the cache, then shows the empty-state image when no topics
        // are cached and hides it otherwise.
        Topic[] topics = TopicManager.getInstance().fetchTopicsFromCacheByProjectId(mActivity.mProjectId);
        mData.clear();
        mData.addAll(Arrays.asList(topics));
        mAdapter.notifyDataSetChanged();
        if (mData.isEmpty()) {
            img_empty.setVisibility(View.VISIBLE);
        } else img_empty.setVisibility(View.GONE);
    }

    private void showDialog_delete(int position) {
        final Topic topic = mData.get(position);
        String pagename = topic.getName();
        // For a topic named Budget the message is the confirm_delete text followed by “Budget”?.
        String msg = getStringIfAdded(R.string.confirm_delete) + "“" + pagename + "”?";
        // The negative button, labelled with the confirm string, is the one that deletes; the
        // positive button only closes the dialog.
        AlertDialog mDialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.delete).setMessage(msg)
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        deleteTopic(topic);
                    }
                })
                .setPositiveButton(R.string.cancle, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        mDialog.show();
    }

    private void deleteTopic(final Topic topic) {
        // The progress indicator stays up until one of the callbacks below dismisses it on the UI
        // thread.
        mActivity.getProgress().show();
        TopicManager.getInstance().removeTopicByTopicId(topic.getTopicId(), topic.getProjectId(), new WebApiResponse() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getProgress().dismiss();
                        // Reads the cache again so the removed topic drops out of the list.
                        fetchTopics();
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getProgress().dismiss();
                        ProjectUtil.showToast(mActivity, R.string.delete_topic_failed, 0);
                    }
                });
                // Returns the base class result after the toast has been scheduled.
                return super.onFailure(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
