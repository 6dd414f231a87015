package com.elnonia.ui.project;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.data.entity.FileItem;
import com.elnonia.ui.post.Worker;

/**
 * Downloads a file of the older files tab (params: project id, "files", file id; position: its
 * row): the file is looked up again, then handed to the app's download service.
 */
class FileDownloadTask extends AsyncTask<String, Void, FileItem> {
    private final FilesFragment fragment;
    private final int position;

    FileDownloadTask(FilesFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    protected FileItem doInBackground(String... params) {
        try {
            return Worker.getInstance().loadFile(params[0], params[2]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileItem file) {
        if (file == null) {
            Toast.makeText(fragment.projectActivity, R.string.download_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.files.set(position, file);
        FileUtils.download(file, fragment.projectActivity);
    }
}
