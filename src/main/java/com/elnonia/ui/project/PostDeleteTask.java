package com.elnonia.ui.project;

import android.content.Context;
import android.widget.BaseAdapter;

import com.elnonia.data.entity.Post;

import java.util.List;

/**
 * Deletes a post from the older posts tab (params: project id, "posts", post id).
 */
class PostDeleteTask extends OldDeleteTask {
    private final PostsFragment fragment;

    PostDeleteTask(PostsFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    List items() {
        return fragment.posts;
    }

    @Override
    BaseAdapter adapter() {
        return fragment.adapter;
    }

    @Override
    String idOf(Object item) {
        return ((Post) item).id;
    }

    @Override
    Context context() {
        return fragment.projectActivity;
    }
}
