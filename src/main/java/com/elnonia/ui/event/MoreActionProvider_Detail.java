package com.elnonia.ui.event;

import android.content.Context;
import android.view.SubMenu;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.ui.uipublic.SubMenuActionProvider;

/**
 * "More" submenu of the event details screen. A one-off event gets a single delete item; a
 * repeating one gets a nested delete menu: this event, this and the following ones, or all of
 * them. Clicks are forwarded to the EventDetailsActivity given through setActivity.
 */
public class MoreActionProvider_Detail extends SubMenuActionProvider<EventDetailsActivity> {

    public MoreActionProvider_Detail(Context context) {
        super(context);
    }

    @Override
    protected void addItems(SubMenu subMenu) {
        // The repeat type is known only once the event has loaded, hence rebuilt on every open.
        AnalyticsAgent.onLogEvent(EventNames.event_more);
        if (mActivity != null && mActivity.repeatType != 0) {
            // The nested menu's own item gets no listener: it only opens its items.
            SubMenu delete = subMenu.addSubMenu(0, R.id.actionbar_delete, 0, R.string.delete);
            add(delete, R.id.actionbar_delete_event1, 0, R.string.delete_event_this);
            add(delete, R.id.actionbar_delete_event2, 1, R.string.delete_event_following);
            add(delete, R.id.actionbar_delete_event3, 2, R.string.delete_event_all);
        } else {
            add(subMenu, R.id.actionbar_delete, 0, R.string.delete);
        }
    }

    @Override
    protected void onClick(EventDetailsActivity activity, int itemId) {
        activity.onClickSubMenu(itemId);
    }
}
