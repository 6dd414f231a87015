/*
 * ListActivity with the same SlidingHelper forwarding as the other sliding activities. Its default
 * content is a ListView built in code.
 */
package com.elnonia.lib.slidingmenu;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SlidingListActivity extends ListActivity {

    private SlidingHelper slidingHelper;

    public SlidingListActivity() {}

    /**
     * A lookup that misses in the activity falls back to the helper.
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
        // ListActivity finds its list by android.R.id.list, so the code-built ListView takes that
        // id. Setting it through the overridden setContentView also passes it to the helper, which
        // is why the helper is created first.
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        setContentView(listView);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = slidingHelper.onKeyUp(keyCode);
        // Returns true when the helper consumed the key.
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
