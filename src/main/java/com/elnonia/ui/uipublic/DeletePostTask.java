package com.elnonia.ui.uipublic;

import com.elnonia.ui.project.PostsFragment;

/**
 * Deletes the shown post (params: project id, "posts", id).
 */
class DeletePostTask extends DeleteItemTask {

    DeletePostTask(PostOrPageorFileDetailsActivity activity, byte unused) {
        super(activity);
    }

    @Override
    void listChanged() {
        PostsFragment.shouldRefresh = true;
    }
}
