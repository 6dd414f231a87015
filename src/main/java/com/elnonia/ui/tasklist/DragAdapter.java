package com.elnonia.ui.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.model.DragState;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;

/**
 * Rows of a board list ({@link DragListView}): the tasks of one list. While a task is dragged the
 * rows move in this adapter's items; on release {@link #commitMove()} saves where it landed.
 */
public class DragAdapter extends BaseAdapter {
    private final Context mContext;
    ArrayList<DragState> items;
    /** The task being dragged in this list, null when none. */
    private DragState mMoved;

    public DragAdapter(Context context, ArrayList<DragState> tasks) {
        mContext = context;
        items = tasks;
    }

    /** Moves the row at from to the index to. */
    public void moveItem(int to, int from) {
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size()) {
            return;
        }
        mMoved = items.remove(from);
        items.add(to, mMoved);
        notifyDataSetChanged();
    }

    public void removeDragItem(DragState state) {
        items.remove(state);
        if (mMoved == state) {
            mMoved = null;
        }
        notifyDataSetChanged();
    }

    public void insertDragItem(int position, DragState state) {
        items.add(Math.max(0, Math.min(position, items.size())), state);
        mMoved = state;
        notifyDataSetChanged();
    }

    /**
     * Saves the dragged task's place: into the list of its neighbour, after the task above it (or
     * before the one below it).
     */
    public void commitMove() {
        if (mMoved == null || items.size() < 2) {
            return;
        }
        int index = items.indexOf(mMoved);
        DragState neighbour = items.get(index > 0 ? index - 1 : 1);
        mMoved.entryId = neighbour.entryId;
        TaskManager.getInstance().moveTask(mMoved.id, mMoved.projectId, neighbour.id,
                neighbour.entryId, index > 0, null);
    }

    public void clearMoveState() {
        mMoved = null;
    }

    /** Numbers the rows' positions in their new order. */
    public void resetPositions() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).pos = i;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_task_simple, parent, false);
        DragState task = items.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(task.name);
        ((TextView) view.findViewById(R.id.tv_detail)).setText(task.completed ? "\u2713" : "");
        return view;
    }
}
