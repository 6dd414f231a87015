/*
 * Builds the overflow submenu of a menu item. Each time it opens, it logs an analytics event and
 * rebuilds three entries (the user's display name with avatar, settings, feedback), and every
 * click is passed to MainActivity.onClickSubMenu by item id. setActivity must be called before the
 * menu opens, because mActivity is used without a null check.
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
import com.elnonia.core.base.HbSessionContext;

public class MoreActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private MainActivity mActivity;

    public MoreActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // Returns no custom view; hasSubMenu returning true makes the framework show the submenu
        // instead.
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
        AnalyticsAgent.onLogEvent(EventNames.main_more);
        // Clears first so opening the menu again does not stack duplicate entries.
        subMenu.clear();
        MenuItem item = subMenu.add(Menu.NONE, R.id.actionbar_me, Menu.NONE, HbSessionContext.getInstance().getUserMe()
                .getDisplayName()).setOnMenuItemClickListener(this);
        // Falls back to the default avatar until the activity has a bitmap loaded.
        if (mActivity.bitmap_avatar == null) {
            item.setIcon(R.drawable.avatar_default);
        } else {
            item.setIcon(mActivity.bitmap_avatar);
        }
        subMenu.add(Menu.NONE, R.id.actionbar_settings, Menu.NONE, R.string.setting)
                .setIcon(R.drawable.actionbar_setting)
                .setOnMenuItemClickListener(this);
        subMenu.add(Menu.NONE, R.id.actionbar_feedback, Menu.NONE, R.string.feedback)
                .setIcon(R.drawable.actionbar_feedback)
                .setOnMenuItemClickListener(this);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        mActivity.onClickSubMenu(item.getItemId());
        // Returns false after delegating, so the click is not reported as consumed here.
        return false;
    }

    public void setActivity(MainActivity mActivity) {
        this.mActivity = mActivity;
    }
}
