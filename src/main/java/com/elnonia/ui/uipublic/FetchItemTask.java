/*
 * Loads one post, page or file on a background thread and picks the loader by the activity's
 * objectType. On the UI thread it puts the matching detail adapter over a fresh members list and
 * starts a LoadDetailsTask to fill that list with comments. Any load failure comes back as null
 * and ends in showUnavailableDialog.
 */
package com.elnonia.ui.uipublic;

import android.os.AsyncTask;

import com.elnonia.data.entity.FileItem;
import com.elnonia.data.entity.PageItem;
import com.elnonia.data.entity.PostItem;
import com.elnonia.ui.file.FileDetailAdapter;
import com.elnonia.ui.page.PageDetailAdapter;
import com.elnonia.ui.post.PostDetailAdapter;
import com.elnonia.ui.post.Worker;

import java.util.ArrayList;

/**
 * Loads the post, page or file that the screen shows (params: project id, item id; the kind is
 * the screen's objectType), sets up the list for it and loads its comments. An item that cannot
 * be had ends the screen through its notice.
 */
class FetchItemTask extends AsyncTask<String, Void, Object> {
    final PostOrPageorFileDetailsActivity activity;

    FetchItemTask(PostOrPageorFileDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(String... params) {
        try {
            Worker worker = Worker.getInstance();
            // The checks run in order: "pages", then "files". Any other objectType, null included,
            // loads a post.
            if ("pages".equals(activity.objectType)) {
                return worker.loadPageItem(params[0], params[1]);
            } else if ("files".equals(activity.objectType)) {
                return worker.loadFile(params[0], params[1]);
            }
            return worker.loadPostItem(params[0], params[1]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object item) {
        // The screen may have closed while the load ran, so its views and dialogs are left alone.
        if (activity.isFinishing()) {
            return;
        }
        if (item == null) {
            activity.showUnavailableDialog();
            return;
        }
        // The new list goes to the adapter and is also the list LoadDetailsTask clears and
        // refills, so the comments appear without building a new adapter.
        activity.members = new ArrayList();
        // Dispatch uses the result's runtime type, and any result that is neither a PageItem nor a
        // FileItem is cast to PostItem.
        if (item instanceof PageItem) {
            activity.page = (PageItem) item;
            activity.adapter = new PageDetailAdapter(activity, activity.members, activity.page,
                    activity.project);
        } else if (item instanceof FileItem) {
            activity.file = (FileItem) item;
            activity.adapter = new FileDetailAdapter(activity, activity.members, activity.file,
                    activity.project);
        } else {
            activity.post = (PostItem) item;
            activity.adapter = new PostDetailAdapter(activity, activity.members, activity.post,
                    activity.project);
        }
        activity.listView.setAdapter(activity.adapter);
        // Comments load only after the adapter is set, because LoadDetailsTask drops its result
        // while activity.adapter is null. Its arguments follow its order: list name, item id,
        // project id.
        new LoadDetailsTask(activity, (byte) 0).execute(activity.objectType, activity.itemId,
                activity.projectId);
    }
}
