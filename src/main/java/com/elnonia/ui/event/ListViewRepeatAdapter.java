package com.elnonia.ui.event;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;

import java.util.ArrayList;

/**
 * Rows of a one-choice text list (repeat options in RepeatActivity, folder names in
 * FoldersActivity), the chosen row marked.
 */
public class ListViewRepeatAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<String> mData;
    /**
     * Position of the marked row; -1 (or any position outside the list) marks none.
     */
    private int mPosition = -1;

    public ListViewRepeatAdapter(Activity activity, ArrayList<String> data) {
        mInflater = LayoutInflater.from(activity);
        mData = data;
    }

    public void setThePosition(int position) {
        mPosition = position;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_select, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mData.get(position));
        // Set on every bind because recycled rows keep their previous state.
        convertView.findViewById(R.id.cb_complete).setSelected(position == mPosition);
        convertView.findViewById(R.id.line)
                .setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
