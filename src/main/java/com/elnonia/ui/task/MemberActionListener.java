package com.elnonia.ui.task;

import com.elnonia.data.model.Member;

/**
 * Adds members to and removes them from the project; true when the change was made.
 */
public interface MemberActionListener {
    boolean addMemberToProject(Member member);

    boolean removeMemberFromProject(Member member);
}
