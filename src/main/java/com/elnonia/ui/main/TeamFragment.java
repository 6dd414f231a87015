/*
 * Shows the projects of the team chosen in the sliding menu, under two tabs. The teams_joined
 * button shows a scroll view with two grids split by role. The team_all button shows a
 * pull-to-refresh list grouped under section headers. selectTeam turns the menu position into an
 * index into activity.teams, starts TeamLoadTask and resets every list to empty. refreshItems and
 * splitProjects rebuild the rows from projects and allProjects, so both must be set before
 * refreshItems runs. The static shouldRefresh flag forces one reload at the next onStart.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.data.entity.Project;
import com.elnonia.data.entity.ProjectItem;
import com.elnonia.data.entity.SectionHeader;
import com.elnonia.data.entity.Team;
import com.elnonia.lib.pulltorefresh.OnRefreshListener;
import com.elnonia.lib.pulltorefresh.PullToRefreshListView;
import com.elnonia.ui.project.ProjectInfoActivity;
import com.elnonia.ui.uipublic.ProjectAdapter;

import java.util.ArrayList;

public class TeamFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Shared by every instance; onStart reloads once when it is set and then clears it.
	 */
	public static boolean shouldRefresh = false;

	/**
	 * ProjectItem rows read by refreshItems; while null, tab clicks only show the loading dialog.
	 */
	public ArrayList projects;

	/**
	 * Mixed SectionHeader and ProjectItem rows backing displayAdapter.
	 */
	public ArrayList displayItems;

	/**
	 * Project list split by role into the two grids.
	 */
	ArrayList allProjects;

	public MainActivity activity;

	PullToRefreshListView refreshList;

	ProjectAdapter ownedAdapter;

	/**
	 * 1 means the grid tab and 2 the list tab; the empty image is shown only in mode 2.
	 */
	private int tabMode;

	private int selectedIndex;

	private ScrollView scrollView;

	private RelativeLayout emptyContainer;

	private GridView ownedGrid;

	private GridView joinedGrid;

	private ImageView emptyView;

	private Button tabOwned;

	private Button tabJoined;

	private ArrayList ownedList;

	private ProjectAdapter joinedAdapter;

	private ArrayList joinedList;

	private TeamAdapter displayAdapter;

	private ListView listView;

	public TeamFragment() {
	}

	public void onAttach(Activity activity2) {
		super.onAttach(activity2);
		activity = (MainActivity) activity2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_team, null, false);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

		emptyContainer = (RelativeLayout) view.findViewById(R.id.layout_user_empty);

		ownedGrid = (GridView) view.findViewById(R.id.grid_user_owned);
		joinedGrid = (GridView) view.findViewById(R.id.grid_user_join);

		// tabOwned is bound to the teams_joined button and starts selected, so the grid tab is the
		// default; tabJoined is the team_all button for the list.
		tabOwned = (Button) view.findViewById(R.id.teams_joined);
		tabOwned.setText(R.string.teams_joined);
		tabOwned.setSelected(true);
		tabJoined = (Button) view.findViewById(R.id.team_all);
		tabJoined.setText(R.string.label_all_member);
		tabJoined.setSelected(false);
		tabOwned.setOnClickListener(this);
		tabJoined.setOnClickListener(this);

		emptyView = (ImageView) view.findViewById(R.id.viewEmpty);

		displayItems = new ArrayList();
		refreshList = (PullToRefreshListView) view.findViewById(R.id.listPullRefresh);
		listView = (ListView) refreshList.getRefreshableView();
		refreshList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public final void onRefresh() {
				String currentTime = DateUtils.formatDateTime(activity.getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshList.getLoadingLayoutProxy().setLastUpdatedLabel(currentTime);
				// Reloads the current team only while the fragment is attached.
				if (isAdded()) {
					selectTeam(activity.currentPosition, false);
				}
			}
		});
		displayAdapter = new TeamAdapter(activity, displayItems);
		listView.setAdapter(displayAdapter);

		// Initial load; it passes false so the tab state set above is left alone.
		selectTeam(activity.currentPosition, false);

		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listView = null;
	}

	public void onClick(View v) {
		// Before data arrives, tab clicks do not switch tabs.
		if (projects == null) {
			activity.getLoadingDialog().show();
			return;
		}
		switch (v.getId()) {
		case R.id.team_all:
			tabMode = 2;
			tabOwned.setSelected(false);
			tabJoined.setSelected(true);
			refreshList.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			if (projects.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			scrollView.setVisibility(View.GONE);
			break;
		case R.id.teams_joined:
			tabMode = 1;
			tabOwned.setSelected(true);
			tabJoined.setSelected(false);
			refreshList.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position == 0) {
			return;
		}
		// the pull-to-refresh header occupies the first row
		position = position - 1;
		Intent intent = new Intent(activity, ProjectInfoActivity.class);
		if (displayItems.get(position) instanceof ProjectItem) {
			// The project type code 4 plus the row's name and id are passed as extras.
			intent.putExtra("type", 4);
			intent.putExtra("projectName", ((ProjectItem) displayItems.get(position)).name);
			intent.putExtra("projectId", ((ProjectItem) displayItems.get(position)).id);
		}
		openActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (shouldRefresh) {
			selectTeam(activity.currentPosition, false);
			shouldRefresh = false;
		}
	}

	/**
	 * position must be a team row of the sliding menu. With itemCount 4, position 5 gives
	 * selectedIndex 1, the second team. Passing true also forces the grid tab.
	 */
	public final void selectTeam(int position, boolean isRefresh) {
		if (isRefresh) {
			tabMode = 1;
			tabOwned.setSelected(true);
			tabJoined.setSelected(false);
			refreshList.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
		selectedIndex = position - activity.slidingMenu.itemCount;

		String teamId = ((Team) activity.teams.get(selectedIndex)).id;

		new TeamLoadTask(this).execute(teamId);
		// Fresh lists and adapters, plus the cleared displayItems, leave the previous team's
		// projects off screen until refreshItems runs.
		ownedList = new ArrayList();
		joinedList = new ArrayList();
		ownedAdapter = new ProjectAdapter(activity, ownedList);
		joinedAdapter = new ProjectAdapter(activity, joinedList);
		ownedGrid.setAdapter(ownedAdapter);
		joinedGrid.setAdapter(joinedAdapter);
		displayItems.clear();
		displayAdapter.notifyDataSetChanged();
	}

	/**
	 * Ends the pull-to-refresh indicator, then lists owned items (permission != -1) before joined
	 * items (permission == -1). For example, permissions 0, -1, 2 give [owned header, 0, 2, joined
	 * header, -1].
	 */
	public final void refreshItems() {
		refreshList.onRefreshComplete();
		if (displayItems == null) {
			displayItems = new ArrayList();
		}
		displayItems.clear();

		SectionHeader tempSectionHeader = new SectionHeader();
		tempSectionHeader.title = getStringIfAdded(R.string.label_project_owned);
		displayItems.add(tempSectionHeader);
		boolean hasItems = false;
		for (ProjectItem item : (ArrayList<ProjectItem>) projects) {
			if (item.permission != -1) {
				displayItems.add(item);
				hasItems = true;
			}
		}
		if (!hasItems) {
			// The header was the last row added, so removing it drops the empty section.
			displayItems.remove(tempSectionHeader);
		}

		tempSectionHeader = new SectionHeader();
		tempSectionHeader.title = getStringIfAdded(R.string.label_project_join_in);
		displayItems.add(tempSectionHeader);
		hasItems = false;
		for (ProjectItem item : (ArrayList<ProjectItem>) projects) {
			if (item.permission == -1) {
				displayItems.add(item);
				hasItems = true;
			}
		}
		if (!hasItems) {
			displayItems.remove(tempSectionHeader);
		}

		// The empty image appears only when no rows exist and the list tab is active.
		if (displayItems.size() == 0 && tabMode == 2) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		displayAdapter.notifyDataSetChanged();

		splitProjects();
	}

	/**
	 * Role 3 goes to the joined grid, roles 1 and 2 to the owned grid, and any other role to
	 * neither. It needs the lists and adapters that selectTeam creates.
	 */
	private void splitProjects() {
		ownedList.clear();
		joinedList.clear();
		for (Project project : (ArrayList<Project>) allProjects) {
			if (project.role == 3) {
				joinedList.add(project);
			} else if (project.role == 1 || project.role == 2) {
				ownedList.add(project);
			}
		}
		// With no joined projects, the joined grid and its container are hidden together.
		if (joinedList.size() == 0) {
			emptyContainer.setVisibility(View.GONE);
			joinedGrid.setVisibility(View.GONE);
		} else {
			emptyContainer.setVisibility(View.VISIBLE);
			joinedGrid.setVisibility(View.VISIBLE);
		}
		ownedAdapter.notifyDataSetChanged();
		joinedAdapter.notifyDataSetChanged();
	}
}
