/*
 * Shows the members of the host activity's project in a list, rebuilt from the member cache each
 * time the fragment resumes. refreshData empties the entity list and groupMembers refills it in
 * this order: a label row, the admins and members, a second label row, then the visitors; it then
 * notifies the adapter. A tap on an admin or member row opens a profile screen for that uid. A
 * long press opens the role editor if the user may edit project settings, or shows a toast
 * otherwise. The host must be a ProjectApplicationActivity, whose mProjectId picks the project.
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

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.Emember;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.profile.MyProfileActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.team.MemberListViewAdapter;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectMembersFragment_ extends BaseFragment implements AdapterView
        .OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter built there gets a non-null
     * activity; a host of any other type fails the cast.
     */
    private ProjectApplicationActivity mActivity;
    private ListView mMembersListView;

    /**
     * Flat list of label and member rows handed to the adapter; click positions index it directly.
     * refreshData clears and refills this same instance, then notifies the adapter.
     */
    private List<IEntity> mEntitys;
    private MemberListViewAdapter mAdapter;

    public static ProjectMembersFragment_ newInstance() {
        ProjectMembersFragment_ membersFragment_ = new ProjectMembersFragment_();
        return membersFragment_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menbers_team_, container, false);
        mEntitys = new ArrayList<>();
        mMembersListView = (ListView) view.findViewById(R.id.listView);
        // The same 1000 is sent as memberType when a long press opens the role editor.
        mAdapter = new MemberListViewAdapter(mActivity, mEntitys, 1000);
        mMembersListView.setDivider(null);
        mMembersListView.setAdapter(mAdapter);
        mMembersListView.setOnItemClickListener(ProjectMembersFragment_.this);
        mMembersListView.setOnItemLongClickListener(ProjectMembersFragment_.this);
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
        // Rebuilding on every resume picks up cache changes made while another screen, such as the
        // role editor, was on top.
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
     * Sorts members into three groups by role and appends them to mEntitys after the label rows.
     * Roles other than 1 to 4 are dropped, and both labels are added even when their groups are
     * empty. Example: roles 2, 1, 3, 5 give member label, admin, member, visitor label, visitor.
     */
    private void groupMembers(Member[] membersArr) {
        List<Emember> admins = new ArrayList<>();
        List<Emember> members = new ArrayList<>();
        List<Emember> visitors = new ArrayList<>();

        // roles: 1 admin, 2 member, 3 and 4 visitors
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
                default:
                    break;
            }
        }

        // This one label heads admins and members together.
        EntityLabel labelMember = new EntityLabel();
        labelMember.data = mActivity.getResources().getString(
                R.string.project_member_);
        mEntitys.add(labelMember);
        mEntitys.addAll(admins);
        mEntitys.addAll(members);

        EntityLabel labelVisitor = new EntityLabel();
        labelVisitor.data = mActivity.getResources().getString(
                R.string.project_visitor_);
        mEntitys.add(labelVisitor);
        mEntitys.addAll(visitors);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * The clear is needed because groupMembers only appends; without it each resume would add
     * another copy of every row.
     */
    private void refreshData() {
        mEntitys.clear();
        groupMembers(MemberUtils.fetchProjectMembersFromCache(mActivity.mProjectId));

    }
    /**
     * Must be called after onCreateView, since mEntitys and mAdapter are created there.
     */
    public void updateProjectMembersFromCache() {
        refreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IEntity entity = mEntitys.get(position);
        if (entity instanceof Emember) {
            Emember member = (Emember)entity;
            // Only admins and members open a profile; visitor and label rows do nothing on tap.
            if (member.getRole() == 1 || member.getRole() == 2) {
                String uid = member.getUid();
                Intent intent = new Intent();
                intent.setClass(mActivity, MyProfileActivity.class);
                intent.putExtra("uid", uid);
                startActivityAnim(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        IEntity entity =  mEntitys.get(position);
        if (entity instanceof Emember) {
            Emember member = (Emember)entity;
            // The check is per project and applies to any member row, visitors included.
            if(Director.getInstance().hasPermission(Permission.Project.EDIT_PROJECT_SETTING,
                    mActivity.mProjectId)){
                Intent intent = new Intent();
                intent.setClass(mActivity, SetMemberRoleActivity.class);
                intent.putExtra("uid", member.getUid());
                intent.putExtra("projectId", mActivity.mProjectId);
                intent.putExtra("memberType", 1000);
                startActivity(intent);
            }else{
                ProjectUtil.showToast(mActivity, getResources().getString(R.string
                        .have_no_permission_edit_role), 0);
            }
        }
        // Returns true in every case, so the long press is consumed even on label rows.
        return true;
    }

}
