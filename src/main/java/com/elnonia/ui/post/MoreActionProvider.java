/*
 * Backs the post details screen's "more actions" menu item with a submenu. Each time the submenu
 * opens, it is rebuilt with a single delete entry and an analytics event is logged. Clicks are
 * forwarded to the PostDetailsActivity given through setActivity, so that call must come before
 * any click, as onCreateOptionsMenu does.
 */
package com.elnonia.ui.post;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.SubMenu;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;

public class MoreActionProvider extends ActionProvider implements
        OnMenuItemClickListener {

    private PostDetailsActivity activity;
    
    public final void setActivity(PostDetailsActivity activity) {
    	this.activity = activity;
    }
    
    public MoreActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // Returning null means no custom view is used, so the item opens the submenu declared by
        // hasSubMenu.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    public boolean onMenuItemClick(MenuItem item) {
    	activity.handleMenuAction(item.getItemId());
        // Returning false leaves the click unconsumed; the activity's onOptionsItemSelected
        // handles only the home id, so nothing else acts on it.
        return false;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
        // onPrepareSubMenu runs on every open, so without the clear the delete entry would be
        // added again each time.
        subMenu.clear();
        subMenu.add(0,R.id.post_details_delete_post,0,R.string.delete_post).setOnMenuItemClickListener(this);
        FlurryAgent.logEvent(AnalyticsEvents.POST_MORE_ACTIONS);
    }

}
