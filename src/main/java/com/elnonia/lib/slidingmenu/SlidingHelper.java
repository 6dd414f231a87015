package com.elnonia.lib.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * What the sliding activities hand their content and lifecycle to: it keeps the content view
 * that the activity set, looks views up in it, and keeps whether the menu behind the content is
 * open across a recreation; Back closes an open menu before the activity sees the key.
 */
public class SlidingHelper {

    private static final String KEY_MENU_OPEN = "SlidingHelper.menuOpen";

    private View mContent;
    private boolean mMenuOpen;

    public SlidingHelper(Activity activity) {
    }

    /** Called from the activity's onCreate: the menu starts closed. */
    public void onCreate() {
        mMenuOpen = false;
    }

    /** Called once the activity has created its views: restores the menu state saved last time. */
    public void onPostCreate(Bundle savedInstanceState) {
        mMenuOpen = savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_OPEN, false);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_OPEN, mMenuOpen);
    }

    public void setContentView(View content) {
        mContent = content;
    }

    public View findViewById(int id) {
        return mContent == null ? null : mContent.findViewById(id);
    }

    /** Back closes an open menu and is consumed; any other key, or Back with the menu shut, is not. */
    public boolean onKeyUp(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mMenuOpen) {
            mMenuOpen = false;
            return true;
        }
        return false;
    }
}
