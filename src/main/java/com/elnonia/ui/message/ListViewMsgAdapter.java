/*
 * Binds each Message of a list to an inbox row. getView inflates a row once and keeps its child
 * views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups. Each call
 * then sets every field from the message, including hiding the parts that don't apply, so nothing
 * from a recycled row's earlier message stays on screen. MessageUtil supplies the action text and
 * tells which templates carry a target name.
 */
package com.elnonia.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.data.entity.Message;

import java.util.ArrayList;

/**
 * Inbox rows for the HTTP messages of InboxActivity: sender, what happened (from the template),
 * the entity name, the comment or list name for templates that have a target, the time, and the
 * unread and pending marks.
 */
public class ListViewMsgAdapter extends BaseAdapter {

    private final BaseActivity mActivity;
    private final ArrayList<Message> mData;
    private final LayoutInflater mInflater;
    /**
     * getDimension returns a float in pixels; the cast truncates it once here instead of on every
     * row.
     */
    private final int mAvatarSize;

    public ListViewMsgAdapter(BaseActivity activity, ArrayList<Message> data) {
        mActivity = activity;
        mData = data;
        mInflater = LayoutInflater.from(activity);
        mAvatarSize = (int) activity.getResources().getDimension(R.dimen.avatar_small);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: its children are found once and cached in the tag;
        // otherwise the cached holder is reused as is.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_msg, parent, false);
            holder = new ViewHolder();
            holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.img_ispending = (ImageView) convertView.findViewById(R.id.img_ispending);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message msg = mData.get(position);
        // The server's message list carries no sender; the row then shows the default avatar.
        String senderName = msg.sender == null ? "" : msg.sender.getDisplayName();
        String senderAvatar = msg.sender == null ? null : msg.sender.getAvatarUrl();
        holder.tv_name.setText(senderName);
        BitmapUtils.showAvatar(mActivity, holder.img_head, senderName, senderAvatar, mAvatarSize);

        // The action text comes from MessageUtil's title without the sender's name, because the
        // name already has its own line in the row.
        holder.tv_desc.setText(new MessageUtil(msg).getTitle_nobody());
        holder.tv_title.setText(msg.e_name);
        // The target line shows only when both the template has a target and the message names
        // one; otherwise it is GONE so it takes no room.
        if (MessageUtil.haveTarget(msg.template) && msg.t_name != null) {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(msg.t_name);
        } else {
            holder.tv_content.setVisibility(View.GONE);
        }
        // A message without a publish time shows an empty date rather than failing in DateUtil.
        holder.tv_date.setText(msg.published == null ? "" : DateUtil.passedTime2(msg.published));
        // The count badge is hidden on every row.
        holder.tv_count.setVisibility(View.GONE);
        // Only isRead equal to 0 shows the unread mark; any other value hides it.
        holder.img_icon.setVisibility(msg.isRead == 0 ? View.VISIBLE : View.GONE);
        // Only is_pending equal to 1 shows the mark; otherwise it is INVISIBLE, so it still holds
        // its space and the row layout stays the same.
        holder.img_ispending.setVisibility(msg.is_pending == 1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        ImageView img_head, img_icon, img_ispending;
        TextView tv_name, tv_title, tv_content, tv_desc, tv_date, tv_count;
    }
}
