package com.elnonia.ui.task;

import android.content.Context;

import com.elnonia.data.entity.Entry_Simple;

import java.util.ArrayList;

/**
 * Rows of {@link EntryActivity}: each entry's name, the selected one marked (the rows of
 * {@link com.elnonia.ui.tasklist.TaskAdapter}).
 */
public class EntryAdapter extends com.elnonia.ui.tasklist.TaskAdapter {
    private String mSelectedId;

    public EntryAdapter(Context context, ArrayList<Entry_Simple> entries) {
        super(context, entries);
    }

    /** Marks the entry with this id. */
    public void setSelected(String entryId) {
        mSelectedId = entryId;
    }

    @Override
    protected String nameOf(Object entry) {
        return ((Entry_Simple) entry).name;
    }

    @Override
    protected String detailOf(Object entry) {
        String id = ((Entry_Simple) entry).id;
        return id != null && id.equals(mSelectedId) ? "\u2713" : "";
    }
}
