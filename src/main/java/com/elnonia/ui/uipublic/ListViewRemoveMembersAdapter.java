package com.elnonia.ui.uipublic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.BitmapUtils;
import com.solrevia.core.user.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Member rows for RemoveMembersActivity. Tapping a row selects or unselects that member; the
 * signed-in user's own row cannot be selected. Each change refreshes the options menu, whose
 * title shows the selected count.
 */
public class ListViewRemoveMembersAdapter extends BaseAdapter {

    private final BaseActivity mActivity;
    private final List<Member> mMembers;
    private final ArrayList<String> mSelectedIds = new ArrayList<String>();
    private final LayoutInflater mInflater;
    private final int mAvatarSize;
    private final String mMeId;

    public ListViewRemoveMembersAdapter(BaseActivity activity, List<Member> members) {
        mActivity = activity;
        mMembers = members;
        mInflater = LayoutInflater.from(activity);
        mAvatarSize = (int) activity.getResources().getDimension(R.dimen.avatar_small);
        mMeId = HbSessionContext.getInstance().getUserMe().getUid();
    }

    /**
     * The uids of the selected members, in the order they were selected.
     */
    public List<String> getSelectedMemberIds() {
        return mSelectedIds;
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_members, parent, false);
            holder = new ViewHolder();
            holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.cb_complete = (ImageButton) convertView.findViewById(R.id.cb_complete);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.item = convertView.findViewById(R.id.layout_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Member member = mMembers.get(position);
        holder.tv_name.setText(member.getDisplayName());
        BitmapUtils.showAvatar(mActivity, holder.img_head, member.getDisplayName(), member.getAvatarUrl(), mAvatarSize);

        if (member.getUid().equals(mMeId)) {
            holder.cb_complete.setVisibility(View.INVISIBLE);
            holder.item.setOnClickListener(null);
            holder.item.setClickable(false);
        } else {
            holder.cb_complete.setVisibility(View.VISIBLE);
            boolean selected = mSelectedIds.contains(member.getUid());
            holder.cb_complete.setSelected(selected);
            holder.item.setTag(R.id.tag_ischecked, selected);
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
        return convertView;
    }

    class ViewHolder {
        ImageView img_head;
        ImageButton cb_complete;
        TextView tv_name;
        View item;
    }
}
