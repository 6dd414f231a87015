/*
 * Adapts a list of core notifier activities to rows. Each row's action, sender display name and
 * avatar url are handed to ListViewActivityAdapter.actionRow, which returns the row's view.
 */
package com.elnonia.ui.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnonia.R;
import com.elnonia.ui.activity.ListViewActivityAdapter;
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
    /**
     * The small avatar size, read once from resources in pixels; the int cast drops any fraction.
     */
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
        // Ids are just positions, so they change when the list shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = mData.get(position);
        // The recycled convertView and the avatar size are passed along unchanged; the Activity at
        // this position supplies the rest.
        return ListViewActivityAdapter.actionRow(mActivity, mInflater, convertView, parent,
                activity.getAction(), activity.getSenderDisplayName(), activity.getSenderAvatarUrl(),
                mAvatarSize);
    }
}
