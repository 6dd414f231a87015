package com.elnonia.ui.project;

import android.content.DialogInterface;

/**
 * Its click does nothing itself; the dialog closes as it does for any AlertDialog button.
 */
final class ProjectMembersFragment$2
    implements android.content.DialogInterface.OnClickListener
{

    ProjectMembersFragment$2(ProjectMembersFragment projectmembersfragment)
    {
        fragment = projectmembersfragment;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final ProjectMembersFragment fragment;
}
