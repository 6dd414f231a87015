package com.elnonia.ui.document;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;

/**
 * "More" submenu of the document details screen with Delete and Share. Clicks are forwarded to
 * the DocumentDetailsActivity given through setActivity.
 */
public class MoreActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private DocumentDetailsActivity mActivity;

    public MoreActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Runs on every open, so the old entries are cleared first.
        subMenu.clear();
        AnalyticsAgent.onLogEvent(EventNames.page_more);
        subMenu.add(0, R.id.actionbar_delete, 0, R.string.delete).setOnMenuItemClickListener(this);
        subMenu.add(0, R.id.actionbar_share, 1, R.string.share).setOnMenuItemClickListener(this);
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mActivity != null) {
            mActivity.onClickSubMenu(item.getItemId());
        }
        return false;
    }

    public void setActivity(DocumentDetailsActivity activity) {
        mActivity = activity;
    }
}
