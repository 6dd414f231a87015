/*
 * Sends a comment through the shared background step and keeps the activity's loading dialog up
 * until the reply comes. On success it clears the input, adds the comment and refreshes the
 * adapter; on failure it shows a short message.
 */
package com.elnonia.ui.page;

import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.data.entity.Comment;
import com.elnonia.ui.post.DetailTasks;

/**
 * Sends a comment (params: list name, page id, project id, text) and adds it to the list.
 */
class SendCommentTask extends DetailTasks.SendComment {
    private final PageDetailsActivity activity;

    SendCommentTask(PageDetailsActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingDialog.show();
    }

    @Override
    protected void onPostExecute(Comment comment) {
        // The dialog is dismissed before either branch, so a failed send does not leave it
        // showing.
        activity.loadingDialog.dismiss();
        if (comment == null) {
            Toast.makeText(activity, R.string.send_comment_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.commentInput.setText("");
        activity.comments.add(comment);
        activity.adapter.notifyDataSetChanged();
    }
}
