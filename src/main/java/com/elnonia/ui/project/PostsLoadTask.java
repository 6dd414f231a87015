package com.elnonia.ui.project;

import android.os.AsyncTask;
import android.view.View;

import com.elnonia.data.entity.Post;
import com.elnonia.ui.post.Worker;

import java.util.ArrayList;

/**
 * Loads a page of the project's posts into the older posts tab (params: project id, page size,
 * offset - the start time of the last post shown, 0 for the newest - and sort key). A load-more
 * appends; a fresh load replaces the list.
 */
class PostsLoadTask extends AsyncTask<String, Void, ArrayList> {
    private final PostsFragment fragment;
    private int pageSize;

    PostsLoadTask(PostsFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        pageSize = Integer.parseInt(params[1]);
        try {
            return Worker.getInstance().getPosts(params[0], Long.parseLong(params[2]), pageSize);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList posts) {
        if (posts == null || !fragment.isAdded()) {
            return;
        }
        if (!fragment.loadMoreRequested) {
            fragment.posts.clear();
        }
        fragment.posts.addAll(posts);
        if (!posts.isEmpty()) {
            fragment.pageOffset = ((Post) posts.get(posts.size() - 1)).createdAt;
        }
        fragment.noMorePosts = posts.size() < pageSize;
        fragment.footerView.setVisibility(fragment.noMorePosts ? View.INVISIBLE : View.VISIBLE);
        fragment.adapter.notifyDataSetChanged();
        fragment.emptyImage.setVisibility(fragment.posts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
