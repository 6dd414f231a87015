/*
 * Lists a team's members from the local cache in two labelled sections: admins followed by regular
 * members, then guests. It refreshes on every onResume, so edits made on screens it opens show up
 * on return. A tap opens the profile of an admin or member. A long press opens the role editor
 * when the user has ACCESS_MEMBER, and shows a toast otherwise. The host must be
 * TeamMemberActivity, because onAttach casts to it and the code reads its mTeamId.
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
import com.elnonia.ui.profile.ProfileActivity;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeamMembersFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so it is available when the adapter is
     * built.
     */
    private TeamMemberActivity mActivity;
    private ListView mMembersListView;
    /**
     * Shared with the adapter, so it is refilled in place and followed by notifyDataSetChanged.
     */
    private List<IEntity> mEntitys;
    private MemberListViewAdapter mAdapter;

    public static TeamMembersFragment newInstance() {
        TeamMembersFragment membersFragment_ = new TeamMembersFragment();
        return membersFragment_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menbers_team_, container, false);
        mEntitys = new ArrayList<IEntity>();

        mMembersListView = (ListView) view.findViewById(R.id.listView);
        mAdapter = new MemberListViewAdapter(mActivity, mEntitys, 2000);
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
     * Appends to mEntitys without clearing it, so callers must clear first. Both labels are always
     * added, even when a section is empty. Roles other than 1 to 4 are dropped. For example, roles
     * [2, 1, 4] give [members label, role 1, role 2, guest label, role 4].
     */
    private void groupMembers(List<Member> list) {
        List<Member> admins = new ArrayList<Member>();
        List<Member> members = new ArrayList<Member>();
        List<Member> visitors = new ArrayList<Member>();

        // 1: admin, 2: member, 3 and 4: visitors
        for (Member m : list) {
            switch (m.getRole()) {
                case 1:
                    admins.add(m);
                    break;

                case 2:
                    members.add(m);
                    break;

                case 3:
                case 4:
                    visitors.add(m);
                    break;
            }
        }

        EntityLabel labelMember = new EntityLabel();
        labelMember.data = mActivity.getResources().getString(R.string.team_members);
        mEntitys.add(labelMember);
        mEntitys.addAll(EntityUtils.getEmembersByMembers(admins));
        mEntitys.addAll(EntityUtils.getEmembersByMembers(members));

        EntityLabel labelVisitor = new EntityLabel();
        labelVisitor.data = mActivity.getResources().getString(R.string.team_members_guest);
        mEntitys.add(labelVisitor);
        mEntitys.addAll(EntityUtils.getEmembersByMembers(visitors));

        mAdapter.notifyDataSetChanged();
    }

    private void refreshData() {
        // Cleared here because groupMembers only appends; without this each resume would duplicate
        // every row.
        mEntitys.clear();

        List<Member> listFromCache = Arrays.asList(MemberUtils.fetchTeamMembersFromCache(mActivity.mTeamId));
        groupMembers(listFromCache);
        // Makes the host re-check its add item's permission against the current data.
        mActivity.invalidateOptionsMenu();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header view, so position indexes mEntitys directly; label rows fail the
        // instanceof check and do nothing.
        IEntity entity = mEntitys.get(position);
        if (entity instanceof Emember) {
            Emember member = (Emember) entity;
            if (member.getRole() == 1 || member.getRole() == 2) {
                String uid = member.getUid();

                Intent intent = new Intent();
                intent.setClass(mActivity, ProfileActivity.class);
                intent.putExtra("type", ProfileActivity.TYPE_TEAM);
                intent.putExtra("uid", uid);
                intent.putExtra("teamId", mActivity.mTeamId);
                startActivityAnim(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        IEntity entity = mEntitys.get(position);
        if (entity instanceof Emember) {
            Emember member = (Emember) entity;

            if (Director.getInstance().hasPermission(Permission.Team.ACCESS_MEMBER, mActivity.mTeamId)) {
                Intent intent = new Intent();
                intent.setClass(mActivity, SetMemberRoleActivity.class);
                intent.putExtra("uid", member.getUid());
                intent.putExtra("teamId", mActivity.mTeamId);
                intent.putExtra("memberType", 2000);
                startActivity(intent);
            } else {
                ProjectUtil.showToast(mActivity, getResources().getString(R.string.have_no_permission_edit_role), Toast.LENGTH_SHORT);
            }
        }
        // Always returns true, so the long press is consumed even on label rows and no normal
        // click follows.
        return true;
    }
}
