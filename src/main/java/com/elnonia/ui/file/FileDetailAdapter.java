package com.elnonia.ui.file;

import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.entity.FileItem;
import com.elnonia.data.entity.ProjectItem;
import com.elnonia.ui.post.HeaderCommentsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The combined detail screen's list for a file: the file (name, description, watchers), then
 * its comments.
 */
public class FileDetailAdapter extends HeaderCommentsAdapter {
    private final FileItem file;
    /** Set when the members changed, so the header shows the new ones. */
    public boolean membersChanged;

    public FileDetailAdapter(BaseActivity activity, ArrayList comments, FileItem file,
                             ProjectItem project) {
        super(activity, comments);
        this.file = file;
    }

    @Override
    protected String title() {
        return file.name;
    }

    @Override
    protected String body() {
        return file.desc;
    }

    @Override
    protected List people() {
        membersChanged = false;
        return file.members;
    }
}
