package com.elnonia.ui.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.GroupHeader;
import com.elnonia.data.entity.Member;

import java.util.List;

/**
 * Group headers and the members under them. Headers are not rows to tap.
 */
public class AddChatAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEMBER = 1;

    private final Activity mContext;
    private final List mItems;
    private final int mAvatarSize;

    public AddChatAdapter(Activity context, List items) {
        mContext = context;
        mItems = items;
        mAvatarSize = (int) context.getResources().getDimension(R.dimen.avatar_small);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof GroupHeader ? TYPE_HEADER : TYPE_MEMBER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_MEMBER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        Object item = mItems.get(position);
        if (item instanceof GroupHeader) {
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.item_addchat_header, parent, false);
            ((TextView) view.findViewById(R.id.txt_group_title)).setText(((GroupHeader) item).title);
            return view;
        }
        Member member = (Member) item;
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_member_row, parent, false);
        ((TextView) view.findViewById(R.id.txt_member_name)).setText(member.name);
        BitmapUtils.showAvatar(mContext, (ImageView) view.findViewById(R.id.img_member_avatar),
                member.name == null ? "" : member.name, member.avatar, mAvatarSize);
        return view;
    }
}
