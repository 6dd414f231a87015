/*
 * Shows a dialog list of grouped projects so the user can pick one, and returns its id as
 * "projectId". The list comes from ProjectUtil.groupProjects. When no teams are cached, the
 * activity fetches the teams first and rebuilds the list on success; otherwise it binds right
 * away. Clicking a row marks it, sets the result and finishes. The confirm button finishes without
 * setting a new result. A RESULT_OK with request code 12 from a started activity is passed on as
 * this activity's result.
 */
package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.Eproject;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.team.TeamManager;

import java.util.ArrayList;

public class ProjectsActivity extends BaseDialogActivity {
	private ListView lv_projects;
	private TextView tv_title;
	private LinearLayout layout_empty;

	// data
	private String projectIdSelected;
	private ListViewProjectsSelectAdapter adapter;
	private ArrayList<IEntity> data = new ArrayList<IEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_listview);

		findViewById(R.id.btn_finish).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.select_project);

		lv_projects = (ListView) findViewById(R.id.lv);
		lv_projects.setDivider(null);
		lv_projects.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.actionbar_padding_side), 0);
		layout_empty = (LinearLayout) findViewById(R.id.layout_empty);

		// The id passed in is highlighted by the adapter as the current choice.
		projectIdSelected = getIntent().getStringExtra("projectId");

		data.addAll(ProjectUtil.groupProjects(mActivity));
		if(!haveTeamProject()){
			TeamManager.getInstance().getTeams(new WebApiWithObjectsResponse(){
				@Override
				public void onSuccess(Object[] objects) {
					data.clear();
					data.addAll(ProjectUtil.groupProjects(mActivity));
					runOnUiThread(new Runnable() {
						public void run() {
							initAdapter();
						}
					});
				}
			});
		}else{
			initAdapter();
		}
	}
	
	private void initAdapter(){
		// With no data, only the empty layout is shown and the adapter stays null.
		if (data.size() == 0)
			layout_empty.setVisibility(View.VISIBLE);
		else {
			if (adapter == null)
				adapter = new ListViewProjectsSelectAdapter(mActivity, data);
			// Re-applies the preselected id each time the list is bound.
			adapter.setTheProjectId(projectIdSelected);
			lv_projects.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		lv_projects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes data directly, and the entry is cast to Eproject.
				Eproject project = (Eproject) data.get(position);
				adapter.setTheProjectId(project.getProjectId());
				adapter.notifyDataSetChanged();
				setSelectProjectId(project.getProjectId());
				finish();
			}
		});
	}
	
	/**
	 * Any cached team counts as enough to build the list without a network fetch.
	 */
	private boolean haveTeamProject(){
		return TeamManager.getInstance().fetchTeamsFromCache().length != 0;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			finish();
			break;
		}
	}

	private void setSelectProjectId(String projectId) {
		setResult(RESULT_OK, new Intent().putExtra("projectId", projectId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 12:
				// Here data is the result Intent parameter, not the field it hides. The child's
				// chosen id becomes this activity's result.
				setSelectProjectId(data.getStringExtra("projectId"));
				finish();
				break;
			}
		}
	}

}
