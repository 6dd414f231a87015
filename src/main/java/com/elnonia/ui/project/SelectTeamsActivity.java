/*
 * Lets the user pick a team and returns its id in the "teamId" result extra. With typeFrom equal
 * to TYPE_FROM_ADD_MEMBER it lists every cached team and returns the tapped one at once. Otherwise
 * it lists only teams where the user has ACCESS_PROJECT, marks the incoming selection, and treats
 * the first row as the "-1" choice. onResume rebuilds the list and adapter from the team cache
 * each time it runs.
 */
package com.elnonia.ui.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.ui.team.ListViewTeamsAdapter;
import com.elnonia.ui.team.ListViewTeamsForAddMemberAdapter;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectTeamsActivity extends BaseDialogActivity {
	private ArrayList<Team> mTeams;
	private ListView lv_team;
	private BaseAdapter adapter;
	/**
	 * Starts as the "teamId" extra and, outside add-member mode, holds the chosen id, with "-1"
	 * for the first row; setTheTeam returns it.
	 */
	private String mSelectedTeamId;

	private TextView tv_title;

	/**
	 * Read from the "typeFrom" extra; the default of 0 selects the project-team mode.
	 */
	private int mTypeFrom = 0;
	public static final int TYPE_FROM_ADD_MEMBER = 100;// 从添加成员过来的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_listview);
		mTypeFrom = getIntent().getIntExtra("typeFrom", 0);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (mTypeFrom == TYPE_FROM_ADD_MEMBER) {
			tv_title.setText(R.string.choose_team);
		} else {
			tv_title.setText(R.string.project_team);
		}
		findViewById(R.id.btn_finish).setOnClickListener(this);

		mSelectedTeamId = getIntent().getStringExtra("teamId");
		lv_team = (ListView) findViewById(R.id.lv);
		lv_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mTypeFrom == TYPE_FROM_ADD_MEMBER) {
					String mSelectTeamId = mTeams.get(position).getTeamId();
					Intent intent = new Intent();
					intent.putExtra("teamId", mSelectTeamId);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// Rows are shifted by one here: position 0 means "-1", so position 3 maps to
					// mTeams.get(2).
					if (position == 0) {
						mSelectedTeamId = "-1";
					} else {
						mSelectedTeamId = mTeams.get(position - 1).getTeamId();
					}
					((ListViewTeamsAdapter) adapter).setTheTeam("-1");
					setTheTeam();
					finish();
				}

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTeams = new ArrayList<Team>();
		Team[] teams_new = TeamManager.getInstance().fetchTeamsFromCache();
		if (mTypeFrom == TYPE_FROM_ADD_MEMBER) {
			mTeams.addAll(Arrays.asList(teams_new));
			adapter = new ListViewTeamsForAddMemberAdapter(mActivity, mTeams);
			lv_team.setAdapter(adapter);
		} else {
			for (Team t : teams_new) {
				// Only teams granting ACCESS_PROJECT are listed, so the row offset above counts
				// filtered teams only.
				if (Director.getInstance().hasPermission(Permission.Team.ACCESS_PROJECT, t.getTeamId()))
					mTeams.add(t);
			}
			adapter = new ListViewTeamsAdapter(mActivity, mTeams);
			((ListViewTeamsAdapter) adapter).setTheTeam(mSelectedTeamId);
			lv_team.setAdapter(adapter);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stores the current selection as the result before the default back handling closes
			// the dialog.
			setTheTeam();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the result only outside add-member mode and does not finish; callers finish when
	 * needed.
	 */
	private void setTheTeam() {
		if (mTypeFrom != TYPE_FROM_ADD_MEMBER) {
			Intent intent = new Intent();
			intent.putExtra("teamId", mSelectedTeamId);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes without calling setTheTeam, so no new result is set here.
		case R.id.btn_finish:
			finish();
			break;
		default:
			break;
		}
	}


}
