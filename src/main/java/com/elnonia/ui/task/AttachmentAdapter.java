package com.elnonia.ui.task;

import android.content.Context;

import com.solrevia.core.file.File;

import java.util.ArrayList;

/**
 * Rows of {@link AttachmentActivity}: each attached file's name (the rows of
 * {@link com.elnonia.ui.tasklist.TaskAdapter}).
 */
public class AttachmentAdapter extends com.elnonia.ui.tasklist.TaskAdapter {

    public AttachmentAdapter(Context context, ArrayList files) {
        super(context, files);
    }

    @Override
    protected String nameOf(Object file) {
        return ((File) file).getName();
    }

    @Override
    protected String detailOf(Object file) {
        return "";
    }
}
