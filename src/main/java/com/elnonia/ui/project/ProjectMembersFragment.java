/*
 * Shows a project's members in three grids and lets a permitted user remove one. updateMembers
 * reads the host activity's project.members and puts each member into exactly one list: role 2
 * goes to adminMembers, otherwise status 3 goes to groupMembers, and everything else goes to
 * members. The three list objects are created once in onCreate and handed to the grid adapters in
 * onCreateView, so later refills clear and re-add in place instead of replacing them. Tapping a
 * cell opens a yes/no dialog. Yes removes the member locally, re-sorts the grids and starts a
 * RemoveMemberTask with the project id and member id.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.elnonia.core.utils.DialogUtils;
import com.elnonia.core.utils.ProjectPermissions;
import com.elnonia.data.entity.Member;
import com.elnonia.ui.uipublic.MemberGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProjectMembersFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    /**
     * Host activity; it supplies project, projectId, isLoading and the loading helpers.
     */
    ProjectInfoActivity activity;

    private GridView membersGrid, groupGrid, adminGrid;
    private RelativeLayout membersHeader, groupHeader, adminHeader;

    /**
     * Backing lists shared by reference with the MemberGridAdapters; reassigning one would leave
     * its grid showing the old list.
     */
    private ArrayList members;
    private ArrayList groupMembers;
    private ArrayList adminMembers;

    private Member placeholderMember;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than a ProjectInfoActivity throws ClassCastException
        // here.
        this.activity = (ProjectInfoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        members = new ArrayList();
        groupMembers = new ArrayList();
        adminMembers = new ArrayList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_project_members, container, false);

        placeholderMember = new Member();
        placeholderMember.id = "-1";

        membersGrid = (GridView) rootView.findViewById(R.id.members_grid);
        groupGrid = (GridView) rootView.findViewById(R.id.group_grid);
        adminGrid = (GridView) rootView.findViewById(R.id.admin_grid);

        membersHeader = (RelativeLayout) rootView
                .findViewById(R.id.layout_sort_header);
        groupHeader = (RelativeLayout) rootView
                .findViewById(R.id.layout_sort_header_two);
        adminHeader = (RelativeLayout) rootView
                .findViewById(R.id.layout_sort_header_three);

        TextView membersHeaderText = (TextView) membersHeader
                .findViewById(R.id.actiondate_task_subTitle);
        TextView groupHeaderText = (TextView) groupHeader
                .findViewById(R.id.actiondate_task_subTitle);
        TextView adminHeaderText = (TextView) adminHeader
                .findViewById(R.id.actiondate_task_subTitle);

        membersHeaderText.setText(R.string.normal_member);
        groupHeaderText.setText(R.string.member_admin);
        adminHeaderText.setText(R.string.member_master);

        membersGrid.setAdapter(new MemberGridAdapter(activity, members));
        groupGrid.setAdapter(new MemberGridAdapter(activity, groupMembers));
        adminGrid.setAdapter(new MemberGridAdapter(activity, adminMembers));

        membersGrid.setOnItemClickListener(this);
        groupGrid.setOnItemClickListener(this);
        adminGrid.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Touches the headers and grids, so it must only run after onCreateView, and it expects
     * activity.project to be non-null. Role is checked before status, so a member with role 2 and
     * status 3 lands only in adminMembers.
     */
    void updateMembers() {

        adminMembers.clear();
        groupMembers.clear();
        members.clear();

        for (final Member member : (List<Member>) activity.project.members) {
            if (member.role == 2) {
                adminMembers.add(member);
            } else {
                if (member.status == 3) {
                    groupMembers.add(member);
                } else {
                    members.add(member);
                }
            }
        }

        // Empty sections collapse with GONE and take no space; the plain members section's
        // visibility is never changed here.
        if (adminMembers.size() == 0) {
            adminHeader.setVisibility(View.GONE);
            adminGrid.setVisibility(View.GONE);
        } else {
            adminHeader.setVisibility(View.VISIBLE);
            adminGrid.setVisibility(View.VISIBLE);
        }

        if (groupMembers.size() == 0) {
            groupHeader.setVisibility(View.GONE);
            groupGrid.setVisibility(View.GONE);
        } else {
            groupHeader.setVisibility(View.VISIBLE);
            groupGrid.setVisibility(View.VISIBLE);
        }

        ((MemberGridAdapter) membersGrid.getAdapter()).notifyDataSetChanged();
        ((MemberGridAdapter) groupGrid.getAdapter()).notifyDataSetChanged();
        ((MemberGridAdapter) adminGrid.getAdapter()).notifyDataSetChanged();

    }


    /**
     * Picks the list that backs the tapped grid by its view id and uses position as the index into
     * it. An unmatched id leaves toRemove null, so no dialog opens.
     */
    @Override
    public void onItemClick(final AdapterView adapterView, View view, int position, long id) {

        // Only users allowed to manage members may remove one
        if (activity.project != null && (activity.project.permission & ProjectPermissions.MANAGE_MEMBERS) <= 0) {
            // When project is null, this check is skipped and the lookup continues.
            return;
        }

        Member toRemove = null;
        switch (adapterView.getId()) {
            case R.id.members_grid:
                toRemove = (Member) members.get(position);
                break;
            case R.id.group_grid:
                toRemove = (Member) groupMembers.get(position);
                break;
            case R.id.admin_grid:
                toRemove = (Member) adminMembers.get(position);
                break;
            default:
                break;
        }

        if (toRemove != null) {
            // The localized prompt is followed directly by the member's name and a question mark,
            // with no space added between them.
            StringBuffer message = new StringBuffer(getResources().getString(R.string.delete_member_from_project)).append(toRemove.name).append("?");

            // Only the yes listener holds the member to remove.
            AlertDialog dialog = new AlertDialog.Builder(activity, 2131427377)
                    .setTitle(R.string.dialog_title_delete_project_member)
                    .setMessage(message.toString())
                    .setNegativeButton(R.string.no, new RemoveMemberCancelListener(this))
                    .setPositiveButton(R.string.yes, new RemoveMemberConfirmListener(this, toRemove)).create();

            dialog.show();
            DialogUtils.adjustDialog(activity, dialog);
        }
    }

    /**
     * Public wrapper around the package-private updateMembers.
     */
    public final void refresh() {
        updateMembers();
    }

    /**
     * With no project, it shows the loading dialog if a load is already running, or starts one
     * otherwise; with a project, it re-sorts at once.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (activity.project == null) {
            if (activity.isLoading) {
                activity.getLoadingDialog().show();
            } else {
                activity.loadProject();
            }
        } else {
            updateMembers();
        }
    }

    /**
     * Left empty; taps on grid cells go through onItemClick.
     */
    @Override
    public void onClick(View view) {
    }

    static final class RemoveMemberConfirmListener
        implements android.content.DialogInterface.OnClickListener
    {

        RemoveMemberConfirmListener(ProjectMembersFragment projectmembersfragment, Member projectMember)
        {
            fragment = projectmembersfragment;
            member = projectMember;
        }

        public final void onClick(DialogInterface dialoginterface, int i)
        {
            // The local list is changed and the grids re-sorted before the background task starts,
            // so the member disappears without waiting for that task.
            fragment.activity.project.members.remove(member);
            fragment.updateMembers();
            (new RemoveMemberTask(fragment, (byte)0)).execute(new String[] {
                fragment.activity.projectId, member.id
            });
        }

        final ProjectMembersFragment fragment;
        private final Member member;
    }

    /**
     * No further action is needed, since AlertDialog dismisses itself after any of its buttons is
     * clicked.
     */
    static final class RemoveMemberCancelListener
        implements android.content.DialogInterface.OnClickListener
    {

        RemoveMemberCancelListener(ProjectMembersFragment projectmembersfragment)
        {
            fragment = projectmembersfragment;
        }

        public final void onClick(DialogInterface dialoginterface, int i)
        {
        }

        final ProjectMembersFragment fragment;
    }
}
