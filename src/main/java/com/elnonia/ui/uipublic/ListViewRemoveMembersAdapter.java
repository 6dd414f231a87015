package com.elnonia.ui.uipublic;

import android.view.View;
import android.view.ViewGroup;

import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.solrevia.core.user.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Member rows for RemoveMembersActivity: the rows of {@link ListViewMembersAdapter}, checked for
 * the selected uids. Tapping a row selects or unselects that member; the signed-in user's own
 * row cannot be selected. Each change refreshes the options menu, whose title shows the selected
 * count.
 */
public class ListViewRemoveMembersAdapter extends ListViewMembersAdapter {

    private final BaseActivity mActivity;
    private final List<Member> mMembers;
    private final ArrayList<String> mSelectedIds;
    private final String mMeId;

    public ListViewRemoveMembersAdapter(BaseActivity activity, List<Member> members) {
        this(activity, members, new ArrayList<String>());
    }

    private ListViewRemoveMembersAdapter(BaseActivity activity, List<Member> members, ArrayList<String> selectedIds) {
        super(activity, members, selectedIds);
        mActivity = activity;
        mMembers = members;
        mSelectedIds = selectedIds;
        mMeId = HbSessionContext.getInstance().getUserMe().getUid();
    }

    /**
     * The uids of the selected members, in the order they were selected.
     */
    public List<String> getSelectedMemberIds() {
        return mSelectedIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is a new one on every call (see the parent class).
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        final Member member = mMembers.get(position);
        if (member.getUid().equals(mMeId)) {
            holder.cb_complete.setVisibility(View.INVISIBLE);
        } else {
            View.OnClickListener toggle = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSelectedIds.remove(member.getUid())) {
                        mSelectedIds.add(member.getUid());
                    }
                    notifyDataSetChanged();
                    mActivity.supportInvalidateOptionsMenu();
                }
            };
            holder.item.setOnClickListener(toggle);
            holder.cb_complete.setOnClickListener(toggle);
        }
        return view;
    }
}
