package com.elnonia.ui.project;

import android.os.AsyncTask;
import android.view.View;

import com.elnonia.ui.post.Worker;

import java.util.ArrayList;

/**
 * Loads the files and folders of a folder (params: project id, folder id, "" for the top) into
 * the older files tab.
 */
class FilesLoadTask extends AsyncTask<String, Void, ArrayList> {
    private final FilesFragment fragment;

    FilesLoadTask(FilesFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        try {
            return Worker.getInstance().getFiles(params[0], params[1]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList files) {
        if (files == null || !fragment.isAdded()) {
            return;
        }
        fragment.files.clear();
        fragment.files.addAll(files);
        fragment.adapter.notifyDataSetChanged();
        fragment.emptyImage.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
