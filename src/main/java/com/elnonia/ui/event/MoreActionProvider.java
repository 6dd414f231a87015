/*
 * Supplies a "more" menu action for the event details screen, and its submenu is rebuilt each time
 * it is prepared. The attached activity's detailType decides the layout: a nonzero value nests
 * follow, mute and delete entries under one settings submenu, and zero adds a single flat entry.
 * Every added item sends its click back to the activity as an item id through handleMoreAction.
 */
package com.elnonia.ui.event;

import android.content.Context;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;

public class MoreActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener{

	/**
	 * Must be set through setEventDetailsActivity before the submenu is prepared or clicked, since
	 * both methods read it directly.
	 */
	private EventDetailsActivity eventDetailsActivity;
	
	public MoreActionProvider(Context context) {
		super(context);
		
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	public final void setEventDetailsActivity(EventDetailsActivity eventDetailsActivity) {
		this.eventDetailsActivity = eventDetailsActivity;
	}
	
	@Override
	public boolean hasSubMenu() {
		return true;
	}
	
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		super.onPrepareSubMenu(subMenu);
		// Clearing first stops items from piling up, because this runs each time the submenu is
		// shown.
		subMenu.clear();
		
		FlurryAgent.logEvent(AnalyticsEvents.EVENT_DETAILS_MORE);
		
		if(eventDetailsActivity.detailType!=0){
			SubMenu submenu_setting = subMenu.addSubMenu(0, 2131100027, 0, R.string.activity_details_more);
			submenu_setting.add(0, 2131100032, 0, R.string.more_setting_follow).setOnMenuItemClickListener(this);
			submenu_setting.add(0, 2131100033, 0, R.string.more_setting_mute).setOnMenuItemClickListener(this);
			submenu_setting.add(0, 2131100034, 0, R.string.more_setting_delete).setOnMenuItemClickListener(this);
		}else{
			subMenu.add(0, 2131100027, 0, R.string.activity_details_more).setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		eventDetailsActivity.handleMoreAction(item.getItemId());
		// Returning false leaves the click unconsumed, so the menu's other handlers may still
		// receive it.
		return false;
	}
	
}
