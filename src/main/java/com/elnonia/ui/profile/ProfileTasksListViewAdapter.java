/*
 * Adapter that renders a mixed list of IEntity items: label rows and task rows. It holds the
 * caller's list by reference, so the owner's changes appear after notifyDataSetChanged. getView
 * chooses the row kind from getItemViewType. Label rows get a fresh header view each time. Task
 * rows reuse a ViewHolder_Task and are filled with the title, labels, member avatars, and badges
 * for due date, checklist progress, attachments, comments and description.
 */
package com.elnonia.ui.profile;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileTasksListViewAdapter extends BaseAdapter {
    private List<IEntity> mData;
    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * The avatar size in pixels, read once from resources; it caps each avatar image and is passed
     * to BitmapUtils.
     */
    private int diameter;

    public ProfileTasksListViewAdapter(Activity context, List<IEntity> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        diameter = (int) context.getResources().getDimension(R.dimen.avatar_small);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entity, so callers read the entity from their own
        // list, as the tasks fragment does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        IEntity entity = mData.get(position);
        // Task entities (isData true) are type 1 and labels are type 0; both values must stay
        // below getViewTypeCount.
        return entity.isData() ? 1 : 0;
    }

    // label rows and task rows must not be recycled into each other
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder_Task holder;
        switch (getItemViewType(position)) {
            case 0:
                // Any entity whose isData is false must be an EntityLabel, or this cast throws
                // ClassCastException.
                EntityLabel label = (EntityLabel) mData.get(position);
                // Label rows ignore convertView and inflate a new view every time.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_classify, parent, false);
                TextView tv_classify = (TextView) convertView.findViewById(R.id.tv_classify);
                tv_classify.setText(label.data);
                break;
            case 1:
                final Etask etask = (Etask) mData.get(position);
                // Because the two view types are kept apart, a non-null convertView here is always
                // a task row that carries a ViewHolder_Task tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_item_task, parent, false);
                    holder = new ViewHolder_Task();
                    setHolder(holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder_Task) convertView.getTag();
                }

                // If any step throws NullPointerException, the stack trace is printed and the
                // remaining steps are skipped, so those parts keep whatever the reused row showed
                // before.
                try {
                    holder.title.setText(etask.getTaskName());
                    showLables(holder, etask);
                    showMembers(holder, etask.getViewingMembers());
                    showBadges(holder, etask);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;
        }

        return convertView;
    }

    private void setHolder(ViewHolder_Task holder, View convertView) {
        holder.main = (LinearLayout) convertView.findViewById(R.id.layout_main);
        holder.labels = (FlowLayout) convertView.findViewById(R.id.layout_labels);
        holder.line = (ImageView) convertView.findViewById(R.id.line);
        holder.cb_complete = (ImageView) convertView.findViewById(R.id.cb_complete);
        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.badges = (LinearLayout) convertView.findViewById(R.id.layout_badges);
        holder.badge_date = (TextView) convertView.findViewById(R.id.btn_date);
        holder.badge_todo = (TextView) convertView.findViewById(R.id.btn_todo);
        holder.badge_attachment = (TextView) convertView.findViewById(R.id.btn_attachment);
        holder.badge_comment = (TextView) convertView.findViewById(R.id.btn_comment);
        holder.badge_date_ = (Button) convertView.findViewById(R.id.btn_date_);
        holder.badge_todo_ = (Button) convertView.findViewById(R.id.btn_todo_);
        holder.badge_attachment_ = (Button) convertView.findViewById(R.id.btn_attachment_);
        holder.badge_comment_ = (Button) convertView.findViewById(R.id.btn_comment_);
        holder.layout_badge_date = (LinearLayout) convertView.findViewById(R.id.layout_date);
        holder.layout_badge_todo = (LinearLayout) convertView.findViewById(R.id.layout_todo);
        holder.layout_badge_attachment = (LinearLayout) convertView.findViewById(R.id.layout_attachment);
        holder.layout_badge_comment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
        holder.layout_badge_desc = (LinearLayout) convertView.findViewById(R.id.layout_desc);
        holder.members  = (FlowLayout) convertView.findViewById(R.id.layout_members);
    }

    private void showLables(ViewHolder_Task holder, Etask etask) {
        ProjectUtil.showLabels(mContext, holder.labels, etask, 1);
    }

    private void showBadges(ViewHolder_Task holder, Etask etask) {
        // date
        if (etask.getDue() != 0) {
            holder.layout_badge_date.setVisibility(View.VISIBLE);
            // The due value is used as epoch milliseconds and formatted as month-day in the
            // default locale.
            String text = new SimpleDateFormat("MM-dd").format(new Date(etask.getDue()));

            // show outOfDate
            long currTime = System.currentTimeMillis();
            // Milliseconds left until the due time; the value is negative once the due time has
            // passed.
            long date = etask.getDue() - currTime;

            // A task past due and not completed gets the overdue style.
            if (date < 0 && !etask.isCompleted()) { // 逾期
                holder.layout_badge_date.setBackgroundResource(R.drawable.badge_overdue);
                holder.badge_date.setTextColor(Constants.color_text_overdue);
                holder.badge_date_.setBackgroundResource(R.drawable.badge_date_overdue);
            } else if (date / 1000 / 60 / 60 < 24 && !etask.isCompleted()) { // 还有24小时到期
                holder.layout_badge_date.setBackgroundResource(R.drawable.badge_near);
                holder.badge_date.setTextColor(Constants.color_text_near);
                holder.badge_date_.setBackgroundResource(R.drawable.badge_date_near);
            } else {
                // The default branch resets the background and colours explicitly, because a
                // reused row could still carry a previous task's overdue or near styling.
                holder.layout_badge_date.setBackgroundDrawable(null);
                holder.badge_date.setTextColor(Constants.color_text_default);
                holder.badge_date_.setBackgroundResource(R.drawable.badge_date);
            }

            holder.badge_date.setText(text);
        } else {
            holder.layout_badge_date.setVisibility(View.GONE);
        }

        // todo
        if (etask.getNumTotalCheckItems() != 0) {
            holder.layout_badge_todo.setVisibility(View.VISIBLE);
            // Shows checked over total items, for example "2/5".
            holder.badge_todo.setText(etask.getNumCheckedItems() + "/" + etask.getNumTotalCheckItems());
            // The done style is used only when every checklist item is checked.
            if (etask.getNumTotalCheckItems() == etask.getNumCheckedItems()) {
                holder.layout_badge_todo.setBackgroundResource(R.drawable.badge_done);
                holder.badge_todo.setTextColor(Constants.color_text_todo_done);
                holder.badge_todo_.setBackgroundResource(R.drawable.badge_todo_complete);
            } else {
                holder.layout_badge_todo.setBackgroundDrawable(null);
                holder.badge_todo.setTextColor(Constants.color_text_default);
                holder.badge_todo_.setBackgroundResource(R.drawable.badge_todo_uncomplete);
            }
        } else {
            holder.layout_badge_todo.setVisibility(View.GONE);
        }

        // attachment
        if (etask.getNumAttachments() != 0) {
            holder.layout_badge_attachment.setVisibility(View.VISIBLE);
            holder.badge_attachment.setText(etask.getNumAttachments() + "");
        } else {
            holder.layout_badge_attachment.setVisibility(View.GONE);
        }

        // comment
        if (etask.getNumComments() != 0) {
            holder.layout_badge_comment.setVisibility(View.VISIBLE);
            holder.badge_comment.setText(etask.getNumComments() + "");
        } else {
            holder.layout_badge_comment.setVisibility(View.GONE);
        }

        // desc
        if (TextUtils.isEmpty(etask.getDescription())) {
            holder.layout_badge_desc.setVisibility(View.GONE);
        } else {
            holder.layout_badge_desc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 头像的显示
     * @param holder
     * @param members
     */
    private void showMembers(ViewHolder_Task holder, String[] members) {
        // Avatars from the row's previous use are removed first. With no members, the emptied
        // container keeps whatever visibility it had.
        holder.members.removeAllViews();
        if (members == null || members.length == 0)
            return;
        holder.members.setVisibility(View.VISIBLE);

        for(String uid : members){
            ImageView image = new ImageView(mContext);
            image.setImageResource(R.drawable.avatar_default);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setAdjustViewBounds(true);
            image.setMaxHeight(diameter);
            image.setMaxWidth(diameter);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A member not found in the user cache keeps the default avatar image.
            final User user = UserManager.getInstance().fetchUserFromCacheByUid(uid);
            if(user != null){
                BitmapUtils.showAvatar(mContext, image,  user.getDisplayName(), user.getAvatarUrl(), diameter);
            }

            holder.members.addView(image);
        }
    }

    /**
     * Caches a task row's child views in its tag, so findViewById runs only once for each inflated
     * row.
     */
    class ViewHolder_Task {
        LinearLayout main;
        FlowLayout labels;
        ImageView line;
        ImageView cb_complete;
        TextView title;
        LinearLayout badges;
        LinearLayout layout_badge_date;
        TextView badge_date;
        LinearLayout layout_badge_todo;
        TextView badge_todo;
        LinearLayout layout_badge_attachment;
        TextView badge_attachment;
        LinearLayout layout_badge_comment;
        TextView badge_comment;
        LinearLayout layout_badge_desc;
        Button badge_date_;
        Button badge_todo_;
        Button badge_attachment_;
        Button badge_comment_;
        FlowLayout members;

        /**
         * Passing true shows all the parts, and passing false hides them with INVISIBLE, so the
         * row keeps its size.
         */
        public void setAllVisibility(boolean visibility) {
            if (visibility) {
                line.setVisibility(View.VISIBLE);
                cb_complete.setVisibility(View.VISIBLE);
                labels.setVisibility(View.VISIBLE);
                badges.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                members.setVisibility(View.VISIBLE);
            } else {
                cb_complete.setVisibility(View.INVISIBLE);
                labels.setVisibility(View.INVISIBLE);
                badges.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
                members.setVisibility(View.INVISIBLE);
                line.setVisibility(View.INVISIBLE);
            }
        }
    }
}
