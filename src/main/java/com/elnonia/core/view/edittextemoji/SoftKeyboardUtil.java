package com.elnonia.core.view.edittextemoji;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.elnonia.core.base.HbSessionContext;

/**
 * Keeps forms usable while the soft keyboard is open and remembers how tall the keyboard is, so
 * panels that replace it (such as an emoji panel) can take the same height.
 */
public class SoftKeyboardUtil {

    /**
     * A covered area smaller than this share of the screen is taken for system bars, not the
     * keyboard.
     */
    private static final float MIN_KEYBOARD_SHARE = 0.15f;

    /**
     * Makes the window shrink above the keyboard instead of being covered by it, and saves the
     * keyboard height (HbSessionContext.saveSoftKeyHeight) each time the keyboard opens.
     */
    public static void setupKeyboardLayoutWhenEdit(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mLastHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                if (screenHeight > 0 && keyboardHeight > screenHeight * MIN_KEYBOARD_SHARE
                        && keyboardHeight != mLastHeight) {
                    mLastHeight = keyboardHeight;
                    HbSessionContext.getInstance().saveSoftKeyHeight(keyboardHeight);
                }
            }
        });
    }
}
