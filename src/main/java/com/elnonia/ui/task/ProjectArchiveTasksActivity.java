/*
 * Shows a project's archived tasks, fetched from TaskManager in pages of `items_count` and
 * appended to a list whose footer button loads the next page. Each `onStart` with a network
 * connection clears the list and reloads from page 1, while the connectivity receiver toggles an
 * offline banner. `isLoading` stops the footer from firing a second page request while one is
 * running, and a failed later page steps `page` back so it can be retried. Tapping a task opens
 * its details in the archive viewing mode.
 */
package com.elnonia.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.ConnectObserver;
import com.elnonia.core.base.ConnectivityChangeReceiver;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.Etask;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectArchiveTasksActivity extends BaseActivity implements ConnectObserver {

    private ArrayList<Etask> data;
    /**
     * A result of exactly this size is taken to mean more pages may exist and shows the footer
     * button.
     */
    private int items_count = 20;//默认一页的数据量
    /**
     * One-based page number sent with each request.
     */
    private int page = 1;
    private ImageView img_empty;
    private TextView tv_unconnect;
    private Button btn_more;
    private ListViewTasksAdapter adapter;
    private ListView lv_tasks;
    private TheProgressDialog mProgress;
    /**
     * Set by `loadMoreData` and cleared by both callbacks; only the footer button checks it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        // Registers for `updateConnectState` calls; detached again in `onDestroy`.
        ConnectivityChangeReceiver.attach(this);
        lv_tasks = (ListView) findViewById(R.id.lv);
        img_empty = (ImageView) findViewById(R.id.img_empty);
        tv_unconnect = (TextView) findViewById(R.id.tv_unconnect);
        mProgress = new TheProgressDialog(mActivity);
        data = new ArrayList<Etask>();
        adapter = new ListViewTasksAdapter(mActivity, data);
        lv_tasks.setAdapter(adapter);
        lv_tasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Etask task = data.get(position);
                Intent intent = new Intent(mActivity, TaskDetailsActivity.class);
                // Type 2 opens the details screen in its archived-task mode, with the task and
                // project ids it needs.
                intent.putExtra("type", 2);//查看归档页项目
                intent.putExtra("taskId", task.getTaskId());
                intent.putExtra("projectId", task.getProjectId());
                startActivityAnim(intent);
            }

        });
        View loading_more = mActivity.getLayoutInflater().inflate(R.layout.layout_msg_more, lv_tasks, false);
        btn_more = (Button) loading_more.findViewById(R.id.btn_more);
        // Clicks go to this activity's `onClick`; the button stays hidden until a full page
        // arrives.
        btn_more.setOnClickListener(this);
        btn_more.setVisibility(View.GONE);
        // Added as a non-selectable footer so it is not handled as a task row.
        lv_tasks.addFooterView(loading_more, null, false);
        initToolBarAndSetSupportActionBar(R.string.task_project_archived, true);
        // Only sets the adapter mode and the empty image; loading is left to `onStart`.
        showView();
    }

    private void showView() {
        adapter.setIsAll(false);
        img_empty.setImageResource(R.drawable.empty_task_);
    }


    private void fillData() {
        String projectId = getIntent().getStringExtra("projectId");
        // The first page blocks with a progress dialog, while later pages only change the footer
        // text to loading.
        if (page == 1) {
            mProgress.show();
        } else {
            btn_more.setText(R.string.loading);
        }
        TaskManager.getInstance().getArchivedTasksByProjectId(projectId, page, items_count, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Task[] tasksFromNet = (Task[]) objects;
                        List<Task> tasks = Arrays.asList(tasksFromNet);
                        int size = tasks.size();
                        // With 45 archived tasks, pages return 20, 20 and 5, so the button shows
                        // after pages 1 and 2 and hides after page 3. With exactly 40, page 3
                        // returns 0, which hides the button without showing the empty image, since
                        // that is shown only for page 1.
                        if (size == 0) {
                            if (page == 1)
                                img_empty.setVisibility(View.VISIBLE);
                            btn_more.setVisibility(View.GONE);
                        } else {
                            img_empty.setVisibility(View.GONE);
                            if (size == items_count) {
                                btn_more.setVisibility(View.VISIBLE);
                                btn_more.setClickable(true);
                                btn_more.setText(R.string.loading_more);
                            } else if (size < items_count) {
                                btn_more.setVisibility(View.GONE);
                            }
                        }
                        // Results are appended, so pages accumulate until `onStart` clears `data`.
                        data.addAll(EntityUtils.getEtasksByTasks(tasks));
                        mProgress.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
                // Cleared when the response arrives, letting the footer request the next page.
                isLoading = false;
            }

            @Override
            public boolean onFailure(String s, int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        // Stepping back means the next press asks for the same page again; page 1
                        // is never stepped below.
                        if (page > 1) {
                            page -= 1;
                            btn_more.setText(R.string.loading_more);
                        }
                        ProjectUtil.showToast(mActivity, "get archived tasks failed", Toast.LENGTH_LONG);
                        isLoading = false;
                    }
                });
                return super.onFailure(s, i);
            }
        });
    }

    /**
     * The page number is advanced before the fetch that uses it.
     */
    private void loadMoreData() {
        isLoading = true;
        page += 1;
        fillData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offline, the previous rows are kept and only the banner is shown.
        if (NetUtils.isNetworkAvailable()) {
            tv_unconnect.setVisibility(View.INVISIBLE);
            data.clear();
            adapter.notifyDataSetChanged();
            // reload from the first page since the list was cleared
            page = 1;
            fillData();
        } else {
            tv_unconnect.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;
        }
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // Presses during a running page load are ignored.
                if (!isLoading)
                    loadMoreData();
                break;
        }
    }

    @Override
    public void updateConnectState(boolean currently_state) {
        if (currently_state) {
            tv_unconnect.setVisibility(View.INVISIBLE);
        } else {
            tv_unconnect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityChangeReceiver.detach(this);
    }

}
