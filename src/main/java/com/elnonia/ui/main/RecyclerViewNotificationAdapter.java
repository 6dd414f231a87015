/*
 * Binds a list of Notification objects to RecyclerView rows that share one row layout.
 * onCreateViewHolder inflates the row, and ViewHolder looks up its child views once.
 * onBindViewHolder then fills those views from the notification at the given position, and the
 * action type decides what the app-name line, the info line and the count badge show. Clicks and
 * long clicks on a row go to listeners set through the two setters, along with the row position;
 * either listener may be left unset.
 */
package com.elnonia.ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.ui.message.NotifierUtil;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Notification;

import java.util.List;

class RecyclerViewNotificationAdapter extends RecyclerView.Adapter<RecyclerViewNotificationAdapter.ViewHolder> {
    /**
     * Taken from the fragment in the constructor and cast to MainActivity, so the fragment must
     * already be attached to a MainActivity; otherwise getActivity gives null and the constructor
     * fails, or the cast throws.
     */
    private MainActivity mActivity;
    private MessagesFragment mFragment;
    /**
     * Avatar size in pixels, read from the avatar_small dimension; the cast drops any fractional
     * part.
     */
    private int diameter;

    /**
     * Held and read directly by getItemCount and onBindViewHolder, so the adapter has to be
     * notified whenever this list changes.
     */
    private List<Notification> mData;


    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;


    RecyclerViewNotificationAdapter(MessagesFragment fragment, List<Notification> data) {
        mActivity = (MainActivity) fragment.getActivity();
        mFragment = fragment;
        mData = data;
        diameter = (int) mActivity.getResources().getDimension(R.dimen.avatar_small);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_md_item_notifycation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Notification notification = mData.get(position);
        Action action = notification.getAction();

        holder.userName.setText(notification.getSenderDisplayName());
        NotifierUtil notifierUtil = new NotifierUtil(notification);
        holder.actionName.setText(notifierUtil.getTitleByActionType());

        // Rows are recycled, so the count is hidden first on every bind; only five of the info
        // types below turn it on again, so a count from an earlier row never stays visible.
        holder.count.setVisibility(View.GONE);

        // Types 18 to 24 show a project or team name in place of the app name and always hide the
        // info line; every other type takes the default branch.
        switch (notification.getAction().getType()) {
            // project related actions show the project name
            case 18:
            case 19:
            case 20:
            case 21:
                holder.appName.setText(action.getProjectName());
                holder.info.setVisibility(View.GONE);
                break;
            // team related actions show the team name
            case 22:
            case 23:
            case 24:
                holder.appName.setText(action.getTeamName());
                holder.info.setVisibility(View.GONE);
                break;

            default:
                holder.appName.setText(notification.getTargetAppName());
                // Eleven types show the action details in the info line, and any other type hides
                // it; for example, type 14 shows details with no count, while type 30 shows
                // details and a count.
                if (action.getType() == 14
                        || action.getType() == 11
                        || action.getType() == 12
                        || action.getType() == 10
                        || action.getType() == 13
                        || action.getType() == 15
                        || action.getType() == 31
                        || action.getType() == 30
                        || action.getType() == 28
                        || action.getType() == 32
                        || action.getType() == 29) {
                    holder.info.setVisibility(View.VISIBLE);
                    holder.info.setText(action.getDetails());
                    switch (action.getType()) {
                        case 31:
                        case 30:
                        case 28:
                        case 32:
                        case 29:
                            holder.count.setVisibility(View.VISIBLE);
                            // The badge shows how many ids the notification holds; for example, an
                            // array of three gives "3", and appending "" turns the int into a
                            // string.
                            holder.count.setText(notification.getNids().length + "");
                            break;
                    }
                } else {
                    holder.info.setVisibility(View.GONE);
                }
                break;
        }

        holder.date.setText(DateUtil.passedTime2(action.getCreatedAt()));
        BitmapUtils.showAvatar(mActivity, holder.header, notification.getSenderDisplayName(), notification.getSenderAvatarUrl(), diameter);

        if (notification.isRead()) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }

        if (notification.isPending()) {
            holder.isPending.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the pending marker keeps its space in the row.
            holder.isPending.setVisibility(View.INVISIBLE);
        }

        // The listener captures the position this row had when it was last bound, and that value
        // is what gets reported on click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the click happens, so a listener set after binding still
                // receives clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, v);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onLongClick(position, v);
                    return true;
                }
                // With no long click listener, returning false leaves the long press unconsumed,
                // so the view's click listener can also fire when the press is released.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Keeps the row's child views found once at creation, so binding does no further lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView header;
        ImageView icon;
        TextView userName;
        TextView actionName;
        TextView appName;
        TextView info;
        TextView date;
        TextView count;
        ImageView isPending;

        public ViewHolder(View itemView) {
            super(itemView);

            header = (ImageView) itemView.findViewById(R.id.img_head);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            userName = (TextView) itemView.findViewById(R.id.tv_name);
            actionName = (TextView) itemView.findViewById(R.id.tv_action);
            appName = (TextView) itemView.findViewById(R.id.tv_app_name);
            info = (TextView) itemView.findViewById(R.id.tv_info);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            count = (TextView) itemView.findViewById(R.id.tv_count);
            isPending = (ImageView) itemView.findViewById(R.id.img_ispending);
        }
    }
}
