package com.elnonia.core.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The older screens' small spinner placed in the screen's RelativeLayout root (as
 * {@link TheProgressBar}), hidden until {@link #show()}.
 */
public class LoadingView {
    private final ProgressBar mProgress;

    public LoadingView(Activity activity, RelativeLayout.LayoutParams params) {
        mProgress = new ProgressBar(activity);
        mProgress.setVisibility(View.INVISIBLE);
        View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        if (content instanceof RelativeLayout) {
            ((RelativeLayout) content).addView(mProgress, params);
        }
    }

    public void show() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        mProgress.setVisibility(View.INVISIBLE);
    }
}
