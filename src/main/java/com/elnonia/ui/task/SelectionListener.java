package com.elnonia.ui.task;

import com.elnonia.data.model.Member;

/**
 * Assigns members to the task and takes them off it; true when the change was made.
 */
public interface SelectionListener {
    boolean addMember(Member member);

    boolean removeMember(Member member);
}
