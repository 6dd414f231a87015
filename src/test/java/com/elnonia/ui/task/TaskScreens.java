package com.elnonia.ui.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.R;
import com.elnonia.ui.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What a person does on the task screens, for the tests of this package. */
final class TaskScreens {
    private TaskScreens() {
    }

    /** From the main screen: the projects page, then a tap on the project's row. */
    static ProjectTaskBoardActivity openBoard(MainActivity main, String projectName) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        AppRunner.waitFor(300);
        tapText(main.getWindow().getDecorView(), projectName);
        ProjectTaskBoardActivity board = AppRunner.until(ProjectTaskBoardActivity.class, 3000);
        AppRunner.waitFor(200);
        return board;
    }

    /** Taps the nearest clickable view that holds the visible text. */
    static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.waitFor(100);
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
}
