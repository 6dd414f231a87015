/*
 * Grid adapter over a list the caller owns. Each cell reuses convertView when one is given and
 * otherwise inflates item_member_grid. It then sets the member's name and loads the avatar through
 * BitmapUtils.showAvatar at one size read in the constructor.
 */
package com.elnonia.ui.uipublic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.Member;

import java.util.List;

/**
 * Members in a grid: each cell the member's avatar over the name. Keeps the caller's list, so
 * notifyDataSetChanged shows its changes.
 */
public class MemberGridAdapter extends BaseAdapter {
    private final Activity mContext;
    private final List mMembers;
    private final int mAvatarSize;

    public MemberGridAdapter(Activity context, List members) {
        mContext = context;
        mMembers = members;
        // getDimension returns a float pixel size. The cast truncates it, so 40.5 becomes 40.
        mAvatarSize = (int) context.getResources().getDimension(R.dimen.avatar_small);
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
        // The id is the position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_member_grid, parent, false);
        // The list is raw. Each element must be a Member or this cast throws ClassCastException.
        Member member = (Member) mMembers.get(position);
        ((TextView) view.findViewById(R.id.txt_member_name)).setText(member.name);
        BitmapUtils.showAvatar(mContext, (ImageView) view.findViewById(R.id.img_member_avatar),
                member.name == null ? "" : member.name, member.avatar, mAvatarSize);
        return view;
    }
}
