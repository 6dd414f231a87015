package com.elnonia.ui.event;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;

/**
 * "More" submenu of the calendar: switch between the day and the month view. Clicks are
 * forwarded to the EventsActivity given through setActivity.
 */
public class MoreActionProvider_Events extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private EventsActivity mActivity;

    public MoreActionProvider_Events(Context context) {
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
        subMenu.add(0, R.id.actionbar_event_day, 0, R.string.tab_day).setOnMenuItemClickListener(this);
        subMenu.add(0, R.id.actionbar_event_month, 1, R.string.tab_month).setOnMenuItemClickListener(this);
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

    public void setActivity(EventsActivity activity) {
        mActivity = activity;
    }
}
