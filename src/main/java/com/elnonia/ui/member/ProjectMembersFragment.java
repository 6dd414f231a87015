/*
 * Lists the members of the project whose id is held by the host ProjectApplicationActivity,
 * grouped under two header labels. Each onResume, and each call to updateProjectMembersFromCache,
 * clears the shared mEntitys list, rebuilds it from the member cache and notifies the adapter. A
 * tap on an admin or regular member opens their profile. A long press on any member opens role
 * editing if the current user may edit the project settings, and otherwise shows a no-permission
 * toast.
 */
package com.elnonia.ui.member;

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
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.profile.ProfileActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.team.MemberListViewAdapter;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectMembersFragment extends com.elnonia.core.base.BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set in onAttach by casting the host, so attaching to any other activity throws
     * ClassCastException; its mProjectId picks the members shown.
     */
    private ProjectApplicationActivity mActivity;
    private ListView mMembersListView;
    /**
     * Mixed list of EntityLabel headers and Emember rows; the adapter and both click handlers
     * index into this same list, so list positions line up with rows.
     */
    private List<IEntity> mEntitys;
    private MemberListViewAdapter mAdapter;

    public ProjectMembersFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment ProjectMembersFragment.
     */
    public static ProjectMembersFragment newInstance() {
        ProjectMembersFragment fragment = new ProjectMembersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menbers_team_, container, false);
        mEntitys = new ArrayList<>();
        mMembersListView = (ListView) view.findViewById(R.id.listView);
        // onAttach has already set mActivity. The adapter gets the same list instance that
        // refreshData later clears and refills, and the same value 1000 is passed as "memberType"
        // in onItemLongClick.
        mAdapter = new MemberListViewAdapter(mActivity, mEntitys, 1000);
        mMembersListView.setDivider(null);
        mMembersListView.setAdapter(mAdapter);
        mMembersListView.setOnItemClickListener(this);
        mMembersListView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ProjectApplicationActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so the list follows the member cache again when the user
        // returns, for example from SetMemberRoleActivity.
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
     * Sorts members by role: 1 goes to admins, 2 to members, 3 and 4 to visitors, and any other
     * role is left out. The resulting order is member label, admins, members, visitor label,
     * visitors; roles [2,1,3] give [label, admin, member, label, visitor]. Both labels are added
     * even when their group is empty. It only appends to mEntitys.
     */
    private void groupMembers(Member[] membersArr) {
        List<Emember> admins = new ArrayList<>();
        List<Emember> members = new ArrayList<>();
        List<Emember> visitors = new ArrayList<>();
        for (Member m : membersArr) {
            switch (m.getRole()) {
                case 1:
                    admins.add(new Emember(m));
                    break;
                case 2:
                    members.add(new Emember(m));
                    break;
                case 3:
                case 4:
                    visitors.add(new Emember(m));
                    break;
            }
        }

        EntityLabel labelMember = new EntityLabel();
        labelMember.data = mActivity.getResources().getString(R.string.project_member_);
        mEntitys.add(labelMember);
        mEntitys.addAll(admins);
        mEntitys.addAll(members);

        EntityLabel labelVisitor = new EntityLabel();
        labelVisitor.data = mActivity.getResources().getString(R.string.project_visitor_);
        mEntitys.add(labelVisitor);
        mEntitys.addAll(visitors);

        mAdapter.notifyDataSetChanged();
    }

    private void refreshData() {
        // Required because groupMembers only appends; without it every refresh would duplicate the
        // rows.
        mEntitys.clear();
        groupMembers(MemberUtils.fetchProjectMembersFromCache(mActivity.mProjectId));
    }

    /**
     * Public entry point for the host to rebuild the list once it has updated the member cache.
     */
    public void updateProjectMembersFromCache() {
        refreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IEntity entity =  mEntitys.get(position);
        if (entity instanceof Emember) {
            Emember member = (Emember)entity;
            // Only roles 1 and 2 open a profile; visitors (3, 4) and label rows ignore taps.
            if (member.getRole() == 1 || member.getRole() == 2) {
                String uid = member.getUid();
                Intent intent = new Intent();
                intent.setClass(mActivity, ProfileActivity.class);
                intent.putExtra("type", ProfileActivity.TYPE_PROJECT);//成员详情
                intent.putExtra("uid", uid);
                intent.putExtra("pid", mActivity.mProjectId);
                startActivityAnim(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        IEntity entity =  mEntitys.get(position);
        if (entity instanceof Emember) {
            Emember member = (Emember)entity;
            // Permission is checked for this project only.
            if (Director.getInstance().hasPermission(Permission.Project.EDIT_PROJECT_SETTING, mActivity.mProjectId)) {
                Intent intent = new Intent();
                intent.setClass(mActivity, SetMemberRoleActivity.class);
                intent.putExtra("uid", member.getUid());
                intent.putExtra("projectId", mActivity.mProjectId);
                intent.putExtra("memberType", 1000);
                startActivity(intent);
            } else {
                ProjectUtil.showToast(mActivity, getResources().getString(R.string.have_no_permission_edit_role), Toast.LENGTH_SHORT);
            }
        }

        // Returning true consumes the long press, on label rows too, so no ordinary click follows
        // it.
        return true;
    }
}
