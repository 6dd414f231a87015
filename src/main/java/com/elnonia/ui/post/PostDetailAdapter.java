package com.elnonia.ui.post;

import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.entity.PostItem;
import com.elnonia.data.entity.ProjectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The combined detail screen's list for a post: the post, then its comments.
 */
public class PostDetailAdapter extends HeaderCommentsAdapter {
    private final PostItem post;
    /** Set when the members changed, so the header shows the new ones. */
    public boolean membersChanged;

    public PostDetailAdapter(BaseActivity activity, ArrayList comments, PostItem post,
                             ProjectItem project) {
        super(activity, comments);
        this.post = post;
    }

    @Override
    protected String title() {
        return post.name;
    }

    @Override
    protected String body() {
        return post.desc;
    }

    @Override
    protected List people() {
        membersChanged = false;
        return post.members;
    }
}
