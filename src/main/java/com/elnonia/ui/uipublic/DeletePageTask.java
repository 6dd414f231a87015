package com.elnonia.ui.uipublic;

import com.elnonia.ui.project.PagesFragment;

/**
 * Deletes the shown page (params: project id, "pages", id).
 */
class DeletePageTask extends DeleteItemTask {

    DeletePageTask(PostOrPageorFileDetailsActivity activity, byte unused) {
        super(activity);
    }

    @Override
    void listChanged() {
        PagesFragment.shouldRefresh = true;
    }
}
