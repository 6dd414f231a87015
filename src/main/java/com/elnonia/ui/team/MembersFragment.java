/*
 * Shows a team's cached members in two grids, one for regular members and one for guests, and
 * opens a profile screen when a regular member is tapped. onAttach keeps the host
 * TeamMemberActivity, and onStart uses its team id to load the member array from the cache into
 * mMembers. onResume then splits that list into the two adapter-backed lists and shows or hides
 * the guest section. refreshData reloads and regroups on demand. onStart runs before onResume, so
 * mMembers is set before grouping.
 */
package com.elnonia.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.ui.profile.MyProfileActivity;
import com.elnonia.ui.uipublic.GridViewMemberAdapter;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MembersFragment extends BaseFragment implements
		 AdapterView.OnItemClickListener {

	/**
	 * Snapshot from the cache, wrapped by Arrays.asList as a fixed-size list; it is replaced whole
	 * on each load, never edited.
	 */
	private List<Member> mMembers;

	private GridViewMemberAdapter adapter_members;
	private GridViewMemberAdapter adapter_members_guest;
	private GridView gv_member;
	private GridView gv_member_guest;
	private RelativeLayout layout_guest;
	private TeamMemberActivity mActivity;
	/**
	 * These lists are handed to the adapters, so they are cleared and refilled in place to keep
	 * the adapters' references valid.
	 */
	private ArrayList<Member> data_members;
	private ArrayList<Member> data_members_guest;

	public static MembersFragment newInstance() {
		MembersFragment membersFragment = new MembersFragment();
		return membersFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_members_team, container,
				false);
		// layout1 holds the guest header, which is hidden along with the guest grid when there are
		// no guests.
		layout_guest = (RelativeLayout) view.findViewById(R.id.layout1);
		gv_member = (GridView) view.findViewById(R.id.gv_member);
		gv_member_guest = (GridView) view.findViewById(R.id.gv_member_guest);

		// Both header sections reuse the tv_classify id, so each lookup goes through its parent
		// layout to reach the right one.
		TextView classify_members = (TextView) view
				.findViewById(R.id.layout).findViewById(R.id.tv_classify);
		classify_members.setText(R.string.team_members);
		TextView classify_guest = (TextView) view
				.findViewById(R.id.layout1).findViewById(R.id.tv_classify);
		classify_guest.setText(R.string.team_members_guest);

		data_members = new ArrayList<Member>();
		data_members_guest = new ArrayList<Member>();

		// mActivity is already set here because onAttach runs before onCreateView.
		adapter_members = new GridViewMemberAdapter(mActivity, data_members);
		adapter_members_guest = new GridViewMemberAdapter(mActivity,
				data_members_guest);

		gv_member.setAdapter(adapter_members);
		// Only the member grid gets a click listener; tapping a guest does nothing.
		gv_member.setOnItemClickListener(this);

		gv_member_guest.setAdapter(adapter_members_guest);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (TeamMemberActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		groupMembers();
	}

	@Override
	public void onStart() {
		super.onStart();
		mMembers = Arrays.asList(MemberUtils
				.fetchTeamMembersFromCache(mActivity.mTeamId));
	}

	/**
	 * Clears both lists and refills them: role 4 goes to guests, roles 1 and 2 go to members, and
	 * any other role appears in neither. For example, roles [1, 4, 3, 2] give members [1, 2] and
	 * guests [4].
	 */
	private void groupMembers() {

		data_members.clear();
		data_members_guest.clear();
		for (Member m : mMembers) {
			int role = m.getRole();
			if (role == 4) {
				// 访客
				data_members_guest.add(m);
			} else if (role == 1 || role == 2) {
				// 非访客
				data_members.add(m);
			}
		}

		// The guest header and grid are hidden together so that no empty guest section shows.
		if (data_members_guest.size() != 0) {
			layout_guest.setVisibility(View.VISIBLE);
			gv_member_guest.setVisibility(View.VISIBLE);
		} else {
			layout_guest.setVisibility(View.GONE);
			gv_member_guest.setVisibility(View.GONE);
		}
		adapter_members.notifyDataSetChanged();
		adapter_members_guest.notifyDataSetChanged();
	}

	/**
	 * Reloads from the cache and regroups; it needs onAttach and onCreateView to have run, since
	 * it uses mActivity and the adapter lists.
	 */
	public void refreshData() {
		mMembers = Arrays.asList(MemberUtils
				.fetchTeamMembersFromCache(mActivity.mTeamId));
		groupMembers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes data_members directly because this listener is set only on the
		// member grid, whose adapter holds that list.
		Member member = data_members.get(position);
		String uid = member.getUid(); 
		Intent intent = new Intent();
		intent.setClass(mActivity, MyProfileActivity.class);
		intent.putExtra("uid", uid);
		startActivityAnim(intent);
	}
}
