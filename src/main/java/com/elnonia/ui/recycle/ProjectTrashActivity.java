/*
 * Shows the recycle bin of one project, whose id arrives as the "projectId" extra, and lets the
 * user open, permanently destroy or restore each recycled item. Every onStart reloads the items
 * from ProjectManager into mRecycledItems, the same list object ProjectTrashAdapter renders, so
 * changes are made in place and followed by notifyDataSetChanged and showEmptyView. Server
 * callbacks switch to the UI thread with runOnUiThread before touching the list, the progress
 * dialog or toasts. Restoring a task (type 1) takes two steps: ListActivity is started for result
 * code 15 to pick a target list, then onActivityResult sends the restore with the chosen listId
 * and the task id kept in mRestoreTaskId.
 */
package com.elnonia.ui.recycle;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.file.FolderActivity;
import com.elnonia.ui.task.ListActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.project.RecycledItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectTrashActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private ListView  mListView;

    private ProjectTrashAdapter mAdapter;

    /**
     * One progress dialog shared by the initial load and by every destroy and restore request;
     * each callback dismisses it.
     */
    private TheProgressDialog   mProgress;

    /**
     * Read once from the launching intent and passed to every ProjectManager call and to every
     * detail screen.
     */
    private String              mProjectId;

    /**
     * This exact list instance is handed to the adapter, so it must be mutated in place and never
     * reassigned.
     */
    private List<RecycledItem>  mRecycledItems;

    /**
     * The dialog currently shown for a long-pressed item; its destroy and restore buttons cancel
     * it through this field.
     */
    private AlertDialog         alertDialog;

    /**
     * Looked up lazily on the first showEmptyView call.
     */
    private ImageView           mEmptyView;

    /**
     * Holds the task being restored while ListActivity picks its target list. It is cleared after
     * a successful restore.
     */
    private RecycledItem        recycleTask;

    /**
     * Id of the task being restored, kept across recreation and read again in onActivityResult.
     */
    private String              mRestoreTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task id must survive recreation because this activity can be destroyed while
        // ListActivity is in front, and onActivityResult relies on it.
        if (savedInstanceState != null) {
            mRestoreTaskId = savedInstanceState.getString("restoreTaskId");
        }
        this.setContentView(R.layout.activity_listview);
        initToolBarAndSetSupportActionBar(getResources().getString(R.string.trash), true);
        mListView = (ListView) findViewById(R.id.lv);
        mProgress = new TheProgressDialog(mActivity);
        mProjectId = getIntent().getStringExtra("projectId");

        mRecycledItems = new ArrayList<RecycledItem>();

        mAdapter = new ProjectTrashAdapter(mActivity, mRecycledItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here rather than in onCreate refreshes the list every time the screen becomes
        // visible again, for example after returning from a detail screen.
        refreshData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("restoreTaskId", mRestoreTaskId);
    }

    private void refreshData() {
        mProgress.show();
        ProjectManager.getInstance().getRecycleApplicationByProjectId(mProjectId, new WebApiWithObjectsResponse() {

            @Override
            public void onSuccess(Object[] object) {
                // The response array is cast to RecycledItem[]; a different element type would
                // throw ClassCastException here.
                final RecycledItem[] recycledItems = (RecycledItem[]) object;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Clearing and refilling keeps the adapter's reference valid; an empty
                        // response leaves an empty list and showEmptyView shows the placeholder.
                        mRecycledItems.clear();
                        mRecycledItems.addAll(Arrays.asList(recycledItems));
                        mProgress.dismiss();
                        mAdapter.notifyDataSetChanged();
                        showEmptyView();
                    }
                });
            }

            @Override
            public boolean onFailure(final String errorMessage, final int statusCode) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mProgress.dismiss();
                        // The message and status code are joined with no separator, so "Not found"
                        // and 404 show as "Not found404".
                        ProjectUtil.showToast(mActivity, errorMessage + statusCode, Toast.LENGTH_LONG);
                        showEmptyView();
                    }
                });
                return super.onFailure(errorMessage, statusCode);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    private void showEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = (ImageView) findViewById(R.id.img_empty);
            mEmptyView.setImageResource(R.drawable.recycle_empty);
        }
        // The placeholder is visible only when the list exists and holds zero items.
        if (mRecycledItems != null && mRecycledItems.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mRecycledItems directly, which matches the adapter because both read
        // the same list.
        String appId = mRecycledItems.get(position).getRecycledItemId();
        int type = mRecycledItems.get(position).getRecycledItemType();
        Intent intent = new Intent();
        // Type codes 1 to 6 each open their own detail screen; any other type does nothing. Each
        // screen expects its own id extra name and "type" value, and the folder screen gets no
        // "type".
        switch (type) {
            /* 任务 */
            case 1:
                intent.setClass(mActivity, TaskDetailsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("taskId", appId);
                intent.putExtra("projectId", mProjectId);
                startActivityAnim(intent);
                break;
            /* 日程 */
            case 2:
                intent.setClass(mActivity, EventDetailsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("eId", appId);
                intent.putExtra("projectId", mProjectId);
                startActivityAnim(intent);
                break;
            /* 文件 */
            case 3:
                intent.setClass(mActivity, FileDetailsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("fileId", appId);
                intent.putExtra("projectId", mProjectId);
                startActivityAnim(intent);
                break;
            /* 文件夹 */
            case 4:
                intent.setClass(mActivity, FolderActivity.class);
                intent.putExtra("fileId", appId);
                intent.putExtra("projectId", mProjectId);
                startActivityAnim(intent);
                break;
            /* 文档 */
            case 5:
                intent.setClass(mActivity, DocumentDetailsActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("projectId", mProjectId);
                intent.putExtra("documentId", appId);
                startActivityAnim(intent);
                break;
            /* 讨论 */
            case 6:
                intent.setClass(mActivity, TopicDetailsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("topicId", appId);
                intent.putExtra("projectId", mProjectId);
                startActivityAnim(intent);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showItemOperationDialog(position, parent);
        // Returning true consumes the long press so onItemClick is not also delivered for the same
        // touch.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results, other request codes and a null data intent are ignored, leaving the
        // task in the trash.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            /* 恢复任务时选择的任务列表 */
                case 15:
                    if (data != null) {
                        String listId = data.getStringExtra("listId");
                        // The id comes from the field, not the intent, because only "listId" is
                        // read from the result; copying it into a final local lets the callback
                        // use it.
                        final String taskId = mRestoreTaskId;
                        mProgress.show();
                        // The leading 1 is the task type code, matching the restoreTask path.
                        ProjectManager.getInstance().putToRestoreApplication(1,
                                taskId, listId, mProjectId, new WebApiResponse() {

                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                mProgress.dismiss();
                                                ProjectUtil.showToast(mActivity, R.string.restore_success,
                                                        Toast.LENGTH_SHORT);
                                                // Walking backwards keeps indexes valid while
                                                // removing; every type-1 entry with the restored id
                                                // is dropped, matched by id because the original
                                                // item object may not survive recreation.
                                                for (int i = mRecycledItems.size() - 1; i >= 0; i--) {
                                                    RecycledItem it = mRecycledItems.get(i);
                                                    if (it.getRecycledItemType() == 1
                                                            && taskId.equals(it.getRecycledItemId())) {
                                                        mRecycledItems.remove(i);
                                                    }
                                                }
                                                recycleTask = null;
                                                mAdapter.notifyDataSetChanged();
                                                showEmptyView();
                                            }
                                        });
                                    }

                                    @Override
                                    public boolean onFailure(String errorMessage, int statusCode) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                mProgress.dismiss();
                                                ProjectUtil.showToast(mActivity, R.string.restore_failed,
                                                        Toast.LENGTH_SHORT);
                                            }
                                        });
                                        return super.onFailure(errorMessage, statusCode);
                                    }
                                });
                    }
                    break;
            }
        }
    }

    private void showItemOperationDialog(int position, ViewGroup parent) {
        // The item is captured before any request starts so the callbacks act on this object even
        // if the list changes meanwhile.
        final RecycledItem item = mRecycledItems.get(position);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.dialog_managelist_longclick, parent, false);

        TextView delete = (TextView) view.findViewById(R.id.tv_delete);

        // The view with id tv_rename serves as the restore button in this dialog.
        TextView restore = (TextView) view.findViewById(R.id.tv_rename);

        delete.setText(getResources().getString(R.string.destroy));

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgress.show();
                ProjectManager.getInstance().deleteToDestoryApplication(item.getRecycledItemType(),
                        item.getRecycledItemId(), mProjectId, new WebApiResponse() {

                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mProgress.dismiss();
                                        ProjectUtil.showToast(mActivity, R.string.destroy_success, Toast.LENGTH_SHORT);
                                        // Removal is by object, not position, so an item shifted
                                        // by earlier removals is still the one removed.
                                        mRecycledItems.remove(item);
                                        mAdapter.notifyDataSetChanged();
                                        showEmptyView();
                                    }
                                });
                            }

                            @Override
                            public boolean onFailure(String errorMessage, int statusCode) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mProgress.dismiss();
                                                ProjectUtil.showToast(mActivity, getResources().getString(R.string.destroy_failed),
                                                Toast.LENGTH_SHORT);
                                    }
                                });
                                return super.onFailure(errorMessage, statusCode);
                            }
                        });
                // The dialog closes as soon as the request is sent; the outcome is reported by
                // toast.
                alertDialog.cancel();
            }
        });
        restore.setText(getResources().getString(R.string.restore));

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int appType = item.getRecycledItemType();
                // Tasks need a target list, so they go through ListActivity; all other types are
                // restored directly with an empty list id.
                if (appType == 1) {
                    recycleTask = item;
                    restoreTask(item.getRecycledItemId());
                } else {
                    ProjectManager.getInstance().putToRestoreApplication(item.getRecycledItemType(),
                            item.getRecycledItemId(), "", mProjectId, new WebApiResponse() {

                                @Override
                                public void onSuccess() {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                            ProjectUtil.showToast(mActivity, R.string.restore_success,
                                                    Toast.LENGTH_SHORT);
                                            mRecycledItems.remove(item);
                                            mAdapter.notifyDataSetChanged();
                                            showEmptyView();
                                        }
                                    });
                                }

                                @Override
                                public boolean onFailure(String errorMessage, int statusCode) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                            ProjectUtil.showToast(mActivity, R.string.restore_failed,
                                                    Toast.LENGTH_SHORT);
                                        }
                                    });
                                    return super.onFailure(errorMessage, statusCode);
                                }
                            });
                }
                // The alertDialog field is assigned at the end of this method, before any click
                // can happen, so it is set by the time either button runs.
                alertDialog.cancel();
            }
        });

        // Only the last dialog shown is kept in the field; the buttons above cancel whichever
        // dialog that is when clicked.
        alertDialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.recycle_operation)
                .setView(view).show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * @param appId
     */
    private void restoreTask(String appId) {
        // Stored before launching so onActivityResult, and any recreation in between, can find
        // which task is being restored.
        mRestoreTaskId = appId;
        Intent intent = new Intent(mActivity, ListActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("projectId", mProjectId);
        intent.putExtra("taskId", appId);
        // Request code 15 must match the case handled in onActivityResult.
        startActivityForResult(intent, 15);
    }
}
