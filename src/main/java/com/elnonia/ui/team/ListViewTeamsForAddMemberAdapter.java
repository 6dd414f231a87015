/*
 * Adapts a caller-owned ArrayList of Team objects to list rows using the holder pattern. A row is
 * inflated only when no recycled view is offered, and its views are cached in a ViewHolder stored
 * as the row's tag. Each bind then sets the team name and the fixed team icon.
 */
package com.elnonia.ui.team;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.solrevia.core.team.Team;

import java.util.ArrayList;

/**
 * Lists the teams to add a member from, one row per team. Unlike ListViewTeamsAdapter there is no
 * personal row and no marked team, since a tap picks the team at once.
 */
public class ListViewTeamsForAddMemberAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Team> mTeams;

    public ListViewTeamsForAddMemberAdapter(Activity context, ArrayList<Team> data) {
        mInflater = LayoutInflater.from(context);
        mTeams = data;
    }

    @Override
    public int getCount() {
        return mTeams.size();
    }

    @Override
    public Object getItem(int position) {
        return mTeams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflation happens only here, when no reusable row was passed in.
            convertView = mInflater.inflate(R.layout.listview_item_team, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            // The cb_complete check box is hidden once, when the row is created. A reused row from
            // this adapter is already hidden, so binding does not repeat it.
            convertView.findViewById(R.id.cb_complete).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mTeams.get(position).getName());
        // The icon is set on every bind as well as the name, since the row may be a reused one.
        holder.img_icon.setBackgroundResource(R.drawable.img_team);
        return convertView;
    }

    /**
     * Caches a row's name and icon views so a reused row skips findViewById.
     */
    class ViewHolder {
        TextView tv_name;
        ImageView img_icon;
    }
}
