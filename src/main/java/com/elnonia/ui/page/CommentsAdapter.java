package com.elnonia.ui.page;

import com.elnonia.data.entity.Page;
import com.elnonia.data.entity.Project;
import com.elnonia.ui.post.HeaderCommentsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The page details list: the page (name, text, viewers), then its comments.
 */
public class CommentsAdapter extends HeaderCommentsAdapter {
    private final Page page;
    /** Set when the viewers changed, so the header shows the new ones. */
    public boolean membersChanged;

    public CommentsAdapter(PageDetailsActivity activity, ArrayList comments, Page page,
                           Project project) {
        super(activity, comments);
        this.page = page;
    }

    @Override
    protected String title() {
        return page.name;
    }

    @Override
    protected String body() {
        return page.content;
    }

    @Override
    protected List people() {
        membersChanged = false;
        return page.members;
    }
}
