/*
 * Builds the sliding menu: three fixed rows, a blank separator, then one row per team. It also
 * shows the user's avatar, name and @username header. The host must be both a MainActivity and a
 * MenuCallback. A row click maps to a view code for MainActivity.showContent, closes the menu
 * through the callback, and moves the adapter's highlight. itemCount marks where team rows begin;
 * TeamFragment subtracts it from a menu position to index activity.teams.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;
import com.elnonia.core.base.AppSession;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.AvatarLoader;
import com.elnonia.core.utils.NetworkUtils;
import com.elnonia.data.entity.Team;
import com.elnonia.data.entity.UserInfo;

import java.util.ArrayList;

public class SlidingMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Position highlighted at creation: the third fixed row, "my project".
	 */
	private final int menuType = 2;

	/**
	 * Count of fixed rows including the separator (4), so team i sits at position 4 + i.
	 */
	public int itemCount;

	public MainActivity activity;

	private ImageView avatar;

	private TextView nameView;

	private TextView accountView;

	private ListView menuList;

	private MenuAdapter menuAdapter;

	private RelativeLayout profileLayout;

	/**
	 * The same list object is handed to MenuAdapter, so changes appear after notifyDataSetChanged.
	 */
	private ArrayList menuItems;

	private MenuCallback callback;

	public void onAttach(Activity activity2) {
		super.onAttach(activity2);
		activity = (MainActivity) activity2;

		// A second cast of the same host; it fails if MainActivity does not implement
		// MenuCallback.
		callback = (MenuCallback) activity2;
	}

	public SlidingMenuFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_slidingmenu, null, false);
		avatar = (ImageView) view.findViewById(R.id.image_hand);
		nameView = (TextView) view.findViewById(R.id.text_user_name);
		accountView = (TextView) view.findViewById(R.id.text_user_account);
		menuList = (ListView) view.findViewById(R.id.list_teams);

		profileLayout = (RelativeLayout) view.findViewById(R.id.layout_information);

		UserInfo user = AppSession.getInstance().user;
		nameView.setText(user.name);
		accountView.setText("@" + AppSession.getInstance().user.username);

		profileLayout.setOnClickListener(this);

		menuItems = new ArrayList();
		addMenuItems();

		menuAdapter = new MenuAdapter(activity, menuItems);
		menuAdapter.setSelectedPosition(menuType);
		// With four fixed rows this is 3, the blank row.
		menuAdapter.setSeparatorPosition(itemCount - 1);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);
		return view;
	}

	/**
	 * Also loads the header avatar each time. It appends four rows and sets itemCount to the list
	 * size, which is 4 when called on an empty list.
	 */
	private void addMenuItems() {
		int size = (int) getResources().getDimension(R.dimen.avatar_sliding_menu);
		AvatarLoader.loadAvatar(activity, avatar, AppSession.getInstance().user.name,
				AppSession.getInstance().user.avatar, size);

		String item = getStringIfAdded(R.string.label_all_task);
		menuItems.add(item);

		item = getStringIfAdded(R.string.label_today_tasks);
		menuItems.add(item);

		item = getStringIfAdded(R.string.label_my_project);
		menuItems.add(item);

		// blank separator row before the team entries
		item = "";
		menuItems.add(item);
		itemCount = menuItems.size();
	}

	/**
	 * Fixed rows are re-added before the teams so their positions stay in step with the team
	 * order. For example, two teams land at positions 4 and 5. Elements must be Team, or the cast
	 * throws.
	 */
	public final void setItems(ArrayList items) {
		menuItems.clear();
		addMenuItems();
		for (Team teamObject : (ArrayList<Team>) items) {
			String item = teamObject.name;
			menuItems.add(item);
		}
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// view code passed to MainActivity; team rows pass their own position
		int viewType;
		// Offline, a click on rows 0 or 1 or on any row from 3 on does nothing. Row 2 still
		// proceeds and shows the host's action view.
		switch (position) {
		case 0:
			if (NetworkUtils.isConnected()) {
				FlurryAgent.logEvent(AnalyticsEvents.ALL_TASKS);
				viewType = 1001;
			} else {
				return;
			}
			break;
		case 1:
			if (NetworkUtils.isConnected()) {
				viewType = 1003;
			} else {
				return;
			}
			break;
		case 2:
			if (!NetworkUtils.isConnected()) {
				activity.actionView.setVisibility(View.VISIBLE);
			}
			FlurryAgent.logEvent(AnalyticsEvents.MY_PROJECTS);
			viewType = 1005;
			break;
		default:
			if (!NetworkUtils.isConnected()) {
				return;
			}
			FlurryAgent.logEvent(AnalyticsEvents.TEAM);
			viewType = position;
		}
		// Clicks that return early leave the highlight unchanged.
		activity.showContent(viewType);
		callback.closeMenu();
		menuAdapter.setSelectedPosition(position);
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the highlight without changing the shown content or closing the menu.
	 */
	public final void selectItem(int position) {
		menuAdapter.setSelectedPosition(position);
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_information:
			// The profile header is not a list row, so the highlight is cleared with -1.
			int position = 1004;
			activity.showContent(position);
			callback.closeMenu();
			menuAdapter.setSelectedPosition(-1);
			menuAdapter.notifyDataSetChanged();

			FlurryAgent.logEvent(AnalyticsEvents.PROFILE);
			break;
		}
	}
}
