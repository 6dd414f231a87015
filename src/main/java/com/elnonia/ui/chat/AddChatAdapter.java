/*
 * Supplies the header and row views for a HeaderRowsAdapter over a list of GroupHeader and Member
 * items. isHeader decides which of the two view methods an item goes to, and each method casts the
 * item to its type. The list must therefore hold only those two kinds.
 */
package com.elnonia.ui.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.GroupHeader;
import com.elnonia.data.entity.Member;
import com.elnonia.ui.main.HeaderRowsAdapter;

import java.util.List;

/**
 * Group headers and the members under them. Headers are not rows to tap.
 */
public class AddChatAdapter extends HeaderRowsAdapter {
    private final Activity mContext;
    private final int mAvatarSize;

    public AddChatAdapter(Activity context, List items) {
        super(context, items);
        mContext = context;
        mAvatarSize = (int) context.getResources().getDimension(R.dimen.avatar_small);
    }

    @Override
    protected boolean isHeader(Object item) {
        return item instanceof GroupHeader;
    }

    @Override
    protected View headerView(Object header, View convertView, ViewGroup parent) {
        View view = reuse(convertView, R.layout.item_addchat_header, parent);
        ((TextView) view.findViewById(R.id.txt_group_title)).setText(((GroupHeader) header).title);
        return view;
    }

    @Override
    protected View rowView(Object row, View convertView, ViewGroup parent) {
        // Any item that is not a GroupHeader arrives here, and the cast fails for anything but a
        // Member.
        Member member = (Member) row;
        View view = reuse(convertView, R.layout.item_member_row, parent);
        ((TextView) view.findViewById(R.id.txt_member_name)).setText(member.name);
        BitmapUtils.showAvatar(mContext, (ImageView) view.findViewById(R.id.img_member_avatar),
                member.name == null ? "" : member.name, member.avatar, mAvatarSize);
        return view;
    }
}
