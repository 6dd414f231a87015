package com.elnonia.ui.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.solrevia.core.file.File;

import java.util.ArrayList;

/**
 * Rows of {@link AttachmentActivity}: each attached file's name.
 */
public class AttachmentAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList mFiles;

    public AttachmentAdapter(Context context, ArrayList files) {
        mContext = context;
        mFiles = files;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_task_simple, parent, false);
        ((TextView) view.findViewById(R.id.tv_name)).setText(((File) mFiles.get(position)).getName());
        return view;
    }
}
