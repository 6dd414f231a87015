package com.elnonia.ui.uipublic;

import com.elnonia.ui.project.FilesFragment;

/**
 * Deletes the shown file (params: project id, "files", id).
 */
class DeleteFileTask extends DeleteItemTask {

    DeleteFileTask(PostOrPageorFileDetailsActivity activity, byte unused) {
        super(activity);
    }

    @Override
    void listChanged() {
        FilesFragment.shouldRefresh = true;
    }
}
