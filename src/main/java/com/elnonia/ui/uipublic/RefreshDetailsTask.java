package com.elnonia.ui.uipublic;

/**
 * Reloads the shown file (params: project id, item id) after it changed elsewhere, and redraws
 * its details.
 */
class RefreshDetailsTask extends FetchItemTask {

    RefreshDetailsTask(PostOrPageorFileDetailsActivity activity, byte unused) {
        super(activity, unused);
    }

    @Override
    protected void onPostExecute(Object item) {
        if (item instanceof com.elnonia.data.entity.FileItem && activity.file != null) {
            com.elnonia.data.entity.FileItem fresh = (com.elnonia.data.entity.FileItem) item;
            activity.file.name = fresh.name;
            activity.file.desc = fresh.desc;
            activity.file.members.clear();
            activity.file.members.addAll(fresh.members);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
