/*
 * Feeds a ListView from the caller's template list, inflating the shared select row layout, hiding
 * its check button and filling in each template's name. Rows are recycled through a ViewHolder
 * kept as the view's tag, and each row's position also serves as its item id.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.solrevia.core.project.ProjectTemplate;

import java.util.List;

/**
 * Rows of a team's project templates, one per template, showing its name. A tap picks the
 * template at once, so no row is marked.
 */
public class ListViewProjectTemplateAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference, so getCount and getView always read the caller's current list; changes
     * show after notifyDataSetChanged.
     */
    private List<ProjectTemplate> mTemplates;

    public ListViewProjectTemplateAdapter(Activity activity, List<ProjectTemplate> templates) {
        mInflater = LayoutInflater.from(activity);
        mTemplates = templates;
    }

    @Override
    public int getCount() {
        return mTemplates.size();
    }

    @Override
    public Object getItem(int position) {
        return mTemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_select, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.line = convertView.findViewById(R.id.line);
            // Hidden only when a row is first inflated, which is enough because recycled rows come
            // from this method and stay hidden.
            convertView.findViewById(R.id.cb_complete).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mTemplates.get(position).getName());
        // Set on every bind so a recycled former last row gets its line back; with three
        // templates, positions 0 and 1 show the line and position 2 hides it.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        View line;
    }
}
