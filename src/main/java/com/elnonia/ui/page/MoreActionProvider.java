/*
 * Supplies the page screen's overflow submenu, which holds a single delete item, and forwards
 * clicks on it to PageDetailsActivity.handleMenuItem.
 */
package com.elnonia.ui.page;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;

public class MoreActionProvider extends ActionProvider implements
		MenuItem.OnMenuItemClickListener {
	private PageDetailsActivity activity;

	public MoreActionProvider(Context context) {
		super(context);
	}

	@Override
	public boolean hasSubMenu() {
		// Returning true makes the menu call onPrepareSubMenu each time the submenu opens.
		return true;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The activity must be set through setActivity before any click, since it is used without
		// a null check.
		activity.handleMenuItem(item.getItemId());
		return false;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		super.onPrepareSubMenu(subMenu);
		// The submenu is cleared first, so reopening it rebuilds one delete item instead of adding
		// another.
		subMenu.clear();
		FlurryAgent.logEvent(AnalyticsEvents.PAGE_MORE_MENU);

		subMenu.add(0, R.id.delete_page, 0, R.string.delete_page)
				.setOnMenuItemClickListener(this);
	}

	public final void setActivity(PageDetailsActivity activity2) {
		activity = activity2;
	}
}
