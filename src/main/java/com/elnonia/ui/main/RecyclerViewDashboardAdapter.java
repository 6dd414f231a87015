/*
 * Turns the dashboard's mixed IEntity list into three kinds of rows: section labels, events and
 * tasks. getItemViewType chooses the kind from each entity's isData flag and class,
 * onCreateViewHolder inflates the matching layout, the ViewHolder finds only that layout's views,
 * and onBindViewHolder fills them. The list is kept by reference, not copied, so changes the owner
 * makes show after a notify. Checking off an open task calls back into the owning
 * DashBoardFragment's completeTask.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.view.WtCheckbox;
import com.elnonia.data.entity.Eevent;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecyclerViewDashboardAdapter extends RecyclerView.Adapter<RecyclerViewDashboardAdapter.ViewHolder> {

    /**
     * Optional. Rows get a click handler only if this is set before they are bound.
     */
    private OnItemClickListener mOnItemClickListener;

    private List<IEntity> mData;
    /**
     * LABEL_TYPE_TASK (1) is also the view type of every label row. LABEL_TYPE_EVENT is compared
     * only with EntityLabel.type, although its value 2 equals the view type TYPE_EVENT.
     */
    public static final int LABEL_TYPE_TASK = 1;
    public static final int LABEL_TYPE_EVENT = 2;
    public static final int TYPE_EVENT = 2;
    public static final int TYPE_TASK = 3;

    private Activity mActivity;
    private DashBoardFragment mFragment;

    public RecyclerViewDashboardAdapter(DashBoardFragment fragment, List<IEntity> data) {
        this.mFragment = fragment;
        // Taken once at construction, so the fragment must already be attached; getActivity
        // returns null otherwise.
        this.mActivity = fragment.getActivity();
        this.mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        // One layout per view type. Any other type would give a null holder, but getItemViewType
        // returns only 1, 2 or 3.
        switch (viewType) {
            case LABEL_TYPE_TASK:
                viewHolder = new ViewHolder(LayoutInflater.from(mActivity).
                        inflate(R.layout.recyclerview_md_item_tab, parent, false), viewType);
                break;
            case TYPE_EVENT:
                viewHolder = new ViewHolder(LayoutInflater.from(mActivity).
                        inflate(R.layout.recyclerview_md_item_event, parent, false), viewType);
                break;
            case TYPE_TASK:
                viewHolder = new ViewHolder(LayoutInflater.from(mActivity).
                        inflate(R.layout.recyclerview_md_item_task, parent, false), viewType);
                break;
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        IEntity entity = mData.get(position);
        switch (getItemViewType(position)) {
            case LABEL_TYPE_TASK:
                if (entity instanceof EntityLabel) {
                    EntityLabel el = (EntityLabel) entity;
                    // Title from data and side text from data1; task labels replace the side text
                    // below.
                    holder.tab1.setText(el.data);
                    holder.tab2.setText(el.data1);
                    int dwh = (int) mActivity.getResources().getDimension(R.dimen.show_popwindow_drawable_wh);
                    int drawablePadding = (int) mActivity.getResources().getDimension(R.dimen.margin_xsmall);

                    Drawable drawable;
                    if (el.type == LABEL_TYPE_TASK) {
                        drawable = mActivity.getResources().getDrawable(R.drawable.btn_msg_menu_gray);
                        // setCompoundDrawables draws a drawable within its own bounds, which
                        // default to zero size. Without setBounds the icon would not show.
                        drawable.setBounds(0, 0, dwh, dwh);
                        holder.tab2.setText(R.string.dashboard_sort_tasks);
                        holder.tab2.setCompoundDrawablePadding(drawablePadding);
                        holder.tab2.setCompoundDrawables(null, null, drawable, null);

                        // The empty message comes from data2 and shows only when showEmpty is set.
                        if (el.showEmpty) {
                            holder.tabEmpty.setVisibility(View.VISIBLE);
                            holder.tabEmpty.setText(el.data2);
                        } else {
                            holder.tabEmpty.setVisibility(View.GONE);
                        }

                        // For task labels the sort button appears only when showMore is set; event
                        // labels always show theirs.
                        if (el.showMore) {
                            holder.tab2.setVisibility(View.VISIBLE);
                        } else {
                            holder.tab2.setVisibility(View.GONE);
                        }

                    } else if (el.type == LABEL_TYPE_EVENT) {
                        drawable = mActivity.getResources().getDrawable(R.drawable.btn_goto_gray);
                        drawable.setBounds(0, 0, dwh, dwh);
                        holder.tab2.setVisibility(View.VISIBLE);
                        holder.tab2.setCompoundDrawablePadding(drawablePadding);
                        holder.tab2.setCompoundDrawables(null, null, drawable, null);

                        if (el.showEmpty) {
                            holder.tabEmpty.setVisibility(View.VISIBLE);
                            holder.tabEmpty.setText(el.data2);
                        } else {
                            holder.tabEmpty.setVisibility(View.GONE);
                        }
                    }

                }
                break;
            case TYPE_EVENT:
                final Eevent event = (Eevent) entity;
                // Each bind makes a fresh mutated copy from the holder's saved constant state.
                // Coloring one row therefore does not recolor other rows that share the drawable,
                // and every bind starts from the layout's original shape. An empty color keeps
                // that original color.
                final GradientDrawable shape = (GradientDrawable) holder.pointStartState.newDrawable().mutate();
                holder.pointStart.setImageDrawable(shape);
                final String color = event.getBackgroundColor();
                if (!TextUtils.isEmpty(color)) {
                    shape.setColor(Color.parseColor(color));
                }

                // Event start and end are epoch milliseconds, formatted in the device's default
                // time zone.
                String date_start = new SimpleDateFormat("HH:mm").format(new Date(event.getStart()));
                holder.timeStart.setText(date_start);
                holder.eventName.setText(event.getName());
                String location = event.getLocation();
                // An empty location clears the text, so a recycled row does not keep a previous
                // event's location.
                if (TextUtils.isEmpty(location)) {
                    holder.location.setText("");
                } else {
                    holder.location.setText(location);
                }

                long end = event.getEnd();
                Date endDate = new Date(end);
                String date_end;
                // An end on the same day shows as "HH:mm"; otherwise the month and day come first.
                // For example, an event from 23:00 to 01:30 the next morning shows its end as
                // "MM-dd 01:30" with that day's month and day.
                if (DateUtil.isInSameDay(event.getStart(), end)) {
                    date_end = new SimpleDateFormat("HH:mm").format(endDate);
                } else {
                    date_end = new SimpleDateFormat("MM-dd HH:mm").format(endDate);
                }
                holder.timeEnd.setText(date_end);

                break;
            case TYPE_TASK:
                final Etask task = (Etask) entity;
                holder.taskName.setText(task.getTaskName());

                DateUtil.showDueTimeOnTextView(task.getDue(), holder.taskDue);


                // The listener from an earlier binding of this recycled holder is removed before
                // the checked state is set.
                holder.cb.setOnCheckedChangeListener(null);
                // A completed task is checked, greyed and struck through, and gets no listener, so
                // toggling its checkbox does not call completeTask.
                if (task.isCompleted()) {
                    holder.cb.setChecked(true);
                    holder.taskName.setTextColor(mActivity.getResources().getColor(R.color.text_grey));

                    holder.taskName.setPaintFlags(holder.taskName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.cb.setChecked(false);
                    holder.taskName.setTextColor(mActivity.getResources().getColor(R.color.text));

                    // Only the strike-through bit is cleared; the AND with its complement keeps
                    // every other paint flag.
                    if ((holder.taskName.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                        holder.taskName.setPaintFlags(holder.taskName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    holder.cb.setOnCheckedChangeListener(new WtCheckbox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            // getAdapterPosition is read when the box is checked, not when the row
                            // was bound, so it stays right if rows moved since binding.
                            mFragment.completeTask(task, holder.getAdapterPosition());
                        }
                    });
                }

                // The project name shows only when the project is in ProjectManager's cache;
                // otherwise the text is cleared.
                Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(task.getProjectId());
                if (project != null) {
                    holder.taskInfo.setText(project.getName());
                } else {
                    holder.taskInfo.setText("");
                }
                break;
        }

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time.
                    mOnItemClickListener.onItemClick(position, v);
                }
            });
        }


    }


    @Override
    public int getItemCount() {
        return mData.size();

    }


    /**
     * Holds the views of one row kind. Fields that belong to the other kinds stay null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {


        TextView tab1, tab2, tabEmpty;

        ImageView pointStart, pointEnd;
        Drawable.ConstantState pointStartState;
        TextView timeStart, timeEnd;
        TextView eventName, location;


        WtCheckbox cb;
        TextView taskName, taskInfo, taskDue;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case LABEL_TYPE_TASK:
                    tab1 = (TextView) itemView.findViewById(R.id.tv_title);
                    tab2 = (TextView) itemView.findViewById(R.id.tv_desc);
                    tabEmpty = (TextView) itemView.findViewById(R.id.tv_empty);
                    break;
                case TYPE_EVENT:
                    pointStart = (ImageView) itemView.findViewById(R.id.img1);
                    // Saved once from the layout's original drawable, so each event bind can start
                    // from an unchanged copy.
                    pointStartState = pointStart.getDrawable().getConstantState();
                    pointEnd = (ImageView) itemView.findViewById(R.id.img2);
                    timeStart = (TextView) itemView.findViewById(R.id.tv_start);
                    timeEnd = (TextView) itemView.findViewById(R.id.tv_end);
                    eventName = (TextView) itemView.findViewById(R.id.tv_title);
                    location = (TextView) itemView.findViewById(R.id.tv_info);

                    break;
                case TYPE_TASK:
                    cb = (WtCheckbox) itemView.findViewById(R.id.cb_complete);
                    taskName = (TextView) itemView.findViewById(R.id.tv_title);
                    taskInfo = (TextView) itemView.findViewById(R.id.tv_info);
                    taskDue = (TextView) itemView.findViewById(R.id.tv_date);
                    break;
            }


        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only data entities that are an Etask or an Eevent get a task or event row. Every other
        // entity, whether a label or a data entity of another class, is shown as a label row.
        IEntity entity = mData.get(position);
        if (entity.isData()) {
            if (entity instanceof Etask) {
                return TYPE_TASK;
            } else if (entity instanceof Eevent) {
                return TYPE_EVENT;
            }
        }
        return LABEL_TYPE_TASK;
    }
}
