package com.elnonia.ui.page;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.ui.post.Worker;
import com.elnonia.ui.project.PagesFragment;

/**
 * Deletes the page (params: project id, list name, page id) and leaves the screen.
 */
class DeletePageTask extends AsyncTask<String, Void, Boolean> {
    private final PageDetailsActivity activity;

    DeletePageTask(PageDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            Worker.getInstance().delete(params[0], params[1], params[2]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        activity.loadingDialog.dismiss();
        if (ok) {
            PagesFragment.shouldRefresh = true;
            activity.goBack();
        } else {
            Toast.makeText(activity, R.string.delete_page_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
