package com.elnonia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds shown views by the text a person reads on them. */
public final class ViewFinder {
    private ViewFinder() {
    }

    /** The first shown TextView under root whose text is exactly this, or null. */
    public static TextView withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of a type under a view (the view itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view, or its nearest ancestor, that reacts to a long press. */
    public static View longClickable(View view) {
        while (view != null && !view.isLongClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The view, or its nearest ancestor, that reacts to a tap. */
    public static View clickable(View view) {
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the row of the list that holds this view, as a person's tap on the row would. */
    public static void tapListRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the row of the list that holds this view. */
    public static void longPressListRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position,
                list.getItemIdAtPosition(position));
    }
}
