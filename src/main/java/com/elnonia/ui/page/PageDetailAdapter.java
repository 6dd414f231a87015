package com.elnonia.ui.page;

import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.entity.PageItem;
import com.elnonia.data.entity.ProjectItem;
import com.elnonia.ui.post.HeaderCommentsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The combined detail screen's list for a page: the page, then its comments.
 */
public class PageDetailAdapter extends HeaderCommentsAdapter {
    private final PageItem page;
    /** Set when the members changed, so the header shows the new ones. */
    public boolean membersChanged;

    public PageDetailAdapter(BaseActivity activity, ArrayList comments, PageItem page,
                             ProjectItem project) {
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
