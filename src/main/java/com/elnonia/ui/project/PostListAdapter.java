package com.elnonia.ui.project;

import android.content.Context;

import com.elnonia.data.entity.Post;

import java.util.List;

/**
 * The older posts tab's rows: the post's title and who started it.
 */
class PostListAdapter extends OldListAdapter {

    PostListAdapter(Context context, List posts) {
        super(context, posts);
    }

    @Override
    String title(Object item) {
        return ((Post) item).title;
    }

    @Override
    String subtitle(Object item) {
        Post post = (Post) item;
        return post.creator == null ? "" : post.creator.displayName;
    }
}
