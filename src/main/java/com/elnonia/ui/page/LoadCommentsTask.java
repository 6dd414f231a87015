package com.elnonia.ui.page;

import com.elnonia.ui.post.DetailTasks;

import java.util.ArrayList;

/**
 * Loads the comments (params: list name, page id, project id) into the screen's list.
 */
class LoadCommentsTask extends DetailTasks.LoadComments {
    private final PageDetailsActivity activity;

    LoadCommentsTask(PageDetailsActivity activity, byte unused) {
        this.activity = activity;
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
