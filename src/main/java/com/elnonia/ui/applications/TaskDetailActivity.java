/*
 * Shows one task's details as a header above a list of its comments. onCreate connects the
 * recycler view to an adapter over mComments, then reads the project id, task id and entry type
 * from the intent. It loads the task from the task cache and fills an inflated detail layout,
 * which becomes the list header. Each onStart requests comments for the task and project, and the
 * callback refills mComments on the UI thread and refreshes the adapter.
 */
package com.elnonia.ui.applications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.view.EdittextForMarkdownAndEmoji;
import com.elnonia.core.view.FlowLayout;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.comment.CommentManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情
 */
public class TaskDetailActivity extends BaseAppDetailActivity {

    /**
     * Entry-type codes read from the "type" extra into mType. A missing extra counts as
     * TYPE_FROM_TASKLIST.
     */
    public static final int TYPE_FROM_TASKLIST = 1; // 从任务列表进入详情页
    public static final int TYPE_FROM_MSG = 2; // 从聊天界面点击任务链接进入详情页
    public static final int TYPE_FROM_NOTIFY = 3; // 从通知对话框点击任务链接进入详情页
    public static final int TYPE_FROM_DASHBOARD = 4; // 从任务仪表盘查看详情
    public static final int TYPE_FROM_ADD = 5; // 从添加任务之后跳转过来

    private LinearLayout ll_attachs;
    private AppCompatCheckBox cb_complete;
    private TextView tv_projectName;  // 项目名称
    private EditText tv_taskName;       // 任务名称
    private TextView tv_lock;              // 是否锁定
    private TextView tv_date;             // 任务日期
    private TextView tv_checkItem;  // 任务子项个数
    private TextView tv_attach;          // 任务附件个数
    private TextView tv_desc_badge;    // 任务描述标识
    private TextView tv_comment_badge;  // 任务评论数
    private TextView tv_desc;             // 任务描述
    private FlowLayout fl_members;          // 参与者布局
    private TextView tv_due;                    // 到期时间
    private TextView tv_remind;                  // 提醒时间
    private FlowLayout fl_labels;                   // 标签布局
    private EdittextForMarkdownAndEmoji et_desc; // 任务说明
    private FlowLayout fl_subscribers;        // 订阅者布局
    private TextView tv_attch_count;            // 附件个数布局
    private TextView tv_comment_count;   // 评论个数

    private View layout_detail;
    private View layout_assign;   // 任务参与者布局
    private View layout_due;         // 任务到期布局
    private View layout_remind;    // 任务提醒布局
    private View layout_labels;       // 任务标签布局
    private View layout_subscribers;    // 任务订阅者布局
    private View layout_attachs;        // 任务附件布局
    private View layout_comment;    // 任务评论布局

    /**
     * The adapter holds this list by reference. getComments refills it in place, so the field must
     * never be pointed at a new list.
     */
    private List<Comment> mComments = new ArrayList<>();
    private String mTaskId;
    private int mType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xrecyclerview);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new RecyclerViewBaseAppDetailAdapter(this, mComments);
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh and load-more are both off, so comments are reloaded only from onStart.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);

        Intent intent = getIntent();
        mProjectId = intent.getStringExtra("projectId");
        mTaskId = intent.getStringExtra("taskId");  // 任务id
        mType = intent.getIntExtra("type", TYPE_FROM_TASKLIST); // 页面属于哪种类型

        // setDetailViewData uses the task at once, so the task for this id must already be in the
        // cache.
        Task task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(mTaskId);
        // setDetailViewData inflates layout_detail on its first call. It must therefore run before
        // addHeaderView, which would otherwise be given null.
        setDetailViewData(task);
        mRecyclerView.addHeaderView(layout_detail);
    }

    private void getComments() {
        // Fetches the comments for mTaskId in mProjectId. Only success is handled, so on failure
        // the list keeps its current rows.
        CommentManager.getInstance().getComments(1, mTaskId, mProjectId, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                // The cast assumes the response array is a Comment[]. Any other array type throws
                // ClassCastException.
                final Comment[] comments = (Comment[]) (Comment[]) objects;

                // The list edit and the adapter refresh run together on the UI thread, so the
                // adapter never reads mComments while it is half refilled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes each onStart replace the rows rather than append to
                        // them. For example, 3 fetched comments of which 2 have type 1 leave
                        // exactly 2 rows.
                        mComments.clear();
                        for (Comment c : comments) {
                            // 只保留类型为1的评论
                            if (c.getType() == 1) {
                                mComments.add(c);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    void initAppDetailView() {

    }

    /**
     * Inflates the task detail layout without attaching it to a parent, and stores each child view
     * in a field. setDetailViewData calls this once, while layout_detail is still null.
     */
    private void findDetailViews() {
        layout_detail = getLayoutInflater().inflate(R.layout.layout_task_detail, null, false);

        tv_projectName = (TextView) layout_detail.findViewById(R.id.tv_projectname);
        cb_complete = (AppCompatCheckBox) layout_detail.findViewById(R.id.cb_complete);
        tv_taskName = (EditText) layout_detail.findViewById(R.id.et_title);
        tv_lock = (TextView) layout_detail.findViewById(R.id.tv_lock);
        tv_date = (TextView) layout_detail.findViewById(R.id.tv_date);
        tv_checkItem = (TextView) layout_detail.findViewById(R.id.tv_todo);
        tv_attach = (TextView) layout_detail.findViewById(R.id.tv_attach);
        tv_desc_badge = (TextView) layout_detail.findViewById(R.id.tv_desc_badge);
        tv_comment_badge = (TextView) layout_detail.findViewById(R.id.tv_comment);
        tv_desc = (TextView) layout_detail.findViewById(R.id.tv_desc);

        et_desc = (EdittextForMarkdownAndEmoji) layout_detail.findViewById(R.id.et_desc);

        layout_assign = layout_detail.findViewById(R.id.layout_members_);
        fl_members = (FlowLayout) layout_detail.findViewById(R.id.layout_members);
        layout_due = layout_detail.findViewById(R.id.layout_due);
        tv_due = (TextView) layout_detail.findViewById(R.id.tv_due);
        layout_remind = layout_detail.findViewById(R.id.layout_remind);
        tv_remind = (TextView) layout_detail.findViewById(R.id.tv_remind);
        layout_labels = layout_detail.findViewById(R.id.layout_labels_);
        fl_labels = (FlowLayout) layout_detail.findViewById(R.id.layout_labels);
        layout_subscribers = layout_detail.findViewById(R.id.layout_subscribers_);
        fl_subscribers = (FlowLayout) layout_detail.findViewById(R.id.layout_subscribers);

        layout_attachs = layout_detail.findViewById(R.id.layout_attachments_title);
        tv_attch_count = (TextView) layout_detail.findViewById(R.id.tv_attach_count);
        ll_attachs = (LinearLayout) layout_detail.findViewById(R.id.layout_attachments);

        layout_comment = layout_detail.findViewById(R.id.layout_comment);
        tv_comment_count = (TextView) layout_detail.findViewById(R.id.tv_comment_count);
    }

    /**
     * Fills the header from the task. Badges whose count is zero are hidden, and so is the date
     * when the due value is zero.
     */
    private void setDetailViewData(Task task) {
        if (layout_detail == null) {
            findDetailViews();
        }

        tv_projectName.setText(task.getProjectName());
        cb_complete.setChecked(task.isCompleted());
        tv_taskName.setText(task.getTaskName());
        tv_lock.setVisibility(task.isLocked() ? View.VISIBLE : View.GONE);

        long due = task.getDue();
        // A zero due value hides the date view, but its text is still set from that zero.
        tv_date.setVisibility(due == 0 ? View.GONE : View.VISIBLE);
        tv_date.setText(DateUtil.passedTime_short_exact(due));

        // Shows checked items over total items, for example "2/5". A task with 0 check items hides
        // this badge.
        tv_checkItem.setText(String.valueOf(task.getNumCheckedItems() + "/" + task.getNumTotalCheckItems()));
        tv_checkItem.setVisibility(task.getNumTotalCheckItems() == 0 ? View.GONE : View.VISIBLE);
        tv_attach.setText(String.valueOf(task.getNumAttachments()));
        tv_attach.setVisibility(task.getNumAttachments() == 0 ? View.GONE : View.VISIBLE);
        // getDescription must not return null. An empty description hides the description badge.
        tv_desc_badge.setVisibility(task.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        tv_comment_badge.setText(String.valueOf(task.getNumComments()));
        tv_comment_badge.setVisibility(task.getNumComments() == 0 ? View.GONE : View.VISIBLE);

        tv_desc.setText(task.getDescription());
        // The participant layout is filled from the task's subscribers.
        showMembers(mActivity, fl_members, task.getSubscribers());

        // The count comes from the task itself, not from the number of comments loaded into
        // mComments.
        tv_comment_count.setText(String.valueOf(task.getNumComments()));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible again, so comments are refetched
        // after returning from another screen.
        getComments();
    }
}
