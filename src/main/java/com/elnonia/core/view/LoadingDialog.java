package com.elnonia.core.view;

import android.app.Activity;
import android.content.Context;

/**
 * The older screens' name for the modal spinner {@link TheProgressDialog}.
 */
public class LoadingDialog extends TheProgressDialog {

    public LoadingDialog(Context context) {
        super((Activity) context);
    }
}
