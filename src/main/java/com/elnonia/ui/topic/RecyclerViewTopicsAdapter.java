/*
 * Binds Topic objects from a caller-owned list into RecyclerView rows. onCreateViewHolder inflates
 * a row and caches its six views in ViewHolder. onBindViewHolder fills them from the topic and
 * looks up the creator only in UserManager's cache. It also attaches click and long-click handlers
 * that report the bound position to whichever listener is set at click time. The avatar pixel size
 * is read once, from the avatar_small dimension, when the adapter is built.
 */
package com.elnonia.ui.topic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.ui.main.OnItemClickListener;
import com.elnonia.ui.main.OnItemLongClickListener;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.List;

/**
 * RecyclerView adapter for a project's topics: creator avatar and name, title, summary, time of
 * the last activity and comment count. Row clicks and long clicks go to optional listeners.
 */
public class RecyclerViewTopicsAdapter extends RecyclerView.Adapter<RecyclerViewTopicsAdapter.ViewHolder> {

    /**
     * Holds the six views of recyclerview_item_topic, looked up once per created row rather than
     * on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_head;
        TextView tv_title;
        TextView tv_content;
        TextView tv_name;
        TextView tv_date;
        TextView tv_comment;

        public ViewHolder(View itemView) {
            super(itemView);
            img_head = (ImageView) itemView.findViewById(R.id.img_head);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
        }
    }

    private BaseActivity mActivity;
    /**
     * The caller's list, refilled in place before notifyDataSetChanged.
     */
    private List<Topic> mData;
    /**
     * Both listeners may be null and may be set at any time; the row handlers read them when a
     * click happens, not when binding.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Pixel size passed to BitmapUtils.showAvatar, the avatar_small dimension truncated to an int.
     */
    private int mAvatarSize;

    public RecyclerViewTopicsAdapter(BaseActivity activity, List<Topic> data) {
        mActivity = activity;
        mData = data;
        mAvatarSize = (int) activity.getResources().getDimension(R.dimen.avatar_small);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_item_topic, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The click handlers below capture this bind's position, and that is the value they later
        // report.
        Topic topic = mData.get(position);
        holder.tv_title.setText(topic.getName());
        holder.tv_content.setText(topic.getSummary());
        // The newer of the last reply and the last edit is shown.
        holder.tv_date.setText(DateUtil.passedTime2(Math.max(topic.getLastReplyAt(),
                topic.getLastUpdatedAt())));
        // The count is turned into a string first, because setText with a bare int would treat it
        // as a string resource id.
        holder.tv_comment.setText(String.valueOf(topic.getNumComments()));

        // A creator missing from the cache gets the default avatar and no name; both are set on
        // every bind because holders are reused.
        User creator = UserManager.getInstance().fetchUserFromCacheByUid(topic.getCreator());
        if (creator != null) {
            holder.tv_name.setText(creator.getDisplayName());
            BitmapUtils.showAvatar(mActivity, holder.img_head, creator.getDisplayName(),
                    creator.getAvatarUrl(), mAvatarSize);
        } else {
            holder.tv_name.setText("");
            holder.img_head.setImageResource(R.drawable.avatar_default);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener set does nothing.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(position, v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the long click returns false, so the event is not consumed and
                // normal long-press handling continues.
                if (mOnItemLongClickListener != null) return mOnItemLongClickListener.onLongClick(position, v);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
