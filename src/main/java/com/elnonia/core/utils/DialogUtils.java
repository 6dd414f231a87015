package com.elnonia.core.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.elnonia.core.manager.SkinManager;

import java.util.List;

/**
 * Dialog and toast helpers of the older screens.
 */
public class DialogUtils {

    /** Shows a toast of the given string resource. */
    public static void showToast(Context context, int resId, int duration) {
        ProjectUtil.showToast(context, resId, duration);
    }

    /** True when the top activity of this app's current task is of the given class. */
    @SuppressWarnings("deprecation")
    public static boolean isActivityOnTop(Context context, Class<?> activityClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && activityClass.getName().equals(top.getClassName());
    }

    /** Colours a shown alert dialog's buttons with the current theme colour. */
    public static void applyStyle(Context context, Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return;
        }
        int color = SkinManager.getInstance().getCurrentThemeColor(context);
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    /** Widens a shown dialog to most of the screen's width and styles its buttons. */
    public static void adjustDialog(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = context.getResources().getDisplayMetrics().widthPixels * 9 / 10;
            window.setAttributes(params);
        }
        applyStyle(context, dialog);
    }

    /** Same as {@link #adjustDialog(Context, Dialog)}, for a dialog that is about to show. */
    public static void setupDialog(Context context, Dialog dialog) {
        adjustDialog(context, dialog);
    }
}
