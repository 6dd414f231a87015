/*
 * Supplies the action bar's add submenu. Each time the submenu is prepared it logs an analytics
 * event and rebuilds four items that all report clicks back to this provider, which hands the item
 * id to MainActivity. setActivity must be called before any item is clicked, because
 * onMenuItemClick uses mActivity directly.
 */
package com.elnonia.ui.main;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;

public class AddActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
    private MainActivity mActivity;

    /**
     * Creates a new instance. ActionProvider classes should always implement a
     * constructor that takes a single Context parameter for inflating from menu XML.
     *
     * @param context Context for accessing resources.
     */
    public AddActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // With no custom view, the menu item shows the submenu built in onPrepareSubMenu.
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Logged on each preparation, so once per opening of the submenu.
        AnalyticsAgent.onLogEvent(EventNames.main_add);

        // Clearing first keeps repeated openings from adding the same four items again.
        subMenu.clear();
        subMenu.add(Menu.NONE, R.id.actionbar_add_task, Menu.NONE, R.string.add_task)
                .setIcon(R.drawable.actionbar_add_task).setOnMenuItemClickListener(this);
        subMenu.add(Menu.NONE, R.id.actionbar_add_event, Menu.NONE, R.string.newevent)
                .setIcon(R.drawable.actionbar_add_event).setOnMenuItemClickListener(this);
        subMenu.add(Menu.NONE, R.id.actionbar_add_newpicture, Menu.NONE, R.string.newpicture)
                .setIcon(R.drawable.actionbar_add_camera).setOnMenuItemClickListener(this);
        subMenu.add(Menu.NONE, R.id.actionbar_add_project, Menu.NONE, R.string.newproject)
                .setIcon(R.drawable.actionbar_add_project).setOnMenuItemClickListener(this);

        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean hasSubMenu() {
        // Returning true makes the framework call onPrepareSubMenu before showing the submenu.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        mActivity.onClickSubMenu(item.getItemId());
        // Returning true marks the click as handled, so it is not passed on to other handlers.
        return true;
    }

    public void setActivity(MainActivity activity) {
        mActivity = activity;
    }
}
