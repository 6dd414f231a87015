package com.elnonia.ui.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.model.Task;
import com.elnonia.data.model.TaskGroupItem;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.task.TaskManager;

import java.util.List;

/**
 * Rows of {@link MoveTaskActivity}: the project's lists, the task's own one marked. Tapping
 * another list moves the screen's task (its "task" extra) to the bottom of it and closes the
 * screen with RESULT_OK. The rows are those of {@link com.elnonia.ui.tasklist.TaskAdapter}.
 */
public class MoveTaskAdapter extends com.elnonia.ui.tasklist.TaskAdapter {
    private final BaseActivity mActivity;
    private String mEntryId;

    public MoveTaskAdapter(BaseActivity activity, List entries, String entryId) {
        super(activity, entries);
        mActivity = activity;
        mEntryId = entryId;
    }

    @Override
    protected String nameOf(Object entry) {
        return ((TaskGroupItem) entry).name;
    }

    @Override
    protected String detailOf(Object entry) {
        return ((TaskGroupItem) entry).id.equals(mEntryId) ? "\u2713" : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final TaskGroupItem entry = (TaskGroupItem) getItem(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo(entry);
            }
        });
        return view;
    }

    private void moveTo(final TaskGroupItem entry) {
        Task task = (Task) mActivity.getIntent().getSerializableExtra("task");
        if (task == null || entry.id.equals(mEntryId)) {
            return;
        }
        TaskManager.getInstance().moveTask(task.id, task.projectId, null, entry.id, true,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(Object moved) {
                        mEntryId = entry.id;
                        notifyDataSetChanged();
                        ToDosActivity.markTasksChanged();
                        mActivity.setResult(BaseActivity.RESULT_OK);
                        mActivity.goBack();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        Toast.makeText(mActivity, R.string.move_task_failed, Toast.LENGTH_SHORT).show();
                        return super.onFailure(errorCode);
                    }
                });
    }
}
