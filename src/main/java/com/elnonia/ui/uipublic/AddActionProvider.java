/*
 * Gives the attachment screen's add button a submenu with two entries, pick a picture or take a
 * new one, and passes the id of the chosen entry to the AttachmentActivity set through
 * setActivity.
 */
package com.elnonia.ui.uipublic;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.elnonia.R;

public class AddActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    private AttachmentActivity mActivity;

    public AddActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // No custom view; since hasSubMenu returns true, the item opens the submenu built in
        // onPrepareSubMenu.
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first so that preparing the submenu again does not add the two entries twice.
        subMenu.clear();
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
        // setActivity must be called before any entry is tapped, or mActivity is null here.
        mActivity.onClickSubMenu(item.getItemId());
        return false;
    }

    public void setActivity(AttachmentActivity activity) {
        this.mActivity = activity;
    }
}
