/*
 * Draws a header row from the subclass's title(), body() and people(), then one row per comment.
 * The comment list is read through the stored reference on every call, so adding to it and
 * notifying the adapter shows new rows. Subclasses only supply the three header values; null
 * strings and null members show as empty text.
 */
package com.elnonia.ui.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.Comment;
import com.elnonia.data.entity.Member;

import java.util.List;

/**
 * The older detail screens' list: row 0 shows the item (its title, text and people), the rows
 * after it the comments, oldest first.
 */
public abstract class HeaderCommentsAdapter extends BaseAdapter {
    protected final Context context;
    protected final List comments;

    protected HeaderCommentsAdapter(Context context, List comments) {
        this.context = context;
        this.comments = comments;
    }

    protected abstract String title();

    protected abstract String body();

    /** The item's people (watchers, viewers), or null. */
    protected abstract List people();

    @Override
    public int getCount() {
        // The header row is always counted, so an empty comment list still gives one row.
        return comments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no backing object, so callers get null for the header; later positions
        // shift back by one into the comment list.
        return position == 0 ? null : comments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the header and comment layouts from being recycled into each other's
        // convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (position == 0) {
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.old_detail_header, parent, false);
            ((TextView) view.findViewById(R.id.old_header_title)).setText(text(title()));
            ((TextView) view.findViewById(R.id.old_header_body)).setText(text(body()));
            StringBuilder names = new StringBuilder();
            if (people() != null) {
                for (Object o : people()) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    // Each person must be a Member; names join with commas, e.g. two people named
                    // A and B give "A, B".
                    names.append(name((Member) o));
                }
            }
            ((TextView) view.findViewById(R.id.old_header_people)).setText(names);
            return view;
        }
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.old_comment_item, parent, false);
        Comment comment = (Comment) comments.get(position - 1);
        ((TextView) view.findViewById(R.id.old_comment_author)).setText(name(comment.creator));
        ((TextView) view.findViewById(R.id.old_comment_content)).setText(text(comment.content));
        return view;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String name(Member m) {
        if (m == null) {
            return "";
        }
        // A null or empty display name falls back to the user name, which shows as empty when it
        // is null too.
        return m.displayName != null && m.displayName.length() > 0 ? m.displayName : text(m.name);
    }
}
