package com.elnonia.ui.uipublic;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.ui.post.Worker;

/**
 * Deletes the shown item (params: project id, list name, item id), lets its list know, and
 * leaves the screen.
 */
abstract class DeleteItemTask extends AsyncTask<String, Void, Boolean> {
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
        activity.progressDialog.dismiss();
        if (ok) {
            listChanged();
            activity.goBack();
        } else {
            Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
