package com.elnonia.ui.event;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;

/**
 * "More" submenu of the event details screen. A one-off event gets a single delete item; a
 * repeating one gets a nested delete menu: this event, this and the following ones, or all of
 * them. Clicks are forwarded to the EventDetailsActivity given through setActivity.
 */
public class MoreActionProvider_Detail extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private EventDetailsActivity mActivity;

    public MoreActionProvider_Detail(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Rebuilt on every open, since the repeat type is known only once the event has loaded.
        subMenu.clear();
        AnalyticsAgent.onLogEvent(EventNames.event_more);
        if (mActivity != null && mActivity.repeatType != 0) {
            SubMenu delete = subMenu.addSubMenu(0, R.id.actionbar_delete, 0, R.string.delete);
            delete.add(0, R.id.actionbar_delete_event1, 0, R.string.delete_event_this)
                    .setOnMenuItemClickListener(this);
            delete.add(0, R.id.actionbar_delete_event2, 1, R.string.delete_event_following)
                    .setOnMenuItemClickListener(this);
            delete.add(0, R.id.actionbar_delete_event3, 2, R.string.delete_event_all)
                    .setOnMenuItemClickListener(this);
        } else {
            subMenu.add(0, R.id.actionbar_delete, 0, R.string.delete).setOnMenuItemClickListener(this);
        }
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The nested delete menu itself only opens its items.
        if (mActivity != null && !item.hasSubMenu()) {
            mActivity.onClickSubMenu(item.getItemId());
        }
        return false;
    }

    public void setActivity(EventDetailsActivity activity) {
        mActivity = activity;
    }
}
