/*
 * PreferenceActivity that forwards lifecycle callbacks, key-up events, view lookups and content
 * views to a SlidingHelper.
 */
package com.elnonia.lib.slidingmenu;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingPreferenceActivity extends PreferenceActivity {

    private SlidingHelper slidingHelper;

    public SlidingPreferenceActivity() {}

    public View findViewById(int id) {
        View v = super.findViewById(id);
        if(v != null) return v;
        return slidingHelper.findViewById(id);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The helper is built before super.onCreate because PreferenceActivity sets its content
        // view during onCreate. The overridden setContentView passes that view to slidingHelper,
        // which would otherwise still be null. helper.onCreate still runs after the framework's
        // onCreate.
        slidingHelper = new SlidingHelper(this);
        super.onCreate(savedInstanceState);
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
        // The helper writes its state after the framework, into the same Bundle that onPostCreate
        // later hands back on restore.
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
