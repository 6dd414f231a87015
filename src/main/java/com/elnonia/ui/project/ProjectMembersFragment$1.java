package com.elnonia.ui.project;

import android.content.DialogInterface;

import com.elnonia.data.entity.Member;

final class ProjectMembersFragment$1
    implements android.content.DialogInterface.OnClickListener
{

    ProjectMembersFragment$1(ProjectMembersFragment projectmembersfragment, Member projectMember)
    {
        fragment = projectmembersfragment;
        member = projectMember;
    }

    /**
     * The member is removed locally and the grids are redrawn before the request runs, so the UI
     * does not wait on the server. The request arguments are the project id, then the member id.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        fragment.activity.project.members.remove(member);
        fragment.updateMembers();
        (new RemoveMemberTask(fragment, (byte)0)).execute(new String[] {
            fragment.activity.projectId, member.id
        });
    }

    final ProjectMembersFragment fragment;
    private final Member member;
}
