/*
 * Action provider that rebuilds a submenu of the host activity's teams each time the menu is
 * prepared. Choosing an entry passes that team's id to MyProfileActivity.onClickSubMenu.
 * setActivity must be called before the submenu opens, because onPrepareSubMenu reads mActivity
 * without a null check.
 */
package com.elnonia.ui.profile;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.solrevia.core.team.Team;

public class TeamsProvider extends ActionProvider {
    private MyProfileActivity mActivity;

    public TeamsProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The submenu is cleared first, so it matches the current mTeams and entries do not pile
        // up each time it opens.
        subMenu.clear();

        if (mActivity.mTeams != null) {
            for (final Team t : mActivity.mTeams) {
                subMenu.add(t.getName()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        mActivity.onClickSubMenu(t.getTeamId());
                        // Returning false marks the click as not consumed, so the menu continues
                        // its default handling.
                        return false;
                    }
                });
            }
        }

        super.onPrepareSubMenu(subMenu);
    }

    public void setActivity(MyProfileActivity activity) {
        mActivity = activity;
    }
}
