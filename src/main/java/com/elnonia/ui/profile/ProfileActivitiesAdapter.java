package com.elnonia.ui.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.ui.activity.ActivityActionUtil;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Activity;

import java.util.List;

/**
 * Rows of the news tab of MyProfileActivity: who did what, in which project, and when. The list is
 * the fragment's own, positions match it one to one.
 */
public class ProfileActivitiesAdapter extends BaseAdapter {
    private final MyProfileActivity mActivity;
    private final List<Activity> mData;
    private final LayoutInflater mInflater;
    private final int mAvatarSize;

    public ProfileActivitiesAdapter(MyProfileActivity activity, List<Activity> data) {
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_msg, parent, false);
            holder = new ViewHolder();
            holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            // The unread, pending and count marks of the shared row layout are not used here.
            convertView.findViewById(R.id.img_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_ispending).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.tv_count).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Activity activity = mData.get(position);
        Action action = activity.getAction();
        holder.tv_name.setText(activity.getSenderDisplayName());
        BitmapUtils.showAvatar(mActivity, holder.img_head, activity.getSenderDisplayName(),
                activity.getSenderAvatarUrl(), mAvatarSize);
        holder.tv_desc.setText(new ActivityActionUtil(action).getTitle());
        holder.tv_title.setText(action.getProjectName());
        String details = action.getDetails();
        if (details == null || details.isEmpty()) {
            holder.tv_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(details);
        }
        holder.tv_date.setText(DateUtil.passedTime2(action.getCreatedAt()));
        return convertView;
    }

    class ViewHolder {
        ImageView img_head;
        TextView tv_name, tv_title, tv_content, tv_desc, tv_date;
    }
}
