/*
 * Builds ListView rows from a mixed list of IEntity items. isData() tells activities from labels,
 * and the same test picks the view type, the clickable state and the layout used in getView. Label
 * rows show the EntityLabel's text. Activity rows take the Eactivity's Action, look up its creator
 * by uid and pass everything to the static actionRow, which binds the shared message row through a
 * ViewHolder kept in the view's tag.
 */
package com.elnonia.ui.activity;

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
import com.elnonia.data.entity.Eactivity;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.List;

/**
 * Feed rows for ActivityActivity: date labels (view type 1, not clickable) and activities (view
 * type 0) showing who did what, in which project, and when.
 */
public class ListViewActivityAdapter extends BaseAdapter {

    private final BaseActivity mActivity;
    /**
     * The list is held as given, so later changes to it show up after notifyDataSetChanged.
     */
    private final List<IEntity> mData;
    private final LayoutInflater mInflater;
    private final int mAvatarSize;

    public ListViewActivityAdapter(BaseActivity activity, List<IEntity> data) {
        mActivity = activity;
        mData = data;
        mInflater = LayoutInflater.from(activity);
        // getDimension returns pixels, and the cast drops the fraction.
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
        // Ids are positions, so they do not stay the same when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep ListView from handing a label's recycled view to an activity row, or
        // the other way round. getItemViewType's 0 and 1 must stay below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).isData() ? 0 : 1;
    }

    /**
     * Only activity rows take clicks; ActivityActivity casts every clicked row to Eactivity.
     */
    @Override
    public boolean isEnabled(int position) {
        return mData.get(position).isData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IEntity entity = mData.get(position);
        if (!entity.isData()) {
            if (convertView == null) {
                // Because of the view type split, a recycled view here is always a label view, so
                // only its text needs setting.
                convertView = mInflater.inflate(R.layout.listview_item_classify, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_classify)).setText(((EntityLabel) entity).data);
            return convertView;
        }

        Action action = ((Eactivity) entity).getAction();
        // The creator is looked up in the user cache; an unknown user shows the default avatar.
        User creator = UserManager.getInstance().fetchUserFromCacheByUid(action.getCreatorUid());
        // A creator missing from the cache gets an empty name.
        String name = creator == null ? "" : creator.getDisplayName();
        return actionRow(mActivity, mInflater, convertView, parent, action, name,
                creator == null ? null : creator.getAvatarUrl(), mAvatarSize);
    }

    /**
     * An activity's row (listview_item_msg): who (name and avatar) did what, in which project, with
     * its details, and when. Also used by the profile's news tab.
     */
    public static View actionRow(android.content.Context context, LayoutInflater inflater,
                                 View convertView, ViewGroup parent, Action action, String name,
                                 String avatarUrl, int avatarSize) {
        // convertView must be a view this method created, because its tag is read back as a
        // ViewHolder.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_msg, parent, false);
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

        holder.tv_name.setText(name);
        BitmapUtils.showAvatar(context, holder.img_head, name, avatarUrl, avatarSize);
        holder.tv_desc.setText(new ActivityActionUtil(action).getTitle());
        holder.tv_title.setText(action.getProjectName());
        String details = action.getDetails();
        // Visibility is set both ways because a recycled row may have hidden the content for an
        // earlier action.
        if (details == null || details.isEmpty()) {
            holder.tv_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(details);
        }
        holder.tv_date.setText(DateUtil.passedTime2(action.getCreatedAt()));
        return convertView;
    }

    /**
     * Holds the looked-up child views so that a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView img_head;
        TextView tv_name, tv_title, tv_content, tv_desc, tv_date;
    }
}
