package com.elnonia.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base for the small screens shown as dialogs (pickers, role and visibility choices, ...). The
 * dialog look comes from the theme given in the manifest (any dialog theme; no support-library
 * feature is used). Subclasses handle their clicks in onClick.
 */
public abstract class BaseDialogActivity extends Activity implements View.OnClickListener {

    /**
     * This screen, for use inside listeners and callbacks.
     */
    public BaseDialogActivity mActivity;
    /** The older screens' name for mActivity (group F). */
    public BaseDialogActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        context = this;
    }

    @Override
    public abstract void onClick(View v);
}
