/*
 * Shows a team's cached members in one list split into labelled sections. Tapping a member opens
 * their profile, and a long press opens the role editor if the current user has permission. On
 * each resume, refreshData clears mEntitys, reloads members from the cache, and rebuilds the
 * sections through groupMembers. The adapter is built over mEntitys, so list positions match its
 * indexes one to one, and both click handlers index it directly.
 */
package com.elnonia.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.Emember;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.member.SetMemberRoleActivity;
import com.elnonia.ui.profile.MyProfileActivity;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeamMembersFragment_ extends BaseFragment implements
		 AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Flat list backing the adapter, with label entities placed between member entities; the
	 * adapter and both click handlers share it.
	 */
	private List<IEntity> mEntitys;
	private MemberListViewAdapter mAdapter;

	private ListView mMembersListView;
	private TeamMemberActivity mActivity;

	public static TeamMembersFragment_ newInstance() {
		TeamMembersFragment_ membersFragment = new TeamMembersFragment_();
		return membersFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menbers_team_, container,
				false);
		mEntitys = new ArrayList<IEntity>();
		mMembersListView = (ListView) view.findViewById(R.id.listView);
		// The same 2000 is also sent as the memberType extra when the role editor is opened.
		mAdapter = new MemberListViewAdapter(mActivity, mEntitys, 2000);
		// 去掉listView默认的横向的分割线
		mMembersListView.setDivider(null);
		mMembersListView.setAdapter(mAdapter);
		mMembersListView.setOnItemClickListener(this);
		mMembersListView.setOnItemLongClickListener(this);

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
		// Reloading on every resume lets role changes made in the editor appear on return.
		refreshData();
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
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * List分组
	 * 
	 * @param result
	 */
	private void groupMembers(List<Member> result) {
		// Role 1 goes to admins, role 2 to members, and roles 3 and 4 to guests; others are
		// dropped. The order is the members label, admins, members, the guests label, then guests.
		// The guest label is added even with no guests. For example, roles [2, 1, 4] give [label,
		// 1, 2, label, 4]. Entries are appended without clearing.
		List<Member> groupAdmin = new ArrayList<Member>();
		List<Member> groupMember = new ArrayList<Member>();
		List<Member> groupGuest = new ArrayList<Member>();
		for (Member member : result) {
			switch (member.getRole()) {
			case 1:
				groupAdmin.add(member);
				break;
			case 2:
				groupMember.add(member);
				break;
			case 3:
			case 4:
				groupGuest.add(member);
				break;
			default:
				break;
			}
		}
		EntityLabel labelMember = new EntityLabel();
		labelMember.data = mActivity.getResources().getString(
				R.string.team_members);
		mEntitys.add(labelMember);
		mEntitys.addAll(EntityUtils.getEmembersByMembers(groupAdmin));
		mEntitys.addAll(EntityUtils.getEmembersByMembers(groupMember));
		EntityLabel labelVisitor = new EntityLabel();
		labelVisitor.data = mActivity.getResources().getString(
				R.string.team_members_guest);
		mEntitys.add(labelVisitor);
		mEntitys.addAll(EntityUtils.getEmembersByMembers(groupGuest));
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// groupMembers only appends, so without this clear every resume would duplicate the list.
		mEntitys.clear();
		List<Member> teamList = Arrays.asList(MemberUtils
				.fetchTeamMembersFromCache(mActivity.mTeamId));
		groupMembers(teamList);
		mActivity.invalidateOptionsMenu(); // 更新mOptionsMenu
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Labels take positions too, so the entity type is checked before use.
		IEntity entity = mEntitys.get(position);
		if (entity instanceof Emember) {
			Emember emember = (Emember) entity;
			// Only roles 1 and 2 open a profile; tapping a guest row does nothing.
			if (emember.getRole() == 1 || emember.getRole() == 2) {
				String uid = emember.getUid(); 
				Intent intent = new Intent();
				intent.setClass(mActivity, MyProfileActivity.class);
				intent.putExtra("uid", uid);
				startActivityAnim(intent);
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		IEntity entity = mEntitys.get(position);
		if (entity instanceof Emember) {
			Emember emember = (Emember) entity;
			// Permission is checked for this team id at the moment of the press.
			if (Director.getInstance().hasPermission(
					Permission.Team.ACCESS_MEMBER, mActivity.mTeamId)) {
				Intent intent = new Intent();
				intent.setClass(mActivity, SetMemberRoleActivity.class);
				intent.putExtra("uid", emember.getUid());
				intent.putExtra("teamId", mActivity.mTeamId);
				intent.putExtra("memberType", 2000);
				startActivity(intent);
			} else {
				ProjectUtil
						.showToast(
								mActivity,
								getResources().getString(
										R.string.have_no_permission_edit_role),
								Toast.LENGTH_SHORT);
			}
		}
		// Returns true for every long press, labels included, so the event is consumed.
		return true;
	}

}
