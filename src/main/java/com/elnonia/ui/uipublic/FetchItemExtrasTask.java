package com.elnonia.ui.uipublic;

/**
 * Reloads the shown item's comments (params: project id, item id).
 */
class FetchItemExtrasTask extends LoadDetailsTask {

    FetchItemExtrasTask(PostOrPageorFileDetailsActivity activity, byte unused) {
        super(activity, unused);
    }

    @Override
    protected java.util.ArrayList doInBackground(String... params) {
        return super.doInBackground(activity.objectType, params[1], params[0]);
    }
}
