/*
 * Fetches a project's pages off the main thread, then refills the fragment's page list in place,
 * refreshes its adapter and shows the empty image when no page came back. Any exception becomes
 * null, which leaves the shown list as it was.
 */
package com.elnonia.ui.project;

import android.os.AsyncTask;
import android.view.View;

import com.elnonia.ui.post.Worker;

import java.util.ArrayList;

/**
 * Loads the project's pages (param: project id) into the older pages tab.
 */
class PagesLoadTask extends AsyncTask<String, Void, ArrayList> {
    private final PagesFragment fragment;

    PagesLoadTask(PagesFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        try {
            return Worker.getInstance().getPages(params[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList pages) {
        // Returns early when the fragment is detached, because its views may no longer exist.
        if (pages == null || !fragment.isAdded()) {
            return;
        }
        fragment.pages.clear();
        fragment.pages.addAll(pages);
        fragment.adapter.notifyDataSetChanged();
        fragment.emptyImage.setVisibility(pages.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
