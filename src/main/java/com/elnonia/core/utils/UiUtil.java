package com.elnonia.core.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.HbApplication;

/**
 * Small view helpers: unit conversion, the soft keyboard, measuring and simple animations.
 */
public class UiUtil {

    /**
     * Height of a list section header (layout listview_item_classify), measured once.
     */
    private static int sClassifyItemHeight = -1;

    /**
     * Converts dp to pixels with the density of the context, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        if (target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * Opens the keyboard for whatever view has the focus.
     */
    public static void showSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Focuses the edit text inside a dialog and opens the keyboard for it once the dialog window
     * has the focus.
     */
    public static void showDialogSoftInput(final Activity activity, final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Counts the number shown in textView from "from" up (or down) to "to" over duration ms.
     */
    public static void showRuningNumber(final TextView textView, int from, int to, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /**
     * Shrinks the view's height from fullHeight to 0 over 200 ms.
     */
    public static void collapse(View view, int fullHeight) {
        animateHeight(view, fullHeight, 0);
    }

    /**
     * Grows the view's height from 0 to fullHeight over 200 ms.
     */
    public static void expand(View view, int fullHeight) {
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, fullHeight);
    }

    /**
     * Width and height the view wants with no limit from its parent.
     */
    public static int[] getViewMeasuredWidthAndHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Height in pixels of a list section header, used as the offset when a list scrolls an item
     * to the top below its header.
     */
    public static int getClassifyItemHeight() {
        if (sClassifyItemHeight < 0) {
            Context context = HbApplication.getContext();
            View header = LayoutInflater.from(context).inflate(R.layout.listview_item_classify, null, false);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            sClassifyItemHeight = getViewMeasuredWidthAndHeight(header)[1];
        }
        return sClassifyItemHeight;
    }

    private static void animateHeight(final View view, final int fromHeight, final int toHeight) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
