package com.elnonia.ui.post;

import com.elnonia.data.entity.Post;
import com.elnonia.data.entity.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * The post details list: the post (name, text, watchers), then its comments.
 */
public class PostAdapter extends HeaderCommentsAdapter {
    private Post post;
    private Project project;
    /** Set when the watchers changed, so the header shows the new ones. */
    public boolean watchersChanged;

    public PostAdapter(PostDetailsActivity activity, ArrayList items) {
        super(activity, items);
    }

    public void setData(Project project, Post post) {
        this.project = project;
        this.post = post;
    }

    @Override
    protected String title() {
        return post == null ? null : post.name;
    }

    @Override
    protected String body() {
        return post == null ? null : post.description;
    }

    @Override
    protected List people() {
        watchersChanged = false;
        return post == null ? null : post.watchers;
    }
}
