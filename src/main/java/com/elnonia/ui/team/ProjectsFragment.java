/*
 * Shows the team's projects in a pull-to-refresh list, split into participating and
 * non-participating sections, each under its own header. The host TeamActivity supplies the
 * projects and does the reload: a pull asks it to refreshData, then refreshItems rebuilds items
 * from teamActivity.projects and redraws the adapter. onCreateView must run before refreshItems,
 * since it creates items, the adapter and the empty image.
 */
package com.elnonia.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.data.entity.Project;
import com.elnonia.data.entity.SectionHeader;
import com.elnonia.lib.pulltorefresh.PullToRefreshListView;
import com.elnonia.lib.pulltorefresh.l;
import com.elnonia.ui.main.ProjectItemAdapter;
import com.elnonia.ui.project.ProjectInfoActivity;

import java.util.ArrayList;

public class ProjectsFragment extends BaseFragment implements AdapterView.OnItemClickListener{


	/**
	 * Set in onAttach; the cast there means this fragment can only be attached to a TeamActivity.
	 */
	TeamActivity teamActivity;
	/**
	 * Holds SectionHeader and Project objects mixed, in display order; the adapter shows this same
	 * list, so changes need notifyDataSetChanged.
	 */
	public ArrayList items;
	private ProjectItemAdapter adapter;
	private ListView listView;
	PullToRefreshListView refreshListView;
	private ImageView emptyView;
	
	public ProjectsFragment() {
	}

	public static ProjectsFragment newInstance() {
		ProjectsFragment fragment = new ProjectsFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		teamActivity = (TeamActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.project_list_pull, container, false);
		emptyView = (ImageView) root.findViewById(R.id.imageview_empty);
		refreshListView = (PullToRefreshListView) root.findViewById(R.id.listview);
		listView = (ListView) refreshListView.j();
		refreshListView.a(new l() {

			@Override
			public void a() {

				 // Stamps the pull header with the current date and time before asking the
				 // activity to reload.
				 String label = DateUtils.formatDateTime(teamActivity,System.currentTimeMillis(),
	                              DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
	                              DateUtils.FORMAT_ABBREV_ALL);
	            // Update the LastUpdatedLabel
				refreshListView.h().a(label);
				teamActivity.refreshData();
			}
		});
		items = new ArrayList();
		adapter = new ProjectItemAdapter(teamActivity, items,false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return root;
	}


	/**
	 * Rebuilds items in two passes over teamActivity.projects: joinStatus other than -1 goes under
	 * the participant header, -1 under the not-participant header, and a header left with no rows
	 * is removed. For projects with joinStatus 0 and -1 the list becomes header, first project,
	 * header, second project; with no projects it is empty and the empty image shows.
	 */
	public final void refreshItems() {
		items.clear();
		SectionHeader sectionHeader = new SectionHeader();
		sectionHeader.title=getResources().getString(R.string.participant);
		items.add(sectionHeader);
		boolean isEmpty = true;
		
		for(Project project : teamActivity.projects)
		{
			if(project.joinStatus != -1)
			{
				items.add(project);
				isEmpty=false;
			}
		}
		if(isEmpty)
			items.remove(sectionHeader);

		sectionHeader = new SectionHeader();
		sectionHeader.title=getResources().getString(R.string.not_participant);
		items.add(sectionHeader);
		isEmpty = true;
		for(Project project : teamActivity.projects)
		{
			if(project.joinStatus == -1)
			{
				items.add(project);
				isEmpty=false;
			}
		}
		if(isEmpty)
			items.remove(sectionHeader);
		if (items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		refreshListView.p();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0 is not an item; other positions are shifted down one to index items, so a tap
		// at position 2 reads items.get(1).
		if(position==0){
			return;
		}
		position = position - 1;
		Intent intent = new Intent(teamActivity, ProjectInfoActivity.class);
		// Section headers are skipped; only Project rows open the info screen, with the project's
		// name and id.
		if(items.get(position) instanceof Project){
			intent.putExtra("type", 4);
			intent.putExtra("projectName", ((Project)items.get(position)).name);
			intent.putExtra("projectId", ((Project)items.get(position)).id);
			a(intent);
		}
	}
}
