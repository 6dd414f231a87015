/*
 * Fills in the HeaderRowsAdapter hooks for a team's project list. isHeader splits items into
 * SectionHeader rows and all others; headerView binds a header's title, and rowView binds a
 * project's name. Each gets its row view from reuse with its own layout.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.ProjectItem;
import com.elnonia.data.entity.SectionHeader;

import java.util.ArrayList;

/**
 * The sectioned project list of a team: SectionHeader rows (titles, not clickable) and
 * ProjectItem rows (project names).
 */
public class TeamAdapter extends HeaderRowsAdapter {

    public TeamAdapter(Activity activity, ArrayList items) {
        super(activity, items);
    }

    @Override
    protected boolean isHeader(Object item) {
        return item instanceof SectionHeader;
    }

    @Override
    protected View headerView(Object header, View convertView, ViewGroup parent) {
        convertView = reuse(convertView, R.layout.listview_item_section, parent);
        ((TextView) convertView.findViewById(R.id.tv_classify)).setText(((SectionHeader) header).title);
        return convertView;
    }

    @Override
    protected View rowView(Object row, View convertView, ViewGroup parent) {
        // The cast means every item handed to rowView must be a ProjectItem.
        convertView = reuse(convertView, R.layout.listview_item_menu, parent);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(((ProjectItem) row).name);
        return convertView;
    }
}
