/*
 * Deletes a page in the background through DetailTasks.Delete and shows the screen's loading
 * dialog until the answer comes back. On success it flags the pages list and leaves the screen; on
 * failure it stays and shows a toast.
 */
package com.elnonia.ui.page;

import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.ui.post.DetailTasks;
import com.elnonia.ui.project.PagesFragment;

/**
 * Deletes the page (params: project id, list name, page id) and leaves the screen.
 */
class DeletePageTask extends DetailTasks.Delete {
    private final PageDetailsActivity activity;

    DeletePageTask(PageDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        activity.loadingDialog.dismiss();
        if (ok) {
            // The flag is set before goBack, so it is already raised by the time the screen is
            // left.
            PagesFragment.shouldRefresh = true;
            activity.goBack();
        } else {
            Toast.makeText(activity, R.string.delete_page_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
