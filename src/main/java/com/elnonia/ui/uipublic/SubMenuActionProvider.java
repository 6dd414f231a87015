package com.elnonia.ui.uipublic;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Shape shared by the submenu-only action providers of the detail and calendar screens (the
 * same shape as {@link AddActionProvider}): no action view, a submenu rebuilt on every open, and
 * each click forwarded by id to the activity given through setActivity.
 */
public abstract class SubMenuActionProvider<A> extends ActionProvider implements MenuItem.OnMenuItemClickListener {

    protected A mActivity;

    public SubMenuActionProvider(Context context) {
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
        addItems(subMenu);
        super.onPrepareSubMenu(subMenu);
    }

    /** Fills the cleared submenu, each entry through {@link #add}. */
    protected abstract void addItems(SubMenu subMenu);

    /** Hands a click on an entry to the activity. */
    protected abstract void onClick(A activity, int itemId);

    protected void add(Menu menu, int id, int order, int title) {
        menu.add(0, id, order, title).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mActivity != null) {
            onClick(mActivity, item.getItemId());
        }
        return false;
    }

    public void setActivity(A activity) {
        mActivity = activity;
    }
}
