/*
 * Lists a personal-project row followed by one row per team, and marks as selected the row whose
 * id matches the one given to setTheTeam. Row 0 stands for the personal project, id "-1", and row
 * n shows team n-1 of the list. Row views are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.elnonia.ui.team;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.solrevia.core.team.Team;

import java.util.ArrayList;

public class ListViewTeamsAdapter extends BaseAdapter {

	private Activity				mContext;
	private LayoutInflater			mInflater;
	private ArrayList<Team>			mTeams;
	/**
	 * Reassigned to the row being bound in every getView call; it holds no state between calls.
	 */
	ViewHolder						holder;
	/**
	 * Must be set before rows past 0 are drawn, since those rows call equals on it.
	 */
	private String					team_id;

	public ListViewTeamsAdapter(Activity context, ArrayList<Team> data) {
		init(context);
		this.mTeams = data;
	}

	public void setTheTeam(String team_id) {
		this.team_id = team_id;
	}

	private void init(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// One extra for the personal row, so an empty team list still yields one row.
		return mTeams.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a Team.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_team, parent, false);
			holder.cb_complete = (ImageButton) convertView.findViewById(R.id.cb_complete);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.Img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position 0 is the personal project entry, team id "-1"
		if (position == 0) {
			holder.tv_name.setText(R.string.menu_personalProject);
			holder.Img_icon.setBackgroundResource(R.drawable.img_personal);
			if ("-1".equals(team_id)) {
				holder.cb_complete.setSelected(true);
			} else {
				holder.cb_complete.setSelected(false);
			}
		} else {
			holder.tv_name.setText(mTeams.get(position - 1).getName());
			holder.Img_icon.setBackgroundResource(R.drawable.img_team);
		}
		// For example, position 3 compares against mTeams.get(2). The selected state is set either
		// way, so a recycled row does not keep an old mark.
		if (position != 0 && team_id.equals(mTeams.get(position - 1).getTeamId())) {
			holder.cb_complete.setSelected(true);
		} else if (position != 0) {
			holder.cb_complete.setSelected(false);
		}
		return convertView;
	}

	class ViewHolder {
		ImageButton	cb_complete;
		TextView	tv_name;
		ImageView	Img_icon;
	}
}
