/*
 * Adapts a caller-owned List of Member objects to grid cells, each showing an avatar and a name.
 */
package com.elnonia.ui.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.AvatarUtils;
import com.elnonia.data.model.Member;

import java.util.List;

/**
 * Cells of a member grid: avatar and name (blank for a placeholder member).
 */
public class MembersAdapter extends BaseAdapter {
    private final Context mContext;
    private final List mMembers;

    public MembersAdapter(Context context, List members) {
        mContext = context;
        mMembers = members;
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
        // convertView is ignored, so each call inflates a new cell. No avatar from a recycled cell
        // can remain, which is why the no-uid case needs no reset.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_item_member_grid, parent, false);
        Member member = (Member) mMembers.get(position);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        // A null displayName becomes an empty string.
        name.setText(member.displayName == null ? "" : member.displayName);
        // A member with no uid gets no avatar load, so the image keeps what the layout defines.
        // The load's pixel size comes from the avatar_size dimension.
        if (member.uid != null) {
            int size = (int) mContext.getResources().getDimension(R.dimen.avatar_size);
            AvatarUtils.loadAvatar(mContext, (ImageView) view.findViewById(R.id.img_head), member.avatar,
                    member.displayName, size);
        }
        return view;
    }
}
