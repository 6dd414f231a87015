/*
 * Backs the post details screen's upload menu item with a submenu that has two entries, one for
 * uploading from the phone and one from a computer. Each time the submenu opens, it is cleared, an
 * analytics event is logged, and both entries are added again. Clicks go to the
 * PostDetailsActivity set through setActivity, whose handleMenuAction picks the upload target by
 * item id.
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

public class UploadAttachmentActionProvider extends ActionProvider implements
        OnMenuItemClickListener {

    private PostDetailsActivity activity;
    
    public final void setActivity(PostDetailsActivity activity) {
    	this.activity = activity;
    }
	
    public UploadAttachmentActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // Returning null means no custom view is used, so the item opens its submenu.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    public boolean onMenuItemClick(MenuItem item) {
    	activity.handleMenuAction(item.getItemId());
        // Returning false leaves the click unconsumed; the activity's onOptionsItemSelected acts
        // only on the home id.
        return false;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
        // Cleared because onPrepareSubMenu runs on every open; otherwise the two entries would
        // pile up.
        subMenu.clear();
        FlurryAgent.logEvent(AnalyticsEvents.UPLOAD_ATTACHMENT);
        subMenu.add(0,R.id.post_attachment_upload_from_phone,0,R.string.upload_from_phone).setOnMenuItemClickListener(this);
        subMenu.add(0,R.id.post_attachment_upload_from_computer,0,R.string.upload_from_computer).setOnMenuItemClickListener(this);
    }
    
}
