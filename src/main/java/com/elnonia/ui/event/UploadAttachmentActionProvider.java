package com.elnonia.ui.event;

import android.content.Context;
import android.view.SubMenu;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.ui.uipublic.SubMenuActionProvider;

/**
 * Upload submenu of the event details screen (picture, new picture). Clicks are forwarded to the
 * EventDetailsActivity given through setActivity.
 */
public class UploadAttachmentActionProvider extends SubMenuActionProvider<EventDetailsActivity> {

    public UploadAttachmentActionProvider(Context context) {
        super(context);
    }

    @Override
    protected void addItems(SubMenu subMenu) {
        AnalyticsAgent.onLogEvent(EventNames.event_add_attachment);
        add(subMenu, R.id.actionbar_add_picture, 0, R.string.picture);
        add(subMenu, R.id.actionbar_add_newpicture, 1, R.string.newpicture);
    }

    @Override
    protected void onClick(EventDetailsActivity activity, int itemId) {
        activity.onClickSubMenu(itemId);
    }
}
