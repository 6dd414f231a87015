/*
 * Binds each ChatMessage to one item_chat_message row. Every shown value is set on each call,
 * whether the row is new or recycled, since all messages share the one layout. Only the avatar may
 * be left as it is: while setScrolling has turned scrolling on, a recycled row whose avatar tag
 * already holds the same sender and avatar is not loaded again.
 */
package com.elnonia.ui.chat;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.ChatMessage;

import java.util.List;

/**
 * The messages of a conversation: the time above a message that starts a time block, then the
 * sender's avatar, name and text; the user's own messages keep to the right.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private final Activity mContext;
    private final List mMessages;
    private final LayoutInflater mInflater;
    private final int mAvatarSize;
    /** While the list scrolls, a recycled row keeps the avatar it shows when it is the same. */
    private boolean mScrolling;

    public ChatMessageAdapter(Activity context, List messages) {
        mContext = context;
        mMessages = messages;
        mInflater = LayoutInflater.from(context);
        mAvatarSize = (int) context.getResources().getDimension(R.dimen.avatar_small);
    }

    public void setScrolling(boolean scrolling) {
        mScrolling = scrolling;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.item_chat_message, parent, false);
        ChatMessage message = (ChatMessage) mMessages.get(position);
        TextView time = (TextView) view.findViewById(R.id.txt_chat_time);
        // The time text is set even when hidden, so whether it shows depends only on showTime.
        time.setVisibility(message.showTime ? View.VISIBLE : View.GONE);
        time.setText(DateUtils.formatDateTime(mContext, message.timestamp,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        LinearLayout row = (LinearLayout) view.findViewById(R.id.layout_chat_row);
        // The inner row's gravity picks the side, so the user's own messages are pushed right.
        row.setGravity(message.isMine ? Gravity.RIGHT : Gravity.LEFT);
        ((TextView) view.findViewById(R.id.txt_chat_sender)).setText(message.senderName);
        ((TextView) view.findViewById(R.id.txt_chat_content)).setText(message.content);
        ImageView avatar = (ImageView) view.findViewById(R.id.img_chat_avatar);
        // The key joins name and avatar; a null part becomes "null" in the string, so a sender's
        // messages with a null avatar all share one key.
        String key = message.senderName + "|" + message.avatar;
        // Outside scrolling the avatar is loaded on every call; while scrolling, it is loaded only
        // when the key differs from the tag.
        if (!mScrolling || !key.equals(avatar.getTag())) {
            avatar.setTag(key);
            BitmapUtils.showAvatar(mContext, avatar, message.senderName == null ? "" : message.senderName,
                    message.avatar, mAvatarSize);
        }
        return view;
    }
}
