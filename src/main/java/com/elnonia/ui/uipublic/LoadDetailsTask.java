package com.elnonia.ui.uipublic;

import com.elnonia.ui.post.DetailTasks;

import java.util.ArrayList;

/**
 * Loads the item's comments (params: list name, item id, project id) into the list that the
 * screen's adapter shows.
 */
class LoadDetailsTask extends DetailTasks.LoadComments {
    final PostOrPageorFileDetailsActivity activity;

    LoadDetailsTask(PostOrPageorFileDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(ArrayList comments) {
        if (comments != null && activity.adapter != null) {
            activity.members.clear();
            activity.members.addAll(comments);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
