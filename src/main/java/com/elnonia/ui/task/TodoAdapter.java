package com.elnonia.ui.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.Todo;

import java.util.List;

/**
 * Rows of {@link ToDosActivity}: a check box (its state also kept as the tag tag_checked) and the
 * to-do's name.
 */
public class TodoAdapter extends BaseAdapter {
    private final Context mContext;
    private final List mTodos;

    public TodoAdapter(Context context, List todos) {
        mContext = context;
        mTodos = todos;
    }

    @Override
    public int getCount() {
        return mTodos.size();
    }

    @Override
    public Object getItem(int position) {
        return mTodos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView, so nothing from an earlier row
        // carries over.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_todo, parent, false);
        Todo todo = (Todo) mTodos.get(position);
        CheckBox box = (CheckBox) view.findViewById(R.id.item_checkbox);
        // checked is an int flag, and only 1 counts as checked; 0 or any other value leaves the
        // box clear. The same boolean is stored as the tag_checked tag, so click handling can read
        // the state as bound.
        box.setChecked(todo.checked == 1);
        box.setTag(R.id.tag_checked, todo.checked == 1);
        ((TextView) view.findViewById(R.id.item_name)).setText(todo.name);
        return view;
    }
}
