/*
 * Plain Activity that routes lifecycle callbacks, key-up events, view lookups and content views
 * through a SlidingHelper. The helper is built in onCreate, after the framework's own onCreate.
 */
package com.elnonia.lib.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingFragmentActivity extends Activity {

    private SlidingHelper slidingHelper;

    public SlidingFragmentActivity() {}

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
        // Inflated with no parent, so the layout's root takes the match-parent params added by the
        // next overload.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    public void setContentView(View v) {
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT for width and height. Every overload ends in
        // the three-argument form, so the helper gets each content view.
        setContentView(v, new ViewGroup.LayoutParams(-1, -1));
    }

    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        slidingHelper.setContentView(v);
    }

}
