/*
 * Binds the caller's task lists to select rows, each showing the list name, a check button
 * selected when the list's id equals the stored id, and a divider on every row but the last.
 * setTheList only stores the id, so the marks change on the next bind, after the caller's
 * notifyDataSetChanged. Rows are recycled through a ViewHolder tag, and position serves as the
 * item id.
 */
package com.elnonia.ui.task;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnonia.R;

import java.util.List;

/**
 * Rows of a project's task lists for the list picker, with the chosen list marked.
 */
public class ListViewListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list, refilled in place before notifyDataSetChanged.
     */
    private List<com.solrevia.core.task.List> mLists;
    /**
     * Id of the marked list; "" or null marks none.
     */
    private String mListId;

    public ListViewListAdapter(Activity activity, List<com.solrevia.core.task.List> lists) {
        mInflater = LayoutInflater.from(activity);
        mLists = lists;
    }

    /**
     * Triggers no redraw by itself; the caller sets the id, then calls notifyDataSetChanged.
     */
    public void setTheList(String listId) {
        mListId = listId;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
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
            // Unlike the template rows, the check button stays visible here, and its selected
            // state is the mark.
            holder.cb_complete = (ImageButton) convertView.findViewById(R.id.cb_complete);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        com.solrevia.core.task.List list = mLists.get(position);
        holder.tv_name.setText(list.getListName());
        // Set on every bind because recycled rows keep their previous state.
        holder.cb_complete.setSelected(TextUtils.equals(mListId, list.getListId()));
        // The divider is reset on every bind, so a recycled former last row gets its line back.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageButton cb_complete;
        View line;
    }
}
