/*
 * Lists the shown user's activity feed in pages of PAGE_COUNT and opens the matching detail screen
 * when a row is tapped. The host must be MyProfileActivity: on attach the fragment takes its user,
 * and later shows and dismisses its shared progress dialog. onCreateView resets to page 1 and
 * requests it. Each response is appended to mData on the UI thread, and the footer button, shown
 * while the server reports more, requests the next page. A tapped row's action template is mapped
 * by ActivityActionUtil to a target type that picks the activity and its extras.
 */
package com.elnonia.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.ui.activity.ActivityActionUtil;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.solrevia.core.api.WebApiWithObjectsHasMoreResponse;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Activity;
import com.solrevia.core.notifier.ActivityManager;
import com.solrevia.core.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//动态
public class ProfileActivitiesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * All loaded pages in order. onItemClick indexes it with the list position, which matches
     * because the only added view is a footer after the data rows.
     */
    private List<Activity> mData = new ArrayList<>();
    private ProfileActivitiesAdapter mAdapter;
    private Button btn_more;
    /**
     * One-based number of the last page requested; raised before each request for more.
     */
    private int pageCount = 1;
    private ImageView img_empty;
    private ListView mListView;
    private User mUser;
    private static final int PAGE_COUNT = 20;
    private MyProfileActivity myProfileActivity;


    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        myProfileActivity = (MyProfileActivity) activity;
        // Read once here, so the host must have loaded its user before this fragment attaches;
        // MyProfileActivity does so in setHeader.
        mUser = ((MyProfileActivity) activity).user;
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
        img_empty = (ImageView) layout.findViewById(R.id.img_empty);
        // The empty image shows until the first response says there is data.
        img_empty.setVisibility(View.VISIBLE);
        img_empty.setImageResource(R.drawable.empty_feed);
        mAdapter = new ProfileActivitiesAdapter(myProfileActivity, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Inflated against the list for layout params but not attached; addFooterView with
        // isSelectable false keeps taps on the footer from reaching onItemClick.
        View loading_more = inflater.inflate(R.layout.layout_msg_more, mListView , false);
        btn_more = (Button) loading_more.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        btn_more.setVisibility(View.GONE);
        mListView.addFooterView(loading_more, null, false);
        // A recreated view reloads from the first page.
        mData.clear();
        pageCount = 1;
        httpGetActivities(pageCount);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Locks the button and shows the loading text and dialog before the call; the success block
     * restores them. Example: after page 1, tapping more sends page 2 with count 20, and its rows
     * are appended after the first 20.
     */
    private void httpGetActivities(int page) {
        btn_more.setClickable(false);
        btn_more.setText(R.string.loading);
        myProfileActivity.mProgress.show();
        ActivityManager.getInstance().getUserActivitiesByUid(mUser.getUid(), page, PAGE_COUNT, new WebApiWithObjectsHasMoreResponse() {
            @Override
            public void onSuccess(Object[] objects, final boolean hasMore) {
                final Activity[] activities = (Activity[]) objects;
                // Results are appended and the adapter told in the UI-thread block below. Pages
                // accumulate until the view is recreated.
                myProfileActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mData.addAll(Arrays.asList(activities));
                        myProfileActivity.mProgress.dismiss();
                        // Checked after appending, so the empty image shows only when no page so
                        // far had rows; in that case the button is left as it was.
                        if (mData.size() == 0) {
                            img_empty.setVisibility(View.VISIBLE);
                        } else {
                            img_empty.setVisibility(View.GONE);
                            // The button is shown while more pages remain and hidden after the last.
                            if (hasMore) {
                                btn_more.setVisibility(View.VISIBLE);
                            } else {
                                btn_more.setVisibility(View.GONE);
                            }
                            // Re-enabled only here, so a second tap cannot send another request
                            // while one is running.
                            btn_more.setClickable(true);
                            btn_more.setText(R.string.loading_more);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // Pre-increment: after page 1 this requests page 2, and pageCount keeps that value
                // even before the response arrives.
                httpGetActivities(++pageCount);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = mData.get(position);
        Action action = activity.getAction();
        // The action's template string alone decides which detail screen opens.
        String temp = activity.getAction().getTemplateString();
        Intent intent = new Intent();
        // 0: no target; 1 task, 2 topic, 3 document, 4 file, 5 event
        switch (ActivityActionUtil.goNextActivity(temp)) {
            // Returns before starting anything, so rows without a target do nothing on tap.
            case 0:
                return;
            case 1:
                intent.setClass(myProfileActivity, TaskDetailsActivity.class);
                intent.putExtra("taskId", action.getTargetApplicationId());
                intent.putExtra("projectId", action.getProjectId());
                // The type extra differs by target: 2 for tasks, topics and events, 0 for
                // documents, 1 for files.
                intent.putExtra("type", 2);
                break;
            case 2:
                intent.setClass(myProfileActivity, TopicDetailsActivity.class);
                intent.putExtra("topicId", action.getTargetApplicationId());
                intent.putExtra("projectId", action.getProjectId());
                intent.putExtra("type", 2);
                break;
            case 3:
                intent.setClass(myProfileActivity, DocumentDetailsActivity.class);
                intent.putExtra("documentId", action.getTargetApplicationId());
                intent.putExtra("projectId", action.getProjectId());
                intent.putExtra("type", 0);
                break;
            case 4:
                intent.setClass(myProfileActivity, FileDetailsActivity.class);
                intent.putExtra("fileId", action.getTargetApplicationId());
                intent.putExtra("projectId", action.getProjectId());
                intent.putExtra("type", 1);
                break;
            case 5:
                intent.setClass(myProfileActivity, EventDetailsActivity.class);
                intent.putExtra("eId",action.getTargetApplicationId());
                intent.putExtra("projectId",action.getProjectId());
                intent.putExtra("type", 2);
                break;
            default:
                break;
        }
        startActivityAnim(intent);
    }


}
