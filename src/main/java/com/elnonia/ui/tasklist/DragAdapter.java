package com.elnonia.ui.tasklist;

import android.content.Context;

import com.elnonia.data.model.DragState;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;

/**
 * Rows of a board list ({@link DragListView}): the tasks of one list, each its name and a check
 * mark when done (the rows of {@link TaskAdapter}). While a task is dragged the rows move in this
 * adapter's items; on release {@link #commitMove()} saves where it landed.
 */
public class DragAdapter extends TaskAdapter {
    ArrayList<DragState> items;
    /** The task being dragged in this list, null when none. */
    private DragState mMoved;

    public DragAdapter(Context context, ArrayList<DragState> tasks) {
        super(context, tasks);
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
    protected String nameOf(Object task) {
        return ((DragState) task).name;
    }

    @Override
    protected String detailOf(Object task) {
        return ((DragState) task).completed ? "\u2713" : "";
    }
}
