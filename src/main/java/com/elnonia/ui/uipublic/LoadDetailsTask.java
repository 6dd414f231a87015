package com.elnonia.ui.uipublic;

import android.os.AsyncTask;

import com.elnonia.ui.post.Worker;

import java.util.ArrayList;

/**
 * Loads the item's comments (params: list name, item id, project id) into the list that the
 * screen's adapter shows.
 */
class LoadDetailsTask extends AsyncTask<String, Void, ArrayList> {
    final PostOrPageorFileDetailsActivity activity;

    LoadDetailsTask(PostOrPageorFileDetailsActivity activity, byte unused) {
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
            activity.members.clear();
            activity.members.addAll(comments);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
