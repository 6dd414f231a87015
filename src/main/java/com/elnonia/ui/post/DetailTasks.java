package com.elnonia.ui.post;

import android.os.AsyncTask;

import com.elnonia.data.entity.Comment;

import java.util.ArrayList;

/**
 * The background halves of the older screens' comment and delete tasks (the post and page screens,
 * the combined post, page or file screen, and the project's tabs): each calls Worker with the
 * task's params, and a failure gives null (false for a delete). Each screen's task shows the result.
 */
public final class DetailTasks {
    private DetailTasks() {
    }

    /** Loads the comments (params: list name, item id, project id). */
    public abstract static class LoadComments extends AsyncTask<String, Void, ArrayList> {
        @Override
        protected ArrayList doInBackground(String... params) {
            try {
                return Worker.getInstance().getComments(params[0], params[1], params[2]);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** Sends a comment (params: list name, item id, project id, text). */
    public abstract static class SendComment extends AsyncTask<String, Void, Comment> {
        @Override
        protected Comment doInBackground(String... params) {
            try {
                return Worker.getInstance().sendComment(params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** Deletes a post, page or file (params: project id, list name, item id). */
    public abstract static class Delete extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Worker.getInstance().delete(params[0], params[1], params[2]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
