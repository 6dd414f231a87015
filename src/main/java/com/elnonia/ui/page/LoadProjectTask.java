package com.elnonia.ui.page;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.data.entity.Project;
import com.elnonia.ui.post.Worker;

/**
 * Loads the page's project (param: project id), shows what its permissions allow, then loads the
 * page.
 */
class LoadProjectTask extends AsyncTask<String, Void, Project> {
    private final PageDetailsActivity activity;

    LoadProjectTask(PageDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected Project doInBackground(String... params) {
        try {
            return Worker.getInstance().getProject(params[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Project project) {
        if (project == null) {
            Toast.makeText(activity, R.string.get_project_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.project = project;
        // the menu is made again, now with the project's permissions
        activity.invalidateOptionsMenu();
        activity.loadPage();
    }
}
