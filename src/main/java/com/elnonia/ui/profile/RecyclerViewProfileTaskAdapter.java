/*
 * Binds a list of tasks to rows showing a read-only completion box, the title, the project name
 * and the due time, and forwards row taps to a listener. The list is the same instance
 * TasksFragment holds, so the fragment changes it in place and then notifies this adapter.
 */
package com.elnonia.ui.profile;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.view.WtCheckbox;
import com.elnonia.ui.main.OnItemClickListener;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.Task;

import java.util.List;

public class RecyclerViewProfileTaskAdapter extends RecyclerView.Adapter<RecyclerViewProfileTaskAdapter.ViewHolder> {

    private List<Task> mData;
    private Activity mActivity;
    private OnItemClickListener mOnItemClickListener;
    private TasksFragment mFragment;

    RecyclerViewProfileTaskAdapter(TasksFragment fragment, List<Task> data) {
        mFragment = fragment;
        // The activity is taken once here and used to inflate rows and read colors, so the
        // fragment must be attached when the adapter is created.
        mActivity = fragment.getActivity();
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_md_item_task, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Task task = mData.get(position);

        // The checkbox only reflects completion; disabling it keeps taps in the list from toggling
        // it.
        holder.cb.setEnabled(false);
        // Completed tasks get a grey, struck-through title.
        if (task.isCompleted()) {
            holder.cb.setChecked(true);
            holder.tv_title.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
            holder.tv_title.setPaintFlags(holder.tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.cb.setChecked(false);
            holder.tv_title.setTextColor(mActivity.getResources().getColor(R.color.text));
            // Rows are recycled, so a strike-through left by a completed task is cleared here; a
            // bit mask removes only that flag and keeps the other paint flags.
            if ((holder.tv_title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                holder.tv_title.setPaintFlags(holder.tv_title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        holder.tv_title.setText(task.getTaskName());
        // The project name comes from the cache; an uncached project shows an empty line instead
        // of a recycled row's old name.
        Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(task.getProjectId());
        if (project != null) {
            holder.tv_project.setText(project.getName());
        } else {
            holder.tv_project.setText("");
        }
        DateUtil.showDueTimeOnTextView(task.getDue(), holder.tv_date);

        // The listener receives the position captured at bind time; if no listener is set before
        // binding, rows get no click handler.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position, v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        WtCheckbox cb;
        TextView tv_title;
        TextView tv_project;
        TextView tv_date;

        public ViewHolder(View itemView) {
            super(itemView);

            cb = (WtCheckbox) itemView.findViewById(R.id.cb_complete);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_project = (TextView) itemView.findViewById(R.id.tv_info);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
