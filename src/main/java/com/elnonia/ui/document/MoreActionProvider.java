package com.elnonia.ui.document;

import android.content.Context;
import android.view.SubMenu;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.ui.uipublic.SubMenuActionProvider;

/**
 * "More" submenu of the document details screen with Delete and Share. Clicks are forwarded to
 * the DocumentDetailsActivity given through setActivity.
 */
public class MoreActionProvider extends SubMenuActionProvider<DocumentDetailsActivity> {

    public MoreActionProvider(Context context) {
        super(context);
    }

    @Override
    protected void addItems(SubMenu subMenu) {
        AnalyticsAgent.onLogEvent(EventNames.page_more);
        add(subMenu, R.id.actionbar_delete, 0, R.string.delete);
        add(subMenu, R.id.actionbar_share, 1, R.string.share);
    }

    @Override
    protected void onClick(DocumentDetailsActivity activity, int itemId) {
        activity.onClickSubMenu(itemId);
    }
}
