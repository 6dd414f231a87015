package com.elnonia.core.base;

import android.content.Context;

/**
 * Base for the app-wide context holders such as HbSessionContext. init hands over the context
 * they read their stored state from.
 */
public class HbContextBase {
    protected Context _context;

    public void init(Context context) {
        _context = context;
    }
}
