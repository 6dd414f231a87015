package com.elnonia.core.view;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * An older screens' name for {@link LoadingView}.
 */
public class ToolbarView extends LoadingView {

    public ToolbarView(Activity activity, RelativeLayout.LayoutParams params) {
        super(activity, params);
    }
}
