/*
 * Provides an action-bar item that opens a submenu with three entries: a new folder, a picture and
 * a new picture. The submenu is rebuilt each time it is prepared. A click on any entry passes its
 * item id to the FolderActivity given through setActivity, and clicks do nothing until that has
 * been set.
 */
package com.elnonia.ui.file;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;

public class AddActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    public static final int TYPE_FILES = 1;
    public static final int TYPE_FOLDER = 2;

    private FolderActivity mFolderActivity;

    public AddActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // onPrepareSubMenu runs each time the submenu is about to show, so clearing first stops
        // the three entries from being added again on every opening; the analytics event is also
        // logged once per opening.
        subMenu.clear();
        AnalyticsAgent.onLogEvent(EventNames.folder_add);
        subMenu.add(0, R.id.actionbar_add_folder, 0, R.string.newfolder).setOnMenuItemClickListener(this);
        subMenu.add(0, R.id.actionbar_add_picture, 0, R.string.picture).setOnMenuItemClickListener(this);
        subMenu.add(0, R.id.actionbar_add_newpicture, 0, R.string.newpicture).setOnMenuItemClickListener(this);
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mFolderActivity != null)
            mFolderActivity.onClickSubMenu(item.getItemId());
        // Returning false leaves the click unconsumed, so the menu's normal handling still runs
        // after the activity has been told.
        return false;
    }

    /**
     * The activity must be a FolderActivity or this cast throws ClassCastException.
     */
    public void setActivity(int type, Activity activity) {
        mFolderActivity = (FolderActivity) activity;
    }
}
