/*
 * Adapter that shows one comment per row. Each row is inflated from the comment item layout, then
 * filled with the comment text, a relative creation time, and the author's name and avatar from
 * the user cache. The adapter keeps the list it is given, so the owning activity edits that list
 * and then calls notifyDataSetChanged to redraw the rows.
 */
package com.elnonia.ui.applications;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.CustomViewFactory;
import com.elnonia.core.utils.DateUtil;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.List;

public class RecyclerViewBaseAppDetailAdapter extends RecyclerView.Adapter<RecyclerViewBaseAppDetailAdapter.Holder> {
    private BaseAppDetailActivity mActivity;
    private List<Comment> mData;

    RecyclerViewBaseAppDetailAdapter(BaseAppDetailActivity activity, List<Comment> data) {
        mActivity = activity;
        // The reference is stored, not copied. TaskDetailActivity clears and refills this same
        // list.
        mData = data;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_md_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position indexes mData directly, and the row count is mData.size(), so the list must
        // not change between a notify and the binds that follow it.
        Comment obj = mData.get(position);
        holder.info.setText(obj.getText());
        holder.date.setText(DateUtil.passedTime2(obj.getCreatedAt()));
        setAvatarAndName(obj.getCreatorUid(), holder.title, holder.header);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * The name and avatar are set only when the uid is in the user cache. An uncached uid leaves
     * both views showing whatever they held before.
     */
    private void setAvatarAndName(String uid, TextView tvName, ImageView imgAvatar) {
        User user = UserManager.getInstance().fetchUserFromCacheByUid(uid);
        if (user != null) {
            String name = user.getDisplayName();
            tvName.setText(name);
            BitmapUtils.showAvatar(mActivity, imgAvatar, name, user.getAvatarUrl(), CustomViewFactory.avatarSmall);
        }
    }


    /**
     * Looks up the row's views once, when the holder is created, so each bind reuses them without
     * calling findViewById again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView header;

        TextView title;
        TextView info;
        TextView date;
        LinearLayout attachmentsLayout;

        public Holder(View itemView) {
            super(itemView);
            header = (ImageView) itemView.findViewById(R.id.img_head);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            info = (TextView) itemView.findViewById(R.id.tv_info);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            attachmentsLayout = (LinearLayout) itemView.findViewById(R.id.layout_container);
        }

    }
}
