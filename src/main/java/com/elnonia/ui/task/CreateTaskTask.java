/*
 * Reads the list id, name, optional due time and member uids from the JSON body, then asks
 * TaskManager to create the task; labels and pos are not read here. A malformed body shows a long
 * toast and sends nothing. A loading view covers the request and is dismissed on either outcome,
 * and a success also marks tasks as changed before leaving the screen.
 */
package com.elnonia.ui.task;

import android.widget.Toast;

import com.elnonia.R;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.task.TaskManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the task that {@link NewTaskActivity} describes: execute(projectId, body), where body is
 * {"data":{"entry_id","expire_date","labels","members","name","pos"}}. The task goes to the bottom
 * of its list; on success the screen closes with RESULT_OK.
 */
class CreateTaskTask {
    private final NewTaskActivity mActivity;

    CreateTaskTask(NewTaskActivity activity, byte unused) {
        mActivity = activity;
    }

    void execute(String[] params) {
        String projectId = params[0];
        String listId;
        String name;
        long due;
        String[] members;
        try {
            // getJSONObject, getString and getJSONArray throw JSONException when data, entry_id,
            // name or members is missing, which lands in the catch below.
            JSONObject data = new JSONObject(params[1]).getJSONObject("data");
            listId = data.getString("entry_id");
            name = data.getString("name");
            // An absent expire_date gives 0, so a body without it sends a due time of 0.
            due = data.optLong("expire_date", 0L);
            JSONArray uids = data.getJSONArray("members");
            // An empty members array gives a zero-length uid array.
            members = new String[uids.length()];
            for (int i = 0; i < uids.length(); i++) {
                members[i] = uids.getString(i);
            }
        } catch (JSONException e) {
            Toast.makeText(mActivity, R.string.create_task_failed, Toast.LENGTH_LONG).show();
            return;
        }
        mActivity.loadingView.show();
        TaskManager.getInstance().createTask(listId, projectId, members, name, due, true,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(Object task) {
                        mActivity.loadingView.dismiss();
                        ToDosActivity.markTasksChanged();
                        // Set before goBack so the result is in place when the screen closes.
                        mActivity.setResult(NewTaskActivity.RESULT_OK);
                        mActivity.goBack();
                    }

                    @Override
                    public boolean onFailure(String errorCode) {
                        mActivity.loadingView.dismiss();
                        Toast.makeText(mActivity, R.string.create_task_failed, Toast.LENGTH_LONG).show();
                        return super.onFailure(errorCode);
                    }
                });
    }
}
