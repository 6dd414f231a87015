package com.elnonia.ui.event;

import android.content.Context;
import android.view.SubMenu;

import com.elnonia.R;
import com.elnonia.ui.uipublic.SubMenuActionProvider;

/**
 * "More" submenu of the calendar: switch between the day and the month view. Clicks are
 * forwarded to the EventsActivity given through setActivity.
 */
public class MoreActionProvider_Events extends SubMenuActionProvider<EventsActivity> {

    public MoreActionProvider_Events(Context context) {
        super(context);
    }

    @Override
    protected void addItems(SubMenu subMenu) {
        add(subMenu, R.id.actionbar_event_day, 0, R.string.tab_day);
        add(subMenu, R.id.actionbar_event_month, 1, R.string.tab_month);
    }

    @Override
    protected void onClick(EventsActivity activity, int itemId) {
        activity.onClickSubMenu(itemId);
    }
}
