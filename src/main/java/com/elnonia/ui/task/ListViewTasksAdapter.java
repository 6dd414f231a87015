/*
 * Binds a mixed list of task rows and section headers to a ListView, choosing each row's layout
 * from the entry's `type()`: 0 inflates a recycled task row with a ViewHolder, and 1 inflates a
 * header showing the label's data. A task row shows its labels, a completion checkbox with grey
 * struck-through title when done, badges for due date, checklist progress, attachments and
 * comments, and the project from the project cache. Tapping the checkbox while online flips its
 * icon at once and sends a completion request through TaskManager, whose failure callback flips
 * the icon back. `setIsAll` must be called before binding for its padding rule to apply.
 */
package com.elnonia.ui.task;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.TaskManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListViewTasksAdapter extends BaseAdapter {
	/**
	 * Positions index this list directly; entries whose type is 1 are cast to EntityLabel in
	 * getView even though the list is declared with Etask.
	 */
	private ArrayList<Etask> data_task;
	private LayoutInflater inflater;
	private BaseActivity mContext;
	/**
	 * Icon font applied to the project badge button so the project symbol string renders as a
	 * glyph.
	 */
	private Typeface mFace;
	/**
	 * When false, getView zeroes the task row's padding on every bind; when true the padding is
	 * left as it is.
	 */
	private boolean isAll;
	public ListViewTasksAdapter(BaseActivity context, ArrayList<Etask> data_task) {
		this.data_task = data_task;
		mContext = context;
		
		// Loading the font once here avoids reading the asset on every row bind.
		mFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/fontawesome-webfont.ttf");
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setIsAll(boolean bo) {
		isAll = bo;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return data_task.get(position).type();
	}

	@Override
	public int getCount() {
		return data_task.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return data_task.get(position).isData();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity, so callers must index the data list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		IEntity task = data_task.get(position);
		switch (getItemViewType(position)) {
		case 0:
			final Etask task_=(Etask)task;
			// The holder is built only when a row is first inflated; recycled rows reuse the
			// holder stored in the view's tag, so every bind below must reset any state a previous
			// task left.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_task_my,
						parent, false);
				holder = new ViewHolder();
				setHolder(holder, convertView, position);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			if (!isAll) {
			    holder.layout_item.setPadding(0, 0, 0, 0);
			}
			
			// 显示labels
			showLables(holder, task_);

			// The task is stored as the checkbox's plain tag so the click listener reads whichever
			// task is currently bound, not one captured when the view was created.
			holder.cb_complete.setTag(task_);
			holder.cb_complete.setTag(R.id.tag_ischecked, holder.title);
			
			//显示完成
			if (task_.isCompleted()) {
				holder.cb_complete.setImageResource(R.drawable.checkbox_yes);
				holder.title.setTextColor(mContext.getResources().getColor(
						R.color.text_grey));
				holder.title.setPaintFlags(holder.title.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.cb_complete.setImageResource(R.drawable.checkbox_no);
				holder.title.setTextColor(mContext.getResources().getColor(
						R.color.text));

				// Clears the strike-through only when it is set, since a recycled row may still
				// carry it from a completed task.
				if ((holder.title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0)
					holder.title.setPaintFlags(holder.title.getPaintFlags()
							& ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			holder.title.setText(task_.getTaskName());
			//显示tag
			showBadges(holder, task_);
			
			showProject(holder, task_.getProjectId());

			// hide the divider before a section label and after the last item
			if ((position < getCount() - 1
					&& (IEntity) data_task.get(position + 1) instanceof EntityLabel)
					|| position == getCount() - 1) {
				holder.line.setVisibility(View.INVISIBLE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			
			holder.cb_complete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Offline taps are ignored entirely, with no icon change and no request.
					if(!NetUtils.isNetworkAvailable()) {return;}
					Etask task_com=(Etask)v.getTag();
					((ImageView)v).setImageResource(task_com.isCompleted() ? R.drawable.checkbox_no : R.drawable.checkbox_yes);
					// The state sent is the opposite of the task's current completion, so a done
					// task is sent false and an open one true.
					if (!task_com.isCompleted()) {
						httpCompleteTask(true, task_com.getTaskId(), task_com.getProjectId(),(ImageView)v);
					} else {
						httpCompleteTask(false, task_com.getTaskId(), task_com.getProjectId(),(ImageView)v);
					}
					notifyDataSetChanged();
				}
			});
			break;
		case 1:
			// Header rows are inflated fresh on each bind rather than recycled; string
			// concatenation shows "null" if the label data is null.
			convertView = inflater.inflate(R.layout.listview_item_classify,
					parent, false);
			((TextView) convertView.findViewById(R.id.tv_classify))
					.setText(""+((EntityLabel) task).data);
			break;
		}

		return convertView;
	}

	private void showProject(ViewHolder holder, String projectID) {
		// The project is read only from the in-memory cache; no request is made here.
		Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectID);
		// A project missing from the cache hides the project badge.
		if(project==null) {
			holder.layout_badge_project.setVisibility(View.GONE);
			return;
		}
		String projectName = project.getName();
		String projectPicture = project.getApperanceForegroundSymbol();
		holder.layout_badge_project.setVisibility(View.VISIBLE);
		// The symbol name is turned into a resource name, e.g. "book-open" becomes "book_open",
		// then looked up as a string resource in the app package.
		String icon_name = projectPicture.replace("-", "_");
		int String_id = mContext.getResources().getIdentifier(icon_name,
					"string", "com.elnonia");
		// getIdentifier returns 0 when no such resource exists, so unknown symbols fall back to
		// the book icon.
		if (String_id == 0)
				String_id = R.string.icon_book;
		String s = mContext.getResources().getString(String_id);
		holder.badge_project_.setTypeface(mFace);
		holder.badge_project_.setText(s);
		holder.badge_project_.setTextColor(mContext.getResources().getColor(
				R.color.badge_default_textcolor));
		holder.badge_project.setText(projectName);
	}

	/**
	 * Cached child views of one task row, filled once per inflated view by setHolder.
	 */
	class ViewHolder {
		LinearLayout layout_item;
		FlowLayout labels;
		ImageView cb_complete;
		TextView title;

		LinearLayout badges;
		TextView badge_date;
		TextView badge_project;
		TextView badge_todo;
		TextView badge_attachment;
		TextView badge_comment;

		Button badge_date_;
		Button badge_todo_;
		Button badge_attachment_;
		Button badge_comment_;
		Button badge_project_;
		LinearLayout layout_badge_date;
		LinearLayout layout_badge_todo;
		LinearLayout layout_badge_attachment;
		LinearLayout layout_badge_comment;
		LinearLayout layout_badge_project;

		FlowLayout members;
		ImageView line;
	}
		
	/**显示labels**/
	private void showLables(ViewHolder holder, Etask task) {
		// Delegates label rendering into the row's FlowLayout, passing mode 1 to ProjectUtil.
		ProjectUtil.showLabels(mContext, holder.labels, task, 1);
	}

	/**显示Badges**/
	private void showBadges(ViewHolder holder, Etask task) {
		// date
		if (task.getDue() != 0) {
			holder.layout_badge_date.setVisibility(View.VISIBLE);
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
			String date = formatter.format(new Date(task.getDue()));
			// Milliseconds until due; negative once the due time has passed.
			long time = task.getDue() - System.currentTimeMillis();
			// 如果时间已过
			if (time < 0 && !task.isCompleted()) {
				holder.layout_badge_date
						.setBackgroundResource(R.drawable.badge_overdue);
				holder.badge_date
						.setTextColor(Constants.color_text_overdue);
				holder.badge_date_
						.setBackgroundResource(R.drawable.badge_date_overdue);
			} else if ((time / 1000 / 60 / 60) < 24 && !task.isCompleted()) {
				holder.layout_badge_date
						.setBackgroundResource(R.drawable.badge_near);
				holder.badge_date.setTextColor(Constants.color_text_near);
				holder.badge_date_
						.setBackgroundResource(R.drawable.badge_date_near);
			} else {
				// Resetting the background and colours is needed because a recycled row may carry
				// the overdue or near style.
				holder.layout_badge_date.setBackgroundDrawable(null);
				holder.badge_date
						.setTextColor(Constants.color_text_default);
				holder.badge_date_.setBackgroundResource(R.drawable.badge_date);
			}
			holder.badge_date.setText(date);
		} else {
			holder.layout_badge_date.setVisibility(View.GONE);
		}
		// todo
		if (task.getNumTotalCheckItems() != 0) {
			holder.layout_badge_todo.setVisibility(View.VISIBLE);
			// Shown as checked over total, e.g. "3/5"; the done style applies only when the two
			// counts are equal.
			holder.badge_todo.setText(task.getNumCheckedItems() + "/"
					+ task.getNumTotalCheckItems());
			// 如果todo全部完成
			if (task.getNumTotalCheckItems() == task.getNumCheckedItems()) {
				holder.layout_badge_todo.setBackgroundResource(R.drawable.badge_done);
				holder.badge_todo.setTextColor(Constants.color_text_todo_done);
				holder.badge_todo_.setBackgroundResource(R.drawable.badge_todo_complete);
			}else{
				holder.layout_badge_todo.setBackgroundDrawable(null);
				holder.badge_todo.setTextColor(Constants.color_text_default);
				holder.badge_todo_.setBackgroundResource(R.drawable.badge_todo_uncomplete);
			}
		} else {
			holder.layout_badge_todo.setVisibility(View.GONE);
		}
		// attachment
		if (task.getNumAttachments() != 0) {
			holder.layout_badge_attachment.setVisibility(View.VISIBLE);
			// The count is shown as plain text; a zero count hides the badge instead.
			holder.badge_attachment.setText("" + task.getNumAttachments());
		} else {
			holder.layout_badge_attachment.setVisibility(View.GONE);
		}

		// comment
		if (task.getNumComments() != 0) {
			holder.layout_badge_comment.setVisibility(View.VISIBLE);
			holder.badge_comment.setText("" + task.getNumComments());
		} else {
			holder.layout_badge_comment.setVisibility(View.GONE);
		}
	}

	/**
	 * An http request to mark if the task is finished
	 * @param completed
	 * @param taskId
	 * @param projectId
	 * @param img
	 */
	private void httpCompleteTask(final boolean completed, String taskId, String projectId, final ImageView img) {
		// The success callback does nothing, so the optimistically flipped icon stays as it is.
		TaskManager.getInstance().markTaskAsCompleted(completed, taskId, projectId, new WebApiResponse() {
			@Override
			public void onSuccess() {}

			@Override
			public boolean onFailure(String error) {
				// The revert is posted with runOnUiThread so the image is changed on the UI thread
				// whichever thread delivers the failure.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Reverts the checkbox to its previous state when the request fails.
						img.setImageResource(completed ? R.drawable.checkbox_no : R.drawable.checkbox_yes);
					}
				});
				// Returns the base class result so the default failure handling still applies.
				return super.onFailure(error);
			}
		});
		
	}
	
	private void setHolder(ViewHolder holder, View convertView,
			int position) {
		// Each child is looked up by id once per inflated row; later binds read these cached
		// references instead of calling findViewById.
		holder.layout_item = (LinearLayout) convertView
				.findViewById(R.id.layout_item);
		holder.labels = ((FlowLayout) convertView
				.findViewById(R.id.layout_labels));
		holder.cb_complete = ((ImageView) convertView.findViewById(R.id.cb_complete));
		holder.title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.badges = (LinearLayout) convertView
				.findViewById(R.id.layout_badges);
		holder.badge_date = (TextView) convertView.findViewById(R.id.btn_date);
		holder.badge_project = (TextView) convertView
				.findViewById(R.id.tv_projectname);
		holder.badge_todo = (TextView) convertView.findViewById(R.id.btn_todo);
		holder.badge_attachment = (TextView) convertView
				.findViewById(R.id.btn_attachment);
		holder.badge_comment = (TextView) convertView
				.findViewById(R.id.btn_comment);
		holder.badge_date_ = (Button) convertView.findViewById(R.id.btn_date_);
		holder.badge_todo_ = (Button) convertView.findViewById(R.id.btn_todo_);
		holder.badge_attachment_ = (Button) convertView
				.findViewById(R.id.btn_attachment_);
		holder.badge_comment_ = (Button) convertView
				.findViewById(R.id.btn_comment_);
		holder.badge_project_ = (Button) convertView
				.findViewById(R.id.btn_project);
		holder.layout_badge_date = (LinearLayout) convertView
				.findViewById(R.id.layout_date);
		holder.layout_badge_todo = (LinearLayout) convertView
				.findViewById(R.id.layout_todo);
		holder.layout_badge_attachment = (LinearLayout) convertView
				.findViewById(R.id.layout_attachment);
		holder.layout_badge_comment = (LinearLayout) convertView
				.findViewById(R.id.layout_comment);
		holder.layout_badge_project = (LinearLayout) convertView
				.findViewById(R.id.layout_project);
		holder.members = ((FlowLayout) convertView
				.findViewById(R.id.layout_members));
		holder.line = ((ImageView) convertView
				.findViewById(R.id.line));
	}
}
