package com.elnonia.ui.page;

import android.os.AsyncTask;

import com.elnonia.ui.post.Worker;

import java.util.ArrayList;

/**
 * Loads the comments (params: list name, page id, project id) into the screen's list.
 */
class LoadCommentsTask extends AsyncTask<String, Void, ArrayList> {
    private final PageDetailsActivity activity;

    LoadCommentsTask(PageDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        try {
            return Worker.getInstance().getComments(params[0], params[1], params[2]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList comments) {
        if (comments != null && activity.adapter != null) {
            activity.comments.clear();
            activity.comments.addAll(comments);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
