package com.elnonia;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds shown views by the text a person reads on them, and tells which of them a person sees. */
public final class ViewFinder {
    private ViewFinder() {
    }

    /** The first shown TextView under root whose text is this (spaces at the ends aside), or null. */
    public static TextView withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.trim().equals(String.valueOf(((TextView) root).getText()).trim())) {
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

    /** The view showing the text, once the app shows it (up to 5 s), or null. */
    public static TextView shown(View root, String text) {
        long end = System.currentTimeMillis() + 5000;
        while (withText(root, text) == null && System.currentTimeMillis() < end) {
            AppRunner.waitFor(50);
        }
        return withText(root, text);
    }

    /**
     * Whether a person sees the view: it and each view above it are visible, up to its window (or
     * to the top of a tree laid out on its own, such as a home-screen widget), and it measures
     * more than 0 px each way.
     */
    public static boolean isSeen(View view) {
        for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (up.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * The views (by id) and labels (by string id: a text shown under root) under root that a
     * person does not see ({@link #isSeen}), by name and size; empty when each shows.
     */
    public static List<String> unseen(View root, int... ids) {
        List<String> unseen = new ArrayList<>();
        for (int id : ids) {
            boolean label = "string".equals(root.getResources().getResourceTypeName(id));
            View view = label ? withText(root, root.getResources().getString(id)) : root.findViewById(id);
            if (view == null || !isSeen(view)) {
                unseen.add(root.getResources().getResourceEntryName(id)
                        + (view == null ? " missing" : " " + view.getWidth() + "x" + view.getHeight()));
            }
        }
        return unseen;
    }

    /**
     * The wired controls under a view that a person can't see (or, if readable, can't read): each
     * visible view that reacts to a tap or is a row of a list, but measures 0 px (or, if
     * readable, shows nothing to read or see).
     */
    public static List<String> unseenControls(View view, boolean readable) {
        List<String> unseen = new ArrayList<>();
        walk(view, readable, unseen);
        return unseen;
    }

    private static void walk(View view, boolean readable, List<String> unseen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if ((view.hasOnClickListeners() || isRow(view))
                && !(view.getWidth() > 0 && view.getHeight() > 0 && (!readable || showsSomething(view)))) {
            unseen.add((view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId())
                    : view.getClass().getSimpleName()) + " " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), readable, unseen);
            }
        }
    }

    /** Whether a person can tap the view as a row of a list (not a header or footer, not collapsed). */
    private static boolean isRow(View view) {
        if (!(view.getParent() instanceof AbsListView) || view.getLayoutParams().height == 0) {
            return false;
        }
        AbsListView list = (AbsListView) view.getParent();
        int position = list.getPositionForView(view);
        ListView lv = list instanceof ListView ? (ListView) list : null;
        return position >= (lv == null ? 0 : lv.getHeaderViewsCount())
                && position < list.getCount() - (lv == null ? 0 : lv.getFooterViewsCount())
                && list.getAdapter().isEnabled(position);
    }

    /** Whether the view shows something to read or see: a text, a hint, a picture or a colour. */
    private static boolean showsSomething(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return text.getText().toString().trim().length() > 0
                    || (text.getHint() != null && text.getHint().length() > 0)
                    || text.getCompoundDrawables()[0] != null;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null || view.getBackground() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getWidth() > 0 && child.getHeight() > 0
                        && showsSomething(child)) {
                    return true;
                }
            }
            return false;
        }
        return view.getBackground() != null;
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

    /**
     * Taps the window at the view's centre, as a finger would: the tap goes to whichever view
     * takes it there, not always to this one.
     */
    public static void tapAt(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.waitFor(200);
    }

    /** The row of the list that holds this view. */
    public static View listRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row of the list that holds this view, as a person's tap on the row would. */
    public static void tapListRow(View inRow) {
        View row = listRow(inRow);
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the row of the list that holds this view. */
    public static void longPressListRow(View inRow) {
        View row = listRow(inRow);
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position,
                list.getItemIdAtPosition(position));
    }

    /** The contrast ratio of two colours, as WCAG reckons it (1 to 21). */
    public static double contrast(int a, int b) {
        double la = luminance(a) + 0.05;
        double lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int colour) {
        double[] c = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        for (int i = 0; i < 3; i++) {
            double v = c[i] / 255;
            c[i] = v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }
}
