/*
 * Binds each task in a list to an archive row. A row shows a completion checkbox with a
 * struck-through grey title for done tasks, a due-date badge coloured by how close the date is,
 * counters for checklist items, attachments and comments, and label chips. onCreateViewHolder
 * inflates a row, and Holder looks up its child views once. onBindViewHolder then resets every one
 * of those views from the Task at that position, because RecyclerView reuses holders across tasks.
 * Clicks and long clicks go to listeners given through the two setters, which are read when the
 * event fires, so they can be set at any time.
 */
package com.elnonia.ui.task;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.data.entity.Etask;
import com.elnonia.ui.main.OnItemClickListener;
import com.elnonia.ui.main.OnItemLongClickListener;
import com.solrevia.core.task.Task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecyclerViewArchiveTasksAdapter extends
        RecyclerView.Adapter<RecyclerViewArchiveTasksAdapter.Holder> {

    /**
     * Read by position in onBindViewHolder and getItemCount; the caller keeps this same list
     * object, so it must notify the adapter after changing it.
     */
    private List<Task> mData;
    /**
     * Used as the inflater context, for resource colours and for drawing labels.
     */
    private Activity mActivity;

    /**
     * Null until set, and clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    /**
     * Null until set; while it is null, long clicks return false, so the event is not consumed.
     */
    private OnItemLongClickListener mOnItemLongClickListener;

    void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    RecyclerViewArchiveTasksAdapter(Activity activity, List<Task> data) {
        this.mActivity = activity;
        this.mData = data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_md_item_archivetask, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Task task = mData.get(position);
        boolean complete = task.isCompleted();
        if (complete) {
            holder.checkbox.setImageResource(R.drawable.checkbox_yes);
            holder.name.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
            // The flag is ORed in here and masked out in the else branch, because a reused holder
            // may still carry the strike-through from an earlier task.
            holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.checkbox.setImageResource(R.drawable.checkbox_no);
            holder.name.setTextColor(mActivity.getResources().getColor(R.color.text));
            if ((holder.name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                holder.name.setPaintFlags(holder.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        holder.name.setText(task.getTaskName());
        long due = task.getDue();
        // A due of 0 means the task has no date, so the whole badge is hidden.
        if (due != 0) {
            holder.layout.setVisibility(View.VISIBLE);
            String date = new SimpleDateFormat("MM-dd").format(new Date(due));
            // Overdue applies only to past dates on unfinished tasks; completed tasks skip both
            // coloured branches and get the plain badge.
            if (due < System.currentTimeMillis() && !complete) {
                holder.layout.setBackgroundResource(R.drawable.badge_overdue);
                holder.date.setTextColor(Constants.color_text_overdue);
                holder.img_due.setImageResource(R.drawable.badge_date_overdue);
            } else if ((due - System.currentTimeMillis()) / 1000 / 60 / 60 < 24 && !complete) {
                holder.layout.setBackgroundResource(R.drawable.badge_near);
                holder.date.setTextColor(Constants.color_text_near);
                holder.img_due.setImageResource(R.drawable.badge_date_overdue);
            } else {
                // Clearing the background drops an overdue or near badge left on a reused row.
                holder.layout.setBackgroundDrawable(null);
                holder.date.setTextColor(Constants.color_text_default);
                holder.img_due.setImageResource(R.drawable.badge_task_board_due);
            }
            holder.date.setText(date);
        } else {
            holder.layout.setVisibility(View.GONE);
        }
        int totalCheckItemCount = task.getNumTotalCheckItems();
        // Each counter is hidden and also has its text cleared, so a hidden view holds no stale
        // count from another task.
        if (totalCheckItemCount == 0) {
            holder.checkitem.setVisibility(View.GONE);
            holder.checkitem.setText("");
        } else {
            holder.checkitem.setVisibility(View.VISIBLE);
            // For example, 2 of 5 items checked shows "2/5".
            holder.checkitem.setText(task.getNumCheckedItems() + "/" + totalCheckItemCount);
        }

        int atts = task.getAttachments().length;
        if (atts == 0) {
            holder.attachment.setVisibility(View.GONE);
            holder.attachment.setText("");
        } else {
            holder.attachment.setVisibility(View.VISIBLE);
            holder.attachment.setText(String.valueOf(atts));
        }

        int comments = task.getNumComments();
        if (comments == 0) {
            holder.comment.setVisibility(View.GONE);
            holder.comment.setText("");
        } else {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(String.valueOf(comments));
        }
        // Label chips are drawn into the FlowLayout from an Etask wrapping this task.
        ProjectUtil.showLabels(mActivity, holder.labels, new Etask(task), 1);

        // Both listeners capture the position bound here; they are replaced on every bind, so a
        // reused view reports its current row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener)
                    mOnItemClickListener.onItemClick(position, v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != mOnItemLongClickListener)
                    return mOnItemLongClickListener.onLongClick(position, v);
                return false;
            }
        });
    }

    /**
     * Caches the row's child views, found by id once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        private ImageView checkbox;
        private ImageView img_due;
        private TextView name;
        private TextView date;
        private TextView checkitem;
        private TextView attachment;
        private FlowLayout labels;
        private TextView comment;
        private LinearLayout layout;

        Holder(View itemView) {
            super(itemView);
            this.labels = (FlowLayout) itemView.findViewById(R.id.layout_labels);
            this.checkbox = (ImageView) itemView.findViewById(R.id.cb_complete);
            this.name = (TextView) itemView.findViewById(R.id.tv_title);
            this.checkitem = (TextView) itemView.findViewById(R.id.tv_todo);
            this.img_due = (ImageView) itemView.findViewById(R.id.img1);
            this.date = (TextView) itemView.findViewById(R.id.tv_date);
            this.attachment = (TextView) itemView.findViewById(R.id.tv_attach);
            this.comment = (TextView) itemView.findViewById(R.id.tv_comment);
            this.layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }
    }

    @Override
    public int getItemCount() {
        // One row per task, with no header rows.
        return mData.size();
    }
}
