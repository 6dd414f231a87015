package com.elnonia.ui.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnonia.data.model.Member;
import com.elnonia.data.model.Task;
import com.solrevia.core.task.TaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of {@link MembersActivity}: each member's name, ticked when chosen. Tapping a row toggles
 * it: type 1 assigns the member to the task (through the {@link SelectionListener}), type 2 adds
 * the member to the project (through the {@link MemberActionListener}), type 3 only picks it.
 * The rows are those of {@link com.elnonia.ui.tasklist.TaskAdapter}.
 */
public class MemberAdapter extends com.elnonia.ui.tasklist.TaskAdapter {
    private final int mType;
    /** The members picked in type 3. */
    public ArrayList selectedMembers = new ArrayList();
    /** Uids of the task's assignees (type 1). */
    public ArrayList<String> assignedIds = new ArrayList<String>();
    /** Uids added to the project here (type 2). */
    public ArrayList<String> addedIds = new ArrayList<String>();
    private SelectionListener mSelectionListener;
    private MemberActionListener mMemberActionListener;

    public MemberAdapter(Context context, List members, Task task, int type) {
        this(context, members, type);
        com.solrevia.core.task.Task t = TaskManager.getInstance().fetchTaskFromCacheByTaskId(task.id);
        if (t != null) {
            assignedIds.addAll(Arrays.asList(t.getSubscribers()));
        }
    }

    public MemberAdapter(Context context, List members, int type) {
        super(context, members);
        mType = type;
    }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    public void setMemberActionListener(MemberActionListener listener) {
        mMemberActionListener = listener;
    }

    private boolean isChosen(Member member) {
        switch (mType) {
            case 1:
                return assignedIds.contains(member.uid);
            case 2:
                return addedIds.contains(member.uid);
            default:
                return selectedMembers.contains(member);
        }
    }

    /** Toggles the member as this adapter's type says. */
    void toggle(Member member) {
        boolean chosen = isChosen(member);
        switch (mType) {
            case 1:
                if (chosen ? mSelectionListener.removeMember(member) : mSelectionListener.addMember(member)) {
                    if (chosen) {
                        assignedIds.remove(member.uid);
                    } else {
                        assignedIds.add(member.uid);
                    }
                }
                break;
            case 2:
                if (chosen ? mMemberActionListener.removeMemberFromProject(member)
                        : mMemberActionListener.addMemberToProject(member)) {
                    if (chosen) {
                        addedIds.remove(member.uid);
                    } else {
                        addedIds.add(member.uid);
                    }
                }
                break;
            default:
                if (chosen) {
                    selectedMembers.remove(member);
                } else {
                    selectedMembers.add(member);
                }
                break;
        }
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(Object member) {
        return ((Member) member).displayName;
    }

    @Override
    protected String detailOf(Object member) {
        return isChosen((Member) member) ? "\u2713" : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final Member member = (Member) getItem(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(member);
            }
        });
        return view;
    }
}
