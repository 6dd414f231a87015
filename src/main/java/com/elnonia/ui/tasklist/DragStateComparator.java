/*
 * Sorts DragState rows ascending by pos, and equal positions compare as equal. The constructor's
 * Context is neither stored nor used.
 */
package com.elnonia.ui.tasklist;

import android.content.Context;

import com.elnonia.data.model.DragState;

import java.util.Comparator;

/**
 * Orders board tasks by position.
 */
class DragStateComparator implements Comparator<DragState> {

    DragStateComparator(Context context) {
    }

    @Override
    public int compare(DragState a, DragState b) {
        return a.pos < b.pos ? -1 : (a.pos == b.pos ? 0 : 1);
    }
}
