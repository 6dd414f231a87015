package com.elnonia.ui.uipublic;

import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.ui.post.DetailTasks;

/**
 * Deletes the shown item (params: project id, list name, item id), lets its list know, and
 * leaves the screen.
 */
abstract class DeleteItemTask extends DetailTasks.Delete {
    private final PostOrPageorFileDetailsActivity activity;

    DeleteItemTask(PostOrPageorFileDetailsActivity activity) {
        this.activity = activity;
    }

    /** Flags the item's list for a reload. */
    abstract void listChanged();

    @Override
    protected void onPreExecute() {
        activity.progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        activity.progressDialog.dismiss();
        if (ok) {
            listChanged();
            activity.goBack();
        } else {
            Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
