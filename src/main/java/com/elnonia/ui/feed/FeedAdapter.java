package com.elnonia.ui.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.FeedItem;
import com.elnonia.data.entity.FeedSection;

import java.util.List;

/**
 * The feed list: date headers (FeedSection) and entries (FeedItem: who, what, in which project).
 */
public class FeedAdapter extends BaseAdapter {
    private final Context context;
    private final List items;

    public FeedAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof FeedSection ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(items.get(position) instanceof FeedSection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        Object item = items.get(position);
        if (item instanceof FeedSection) {
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.feed_section_item, parent, false);
            ((TextView) view.findViewById(R.id.feed_date)).setText(((FeedSection) item).dateLabel);
            return view;
        }
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.feed_item, parent, false);
        FeedItem entry = (FeedItem) item;
        ((TextView) view.findViewById(R.id.feed_actor)).setText(entry.actorName);
        ((TextView) view.findViewById(R.id.feed_text)).setText(entry.text);
        ((TextView) view.findViewById(R.id.feed_project)).setText(entry.projectName);
        return view;
    }
}
