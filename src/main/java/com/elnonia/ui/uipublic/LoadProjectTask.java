/*
 * Fetches the project on a background thread. On success it stores the project on the activity,
 * shows its name in brackets, so "Alpha" becomes "(Alpha)", and only then calls fetchItem. On
 * failure it shows a toast and never calls fetchItem.
 */
package com.elnonia.ui.uipublic;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.data.entity.ProjectItem;
import com.elnonia.ui.post.Worker;

/**
 * Loads the project (param: project id) of a screen opened with ids, shows its name, then loads
 * the item.
 */
class LoadProjectTask extends AsyncTask<String, Void, ProjectItem> {
    private final PostOrPageorFileDetailsActivity activity;

    LoadProjectTask(PostOrPageorFileDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected ProjectItem doInBackground(String... params) {
        try {
            // Every exception becomes null, which takes the toast branch.
            return Worker.getInstance().getProjectItem(params[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ProjectItem project) {
        if (project == null) {
            Toast.makeText(activity, R.string.get_project_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.project = project;
        activity.projectLabel.setText("(" + project.name + ")");
        activity.fetchItem();
    }
}
