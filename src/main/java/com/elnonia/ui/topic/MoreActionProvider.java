/*
 * Supplies the topic screen's overflow submenu with Delete and Share items, and passes clicks on
 * them to the TopicDetailsActivity given through setActivity.
 */
package com.elnonia.ui.topic;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;

public class MoreActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener
{

    private TopicDetailsActivity mActivity;

    public MoreActionProvider(Context context)
    {
        super(context);
    }

    @Override
    public View onCreateActionView()
    {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu)
    {
        super.onPrepareSubMenu(subMenu);
        // Cleared first because this runs each time the submenu opens, and the items would
        // otherwise repeat. Each opening also logs the post_more analytics event.
        subMenu.clear();
        MenuItem deleteTopic = subMenu.add(0, R.id.actionbar_delete, 0, R.string.delete);
        deleteTopic.setOnMenuItemClickListener(this);

        MenuItem shareTopic = subMenu.add(0, R.id.actionbar_share, 1, R.string.share);
        shareTopic.setOnMenuItemClickListener(this);

        AnalyticsAgent.onLogEvent(EventNames.post_more);
    }

    @Override
    public boolean hasSubMenu()
    {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // setActivity must have been called before any click. Returning false leaves the click
        // unconsumed, so normal menu dispatch continues.
        mActivity.onClickSubMenu(item.getItemId());
        return false;
    }

    public void setActivity(TopicDetailsActivity activity)
    {
        mActivity = activity;
    }
}
