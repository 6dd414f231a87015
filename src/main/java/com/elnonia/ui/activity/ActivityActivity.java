/*
 * Shows the activity feed as a paged list grouped under date labels and opens the detail screen
 * for a tapped entry. onCreate wires the list, the adapter and a hidden "more" footer, then
 * httpGetActivities requests page pageCount. Its success callback converts the returned activities
 * and passes them to groupData, which appends labels and entries to the shared mData, then updates
 * the footer and the empty image. A footer click raises pageCount and loads again, so pages
 * accumulate in mData. onItemClick maps an entry's template through
 * ActivityActionUtil.goNextActivity to an Intent.
 */
package com.elnonia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.Eactivity;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.solrevia.core.api.WebApiWithObjectsHasMoreResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Activity;
import com.solrevia.core.notifier.ActivityManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Page size passed to getAllActivities together with pageCount.
     */
    private final int NUM_PER_PAGE = 20;
    private ListView mListView;
    private Button btn_more;
    private ImageView img_empty;
    private ListViewActivityAdapter mAdapter;
    /**
     * Backing list shared by reference with the adapter. It holds EntityLabel date headers
     * interleaved with Eactivity entries and is only ever appended to.
     */
    private List<IEntity> mData = new ArrayList<IEntity>();
    private TheProgressDialog mProgress;
    /**
     * One-based page number: 1 for the first load, raised by one before each later request.
     */
    private int pageCount = 1;
    /**
     * Date key of the last label added. It is kept across pages, so a page continuing the previous
     * day adds no second header. It starts null, so the first entry always opens a label.
     */
    private String date_lastest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initToolBarAndSetSupportActionBar(R.string.feed, true);
        mListView = (ListView) findViewById(R.id.lv);
        img_empty = (ImageView) findViewById(R.id.img_empty);
        img_empty.setImageResource(R.drawable.empty_feed);
        mProgress = new TheProgressDialog(mActivity);

        // The adapter gets mData itself, so appending to the list and calling notifyDataSetChanged
        // is how new rows appear.
        mAdapter = new ListViewActivityAdapter(mActivity, mData);
        mListView.setAdapter(mAdapter);

        // Inflated with the list as parent only for layout params; false keeps it detached until
        // addFooterView.
        View loading_more = getLayoutInflater().inflate(R.layout.layout_msg_more, mListView, false);
        btn_more = (Button) loading_more.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        btn_more.setVisibility(View.GONE);
        // A false isSelectable keeps footer taps out of onItemClick, so only the button's own
        // listener reacts.
        mListView.addFooterView(loading_more, null, false);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        httpGetActivities();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void httpGetActivities() {
        // The button stays non-clickable until the response arrives, so a second click cannot
        // raise pageCount again while a page is loading.
        mProgress.show();
        btn_more.setClickable(false);
        btn_more.setText(R.string.loading);
        ActivityManager.getInstance().getAllActivities(pageCount, NUM_PER_PAGE, new WebApiWithObjectsHasMoreResponse() {

            @Override
            public void onSuccess(final Object[] objects, final boolean hasMore) {
                // Views and the adapter's list may only change on the main thread, so all result
                // handling is posted there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mProgress.dismiss();
                        List<Eactivity> dataFromCache = EntityUtils.getEactivitiesByActivities((Activity[]) objects);
                        groupData(dataFromCache);
                        // Size counts labels too, but a label is only added together with an
                        // entry, so zero means no entry has loaded at all.
                        if (mData.size() == 0) {
                            btn_more.setVisibility(View.GONE);
                            img_empty.setVisibility(View.VISIBLE);
                        } else {
                            img_empty.setVisibility(View.GONE);
                            btn_more.setClickable(true);
                            btn_more.setText(R.string.loading_more);
                            // hasMore alone decides whether the footer shows, and the button is
                            // re-enabled either way.
                            if (hasMore) {
                                btn_more.setVisibility(View.VISIBLE);
                            } else {
                                btn_more.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

    }

    /**
     * Inserts an EntityLabel whenever an entry's short passed-time key differs from the previous
     * key. For example, keys A, A, B give label A, e1, e2, label B, e3. Only the preceding key is
     * compared, so a key that returns after a different one gets a new label.
     */
    private void groupData(List<Eactivity> eactivities) {
        for (Eactivity e : eactivities) {
            if (!DateUtil.passedTime_short_(e.getAction().getCreatedAt()).equals(date_lastest)) {
                date_lastest = DateUtil.passedTime_short_(e.getAction().getCreatedAt());
                EntityLabel label = new EntityLabel();
                label.data = date_lastest;
                mData.add(label);
            }
            mData.add(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Raised before the request so that httpGetActivities fetches the next page.
        pageCount++;
        httpGetActivities();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Eactivity eactivity = (Eactivity) mData.get(position);
        Action action = eactivity.getAction();
        // For example, "post_comment_add" gives GO_TOPICDETAIL, so TopicDetailsActivity opens with
        // type 2 and, if the target application type is TOPIC, with topicId.
        int type = ActivityActionUtil.goNextActivity(action.getTemplateString());
        Intent gonext = null;
        switch (type) {
            case ActivityActionUtil.DEVELOPING:
                ProjectUtil.showToast(mActivity, R.string.developing, Toast.LENGTH_SHORT);
                break;
            case ActivityActionUtil.GO_TASKDETAIL:
                gonext = new Intent(mActivity, TaskDetailsActivity.class);
                gonext.putExtra("type", 2);
                // The id extra is added only when the action's target application type matches,
                // otherwise the Intent carries no taskId.
                if (ApplicationType.TASK.getValue() == action.getTargetApplicationType()) {
                    gonext.putExtra("taskId", action.getTargetApplicationId());
                }
                break;
            case ActivityActionUtil.GO_EVENT:
                gonext = new Intent(mActivity, EventDetailsActivity.class);
                gonext.putExtra("type", 2);
                if (ApplicationType.EVENT.getValue() == action.getTargetApplicationType()) {
                    gonext.putExtra("eId", action.getTargetApplicationId());
                }
                break;
            case ActivityActionUtil.GO_DOCUMENTDETAIL:
                gonext = new Intent(mActivity, DocumentDetailsActivity.class);
                gonext.putExtra("type", 0);
                if (ApplicationType.DOCUMENT.getValue() == action.getTargetApplicationType()) {
                    gonext.putExtra("documentId", action.getTargetApplicationId());
                }
                break;
            case ActivityActionUtil.GO_TOPICDETAIL:
                gonext = new Intent(mActivity, TopicDetailsActivity.class);
                gonext.putExtra("type", 2);
                if (ApplicationType.TOPIC.getValue() == action.getTargetApplicationType()) {
                    gonext.putExtra("topicId", action.getTargetApplicationId());
                }
                break;
            case ActivityActionUtil.GO_FILEDETAIL:// 文件
                gonext = new Intent(mActivity, FileDetailsActivity.class);
                gonext.putExtra("type", 1);
                if (ApplicationType.FILE.getValue() == action.getTargetApplicationType()) {
                    gonext.putExtra("fileId", action.getTargetApplicationId());
                }
            default:
                break;
        }
        // gonext stays null only for DEVELOPING, which shows a toast instead. Every screen that
        // opens also receives the project id.
        if (null != gonext) {
            gonext.putExtra("projectId", action.getProjectId());
            startActivityAnim(gonext);
        }
    }

}
