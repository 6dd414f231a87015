package com.elnonia.ui.page;

import android.os.AsyncTask;

import com.elnonia.data.entity.Page;
import com.elnonia.ui.post.Worker;

import java.util.ArrayList;

/**
 * Loads the page (params: project id, page id), shows it, then loads its comments. A page that
 * cannot be had (deleted, or no longer visible) ends the screen through its notice.
 */
class LoadPageTask extends AsyncTask<String, Void, Page> {
    private final PageDetailsActivity activity;

    LoadPageTask(PageDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected Page doInBackground(String... params) {
        try {
            return Worker.getInstance().loadPage(params[0], params[1]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Page page) {
        if (activity.isFinishing()) {
            return;
        }
        if (page == null) {
            activity.showExitDialog();
            return;
        }
        activity.page = page;
        activity.comments = new ArrayList();
        activity.adapter = new CommentsAdapter(activity, activity.comments, page,
                activity.project);
        activity.listView.setAdapter(activity.adapter);
        new LoadCommentsTask(activity, (byte) 0).execute(new String[] { activity.listKey,
                page.id, page.projectId });
    }
}
