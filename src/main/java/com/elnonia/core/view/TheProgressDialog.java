package com.elnonia.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.elnonia.R;

/**
 * Modal spinner shown while a request runs. Callers show and dismiss it around the work; Back
 * closes it, a touch outside does not.
 */
public class TheProgressDialog extends Dialog {
    private final Activity mActivity;

    public TheProgressDialog(Activity activity) {
        super(activity, R.style.theDialog);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress);
        // Only the spinner shows over the dimmed screen, without a dialog box around it.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing once the owning screen is finishing, since its window can no longer show a
     * dialog.
     */
    @Override
    public void show() {
        if (mActivity.isFinishing()) {
            return;
        }
        super.show();
    }
}
