/*
 * Binds each user in the caller's result list to a member row showing the display name, an avatar
 * drawn by BitmapUtils, and a divider on every row but the last. The role view is hidden when a
 * row is inflated. Rows are recycled through a ViewHolder tag, and the avatar size is read once
 * from resources in the constructor.
 */
package com.elnonia.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.solrevia.core.user.User;

import java.util.List;

/**
 * Rows of the users found by the add-member search: avatar and display name.
 */
public class ListViewAddSearchAdapter extends BaseAdapter {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * The caller's result list, refilled in place before notifyDataSetChanged.
     */
    private List<User> mUsers;
    /**
     * The avatar_small dimension in pixels, cut to an int by the cast; it is read once here rather
     * than on every bind.
     */
    private int mAvatarSize;

    public ListViewAddSearchAdapter(BaseActivity activity, List<User> users) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mUsers = users;
        mAvatarSize = (int) activity.getResources().getDimension(R.dimen.avatar_small);
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_member, parent, false);
            holder = new ViewHolder();
            holder.header = (ImageView) convertView.findViewById(R.id.img_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_title);
            holder.line = convertView.findViewById(R.id.line);
            // Found users have no role in the team or project yet.
            convertView.findViewById(R.id.role).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = mUsers.get(position);
        holder.name.setText(user.getDisplayName());
        // Runs on every bind, recycled rows included, and receives both the display name and the
        // URL along with the precomputed size.
        BitmapUtils.showAvatar(mActivity, holder.header, user.getDisplayName(), user.getAvatarUrl(),
                mAvatarSize);
        // Only the last position hides the divider: with one user, position 0 equals getCount() -
        // 1, so that single row has no line.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        ImageView header;
        TextView name;
        View line;
    }
}
