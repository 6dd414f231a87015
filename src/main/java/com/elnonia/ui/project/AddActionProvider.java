/*
 * Supplies an action-bar item whose submenu of "add" entries is filled only when the host
 * activity's mApplicationType is 3. Each chosen entry is forwarded by its id to the activity's
 * onClickSubMenu. setActivity must be called before the submenu is prepared or clicked, because
 * both read the stored activity.
 */
package com.elnonia.ui.project;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;

public class AddActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener{

    public AddActionProvider(Context context) {
        super(context);
    }

    private ProjectApplicationActivity mActivity;

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Clearing first stops entries from piling up each time the submenu is reopened.
        subMenu.clear();
        if (mActivity.mApplicationType == 3) {
            AnalyticsAgent.onLogEvent(EventNames.project_add_file);
            subMenu.add(0, R.id.actionbar_add_folder, 0, R.string.newfolder).setOnMenuItemClickListener(this);
            subMenu.add(0, R.id.actionbar_add_picture, 0, R.string.picture).setOnMenuItemClickListener(this);
            subMenu.add(0, R.id.actionbar_add_newpicture, 0, R.string.newpicture).setOnMenuItemClickListener(this);
        }
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean hasSubMenu() {
        // Always true, so the framework calls onPrepareSubMenu when the item is tapped.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        mActivity.onClickSubMenu(item.getItemId());
        // Returning false leaves the click unconsumed, so normal menu handling still runs after
        // the activity has been told.
        return false;
    }

    public void setActivity(ProjectApplicationActivity activity) {
        mActivity = activity;
    }
}
