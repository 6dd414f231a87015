/*
 * Activity that hands its lifecycle events, key-up events, view lookups and content views to a
 * SlidingHelper created in onCreate. Every method here that uses the helper therefore needs
 * onCreate to have run first.
 */
package com.elnonia.lib.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingActivity extends Activity {

    private SlidingHelper slidingHelper;

    public SlidingActivity() {}

    /**
     * Looks in the activity's own views first and asks the helper only when that lookup returns
     * null.
     */
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if(v != null) return v;
        return slidingHelper.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingHelper = new SlidingHelper(this);
        slidingHelper.onCreate();
    }

    /**
     * The helper sees the key first; the activity's default handling runs only if the helper
     * returns false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = slidingHelper.onKeyUp(keyCode);
        if(!handled) return super.onKeyUp(keyCode, event);
        return handled;
    }

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slidingHelper.onPostCreate(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        slidingHelper.onSaveInstanceState(outState);
    }

    public void setContentView(int id) {
        setContentView(getLayoutInflater().inflate(id, null));
    }

    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(-1, -1));
    }

    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        slidingHelper.setContentView(v);
    }
}
