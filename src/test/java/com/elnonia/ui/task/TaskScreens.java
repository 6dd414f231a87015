package com.elnonia.ui.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.R;
import com.elnonia.ViewFinder;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the task screens, for the tests of this package. */
public final class TaskScreens {
    private TaskScreens() {
    }

    /** Taps the nearest clickable view that holds the visible text. */
    static void tapText(View root, String text) {
        View view = ViewFinder.withText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.waitFor(100);
    }

    /** Picks an entry of the activity's toolbar menu. */
    static void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        assertNotNull("no menu item " + activity.getResources().getResourceEntryName(itemId),
                menu.findItem(itemId));
        assertTrue(menu.performIdentifierAction(itemId, 0));
        AppRunner.waitFor(100);
    }

    /** The dialog shown last, still showing. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types into the et_title field of the last dialog and presses its positive button. */
    static void typeAndConfirm(String text) {
        AlertDialog dialog = (AlertDialog) dialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(200);
    }

    /** Lays a list out on a phone-sized screen and taps its row at the position. */
    static void tapRow(ListView lv, int position) {
        layOut(lv);
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
        AppRunner.waitFor(100);
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /** Hands the result that a finished screen set back to the screen that asked for it. */
    static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(),
                shadow.getResultIntent());
        AppRunner.waitFor(200);
    }

    /** Picks a day in the app's date picker (DateTimeSelector) and confirms it. */
    static void pickDate(Activity activity, int year, int month, int day) {
        android.app.DialogFragment picker = (android.app.DialogFragment)
                activity.getFragmentManager().findFragmentByTag("dialog_date");
        assertNotNull("no date picker", picker);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        DatePicker datePicker = ViewFinder.find(dialog.getWindow().getDecorView(),
                DatePicker.class);
        datePicker.updateDate(year, month, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(100);
    }

    /** Lays a list out and taps the row that shows the text. */
    static void tapRow(ListView lv, String text) {
        layOut(lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (ViewFinder.withText(lv.getChildAt(i), text) != null) {
                int position = lv.getFirstVisiblePosition() + i;
                lv.performItemClick(lv.getChildAt(i), position, lv.getAdapter().getItemId(position));
                AppRunner.waitFor(100);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Closes the top screen and brings the one below back as a device does: Robolectric leaves
     * the screen below running, so it is paused, stopped, restarted and resumed here.
     */
    public static void back(Activity top, Activity below) {
        top.finish();
        AppRunner.waitFor(100);
        try {
            java.lang.reflect.Method pause = Activity.class.getDeclaredMethod("performPause");
            java.lang.reflect.Method stop = Activity.class.getDeclaredMethod("performStop",
                    boolean.class, String.class);
            java.lang.reflect.Method restart = Activity.class.getDeclaredMethod("performRestart",
                    boolean.class);
            java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("performResume",
                    boolean.class, String.class);
            pause.setAccessible(true);
            stop.setAccessible(true);
            restart.setAccessible(true);
            resume.setAccessible(true);
            pause.invoke(below);
            stop.invoke(below, false, "test");
            restart.invoke(below, true);
            resume.invoke(below, false, "test");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppRunner.waitFor(300);
    }

    /** Opens the submenu of a toolbar item (an action provider's) and picks one of its entries. */
    public static void subMenu(Activity activity, int itemId, int entryId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        android.view.MenuItem item = menu.findItem(itemId);
        assertNotNull(item);
        menu.performIdentifierAction(itemId, 0);
        assertTrue(item.hasSubMenu());
        assertNotNull("no submenu entry", item.getSubMenu().findItem(entryId));
        item.getSubMenu().performIdentifierAction(entryId, 0);
        AppRunner.waitFor(200);
    }

    /** The first row (the header) of a list, as the window laid it out. */
    static View header(ListView lv) {
        return lv.getChildAt(0);
    }
}
