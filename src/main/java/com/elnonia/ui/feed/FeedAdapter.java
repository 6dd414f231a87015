/*
 * HeaderRowsAdapter calls isHeader on each item and, depending on the answer, renders it through
 * headerView or rowView. Both build on a view from reuse with the matching layout.
 */
package com.elnonia.ui.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.FeedItem;
import com.elnonia.data.entity.FeedSection;
import com.elnonia.ui.main.HeaderRowsAdapter;

import java.util.List;

/**
 * The feed list: date headers (FeedSection) and entries (FeedItem: who, what, in which project).
 */
public class FeedAdapter extends HeaderRowsAdapter {

    public FeedAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected boolean isHeader(Object item) {
        return item instanceof FeedSection;
    }

    @Override
    protected View headerView(Object header, View convertView, ViewGroup parent) {
        View view = reuse(convertView, R.layout.feed_section_item, parent);
        ((TextView) view.findViewById(R.id.feed_date)).setText(((FeedSection) header).dateLabel);
        return view;
    }

    @Override
    protected View rowView(Object row, View convertView, ViewGroup parent) {
        View view = reuse(convertView, R.layout.feed_item, parent);
        // Each row fills three text fields from the entry: the actor, the text built by
        // FeedLoadTask, and the project name.
        FeedItem entry = (FeedItem) row;
        ((TextView) view.findViewById(R.id.feed_actor)).setText(entry.actorName);
        ((TextView) view.findViewById(R.id.feed_text)).setText(entry.text);
        ((TextView) view.findViewById(R.id.feed_project)).setText(entry.projectName);
        return view;
    }
}
