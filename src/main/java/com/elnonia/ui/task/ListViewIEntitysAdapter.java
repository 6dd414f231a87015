/*
 * Binds a mixed list of task rows and label header rows into a ListView, using view type 0 for
 * tasks and 1 for headers as reported by each entity's type(). Task rows reuse a ViewHolder and
 * are filled in order: labels, checkbox and title styling, badges for due date, check items,
 * attachments and comments, then the cached project badge and the divider line. Tapping the
 * checkbox while the network is available flips the task's completed flag, redraws, and sends the
 * change through TaskManager. A failure callback reverts that flag on the UI thread and redraws
 * again. The list passed to the constructor is kept by reference and read by index, so the
 * caller's changes show up on the next notifyDataSetChanged.
 */
package com.elnonia.ui.task;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.TaskDataContext;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListViewIEntitysAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private ArrayList<IEntity> data_task;
	private Typeface mFace;
	private LayoutInflater inflater;
	/**
	 * When false, each bound task row has its layout_item padding set to zero; when true the row
	 * keeps whatever padding it already has.
	 */
	private boolean isAll;

	public ListViewIEntitysAdapter(BaseActivity context, ArrayList<IEntity> data_task) {
		this.data_task = data_task;
		this.mContext = context;
		// Loaded once per adapter; the glyph strings put into the project badge only render as
		// icons with this typeface.
		mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
		inflater = LayoutInflater.from(mContext);
	}

	public void setIsAll(boolean bo) {
		isAll = bo;
	}

	@Override
	public int getViewTypeCount() {
		// ListView recycles convertView per type, so type() on every entity must return 0 or 1;
		// getView only builds rows for those two values.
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
		// Rows whose entity reports isData() as false, such as header rows, cannot be clicked or
		// selected.
		return data_task.get(position).isData();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity; callers needing the entity must index the
		// list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IEntity task = data_task.get(position);
		ViewHolder holder;
		switch (getItemViewType(position)) {
			case 0 :
				// Type 0 is assumed to always be an Etask; any other class reporting type 0 fails
				// this cast.
				final Etask task_ = (Etask) task;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listview_item_task_my, parent, false);
					holder = new ViewHolder();
					setHolder(holder, convertView, position);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (!isAll) {
					holder.layout_item.setPadding(0, 0, 0, 0);
				}
				showLables(holder, task_);
				// The task rides on the checkbox's default tag so the click listener can get it
				// back from the clicked view; the title TextView is stored under the tag_ischecked
				// key.
				holder.cb_complete.setTag(task_);
				holder.cb_complete.setTag(R.id.tag_ischecked, holder.title);
				// Both branches set color and strike-through because a recycled row may still
				// carry the previous task's styling.
				if (task_.isCompleted()) {
					holder.cb_complete.setImageResource(R.drawable.checkbox_yes);
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text_grey));
					holder.title.setPaintFlags((holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG));
				} else {
					holder.cb_complete.setImageResource(R.drawable.checkbox_no);
					holder.title.setTextColor(mContext.getResources().getColor(R.color.text));
					if ((holder.title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
						holder.title.setPaintFlags(holder.title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					}
				}
				holder.title.setText(task_.getTaskName());
				showBadges(holder, task_);
				showProject(holder, task_.getProjectId());
				// The divider is hidden on the last row and on any row directly followed by a
				// header; with 5 rows, position 4 hides it, and position 2 hides it if position 3
				// is an EntityLabel.
				if ((position < getCount() - 1 && (data_task.get(position + 1) instanceof EntityLabel))
						|| position == getCount() - 1) {
					holder.line.setVisibility(View.INVISIBLE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
				// The listener is set again on every bind and reads the task from the view's tag,
				// so it always acts on the task currently bound to this row.
				holder.cb_complete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NetUtils.isNetworkAvailable()) {
							Task task_com = (Task) v.getTag();
							task_com.getTaskId();
							final ImageView img = (ImageView) v;
							img.setImageResource(R.drawable.checkbox_yes);
							// The flag is changed before the request so notifyDataSetChanged
							// redraws the row in its new state at once; httpCompleteTask undoes
							// the change if the request fails.
							if (!task_com.isCompleted()) {
								task_com.setCompleted(true);
								httpCompleteTask(true, task_com.getTaskId(), task_com.getProjectId(),img);
							} else {
								task_com.setCompleted(false);
								httpCompleteTask(false, task_com.getTaskId(), task_com.getProjectId(),img);
							}
							notifyDataSetChanged();

						}
					}
				});

				break;

			case 1 :
				// Header rows ignore convertView and inflate a new view each time; the label's
				// data is shown through string concatenation.
				convertView = inflater.inflate(R.layout.listview_item_classify, parent, false);
				((TextView) convertView.findViewById(R.id.tv_classify)).setText(((EntityLabel) task).data + "");
				break;
			default :
				;
		}

		return convertView;
	}

	/**
	 * Hides the project badge when the project is not in the cache.
	 */
	private void showProject(ViewHolder holder, String projectId) {
		String projectName;
		String projectPicture;
		// Only the in-memory project cache is consulted; a project not yet cached hides the badge.
		Project projectEntity = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
		if (projectEntity != null) {
			projectName = projectEntity.getName();
			projectPicture = projectEntity.getApperanceForegroundSymbol();
			holder.layout_badge_project.setVisibility(View.VISIBLE);
			// The project's symbol name with dashes replaced by underscores is looked up as a
			// string resource; for example "file-text" becomes "file_text", and a name with no
			// such resource yields 0 and falls back to icon_book.
			String icon_name = projectPicture.replace("-", "_");
			int String_id = mContext.getResources().getIdentifier(icon_name, "string", "com.elnonia");
			if (String_id == 0) {
				String_id = R.string.icon_book;
			}
			String s = mContext.getResources().getString(String_id);
			holder.badge_project_.setTypeface(mFace);
			holder.badge_project_.setText(s);
			holder.badge_project_.setTextColor(mContext.getResources().getColor(R.color.badge_default_textcolor));

			holder.badge_project.setText(projectName);
		} else {
			holder.layout_badge_project.setVisibility(View.GONE);
		}

	}

	private void showLables(ViewHolder holder, Etask task) {
		ProjectUtil.showLabels(mContext, holder.labels, task, 1);
	}

	/**
	 * Each badge section is shown only when its count or due time is nonzero and hidden otherwise,
	 * so recycled rows never keep a stale badge.
	 */
	private void showBadges(ViewHolder holder, Etask task) {
		// 显示截止日期

		if (task.getDue() != 0) {
			holder.layout_badge_date.setVisibility(View.VISIBLE);
			// The due timestamp is in milliseconds and is shown as month-day in the device's
			// default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			String date = sdf.format(new Date(task.getDue()));
			// time is the milliseconds left until due; negative on an open task picks the overdue
			// style, and fewer than 24 whole hours picks the near style. For example 90 minutes
			// gives 5,400,000 ms, which integer division turns into 1 hour, so it is near; 30
			// hours falls to the default style. Completed tasks always get the default style.
			long time = task.getDue() - System.currentTimeMillis();
			if (time < 0 && !task.isCompleted()) {
				holder.layout_badge_date.setBackgroundResource(R.drawable.badge_overdue);
				holder.badge_date.setTextColor(Constants.color_text_overdue);
				holder.badge_date_.setBackgroundResource(R.drawable.badge_date_overdue);
			} else if (time / 1000 / 60 / 60 < 24 && !task.isCompleted()) {
				holder.layout_badge_date.setBackgroundResource(R.drawable.badge_near);
				holder.badge_date.setTextColor(Constants.color_text_near);
				holder.badge_date_.setBackgroundResource(R.drawable.badge_date_near);
			} else {
				holder.layout_badge_date.setBackgroundDrawable(null);
				holder.badge_date.setTextColor(Constants.color_text_default);
				holder.badge_date_.setBackgroundResource(R.drawable.badge_date);
			}
			holder.badge_date.setText(date);
		} else {
			holder.layout_badge_date.setVisibility(View.GONE);
		}

		// 显示子任务

		if (task.getNumTotalCheckItems() != 0) {
			holder.layout_badge_todo.setVisibility(View.VISIBLE);
			// Shown as checked/total, e.g. "3/5"; the done style is used only when both counts are
			// equal.
			holder.badge_todo.setText(task.getNumCheckedItems() + "/" + task.getNumTotalCheckItems());
			if (task.getNumTotalCheckItems() == task.getNumCheckedItems()) {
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

		// 显示附件

		if (task.getNumAttachments() != 0) {
			holder.layout_badge_attachment.setVisibility(View.VISIBLE);
			holder.badge_attachment.setText(task.getNumAttachments() + "");
		} else {
			holder.layout_badge_attachment.setVisibility(View.GONE);
		}

		// 显示评论

		if (task.getNumComments() != 0) {
			holder.layout_badge_comment.setVisibility(View.VISIBLE);
			holder.badge_comment.setText(task.getNumComments() + "");
		} else {
			holder.layout_badge_comment.setVisibility(View.GONE);
		}

	}

	/**
	 * Resolves every child view once, when the row is first inflated; getView then only reads the
	 * cached references.
	 */
	private void setHolder(ViewHolder holder, View convertView, int position) {
		holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
		holder.labels = (FlowLayout) convertView.findViewById(R.id.layout_labels);
		holder.cb_complete = (ImageView) convertView.findViewById(R.id.cb_complete);
		holder.title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.badges = (LinearLayout) convertView.findViewById(R.id.layout_badges);
		holder.badge_date = (TextView) convertView.findViewById(R.id.btn_date);
		holder.badge_project = (TextView) convertView.findViewById(R.id.tv_projectname);
		holder.badge_todo = (TextView) convertView.findViewById(R.id.btn_todo);
		holder.badge_attachment = (TextView) convertView.findViewById(R.id.btn_attachment);
		holder.badge_comment = (TextView) convertView.findViewById(R.id.btn_comment);
		holder.badge_date_ = (Button) convertView.findViewById(R.id.btn_date_);
		holder.badge_todo_ = (Button) convertView.findViewById(R.id.btn_todo_);
		holder.badge_attachment_ = (Button) convertView.findViewById(R.id.btn_attachment_);
		holder.badge_comment_ = (Button) convertView.findViewById(R.id.btn_comment_);
		holder.badge_project_ = (Button) convertView.findViewById(R.id.btn_project);
		holder.layout_badge_date = (LinearLayout) convertView.findViewById(R.id.layout_date);
		holder.layout_badge_todo = (LinearLayout) convertView.findViewById(R.id.layout_todo);
		holder.layout_badge_attachment = (LinearLayout) convertView.findViewById(R.id.layout_attachment);
		holder.layout_badge_comment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
		holder.layout_badge_project = (LinearLayout) convertView.findViewById(R.id.layout_project);
		holder.members = (FlowLayout) convertView.findViewById(R.id.layout_members);
		holder.line = (ImageView) convertView.findViewById(R.id.line);
	}

	/**
	 * 完成或取消完成任务的网络请求模块
	 * 
	 * @param completed
	 * @param taskId
	 * @param projectId
	 * @param img
	 */
	private void httpCompleteTask(final boolean completed, final String taskId, String projectId, final ImageView img) {
		// onSuccess does nothing, so the optimistic flag set by the click stays as it is.
		TaskManager.getInstance().markTaskAsCompleted(completed, taskId, projectId, new WebApiResponse() {

			@Override
			public void onSuccess() {
			}

			@Override
			public boolean onFailure(String errorMessage) {
				// The task flag and the list are updated on the UI thread.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The task's completed flag is reverted and the rows are rebound from it.
						for (IEntity entity : data_task) {
							// Matching is by taskId across the whole list, so every entry with
							// that id is set back to the opposite of the requested state.
							if (entity instanceof Etask && taskId.equals(((Etask) entity).getTaskId())) {
								((Etask) entity).setComplete(!completed);
							}
						}
						notifyDataSetChanged();
					}
				});

				// The superclass decides the return value; the revert above only updates local
				// state and the list.
				return super.onFailure(errorMessage);
			}
		});
	}

	/**
	 * Completes or uncompletes a task through TaskDataContext off the UI thread. It must be
	 * executed with the two string parameters that TaskDataContext expects. On a non-OK result it
	 * sets the checkbox image to unchecked and shows a network error toast.
	 */
	private class Http_TaskComplete extends AsyncTask<String, Integer, HbExecuteResult<Void>> {

		boolean complete;
		ImageView img;

		public Http_TaskComplete(boolean complete, ImageView img) {
			this.complete = complete;
			this.img = img;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HbExecuteResult<Void> doInBackground(String... params) {
			// Needs at least two params; fewer throws ArrayIndexOutOfBoundsException on the
			// background thread.
			return complete ? TaskDataContext.getInstance().complete(params[0], params[1]) : TaskDataContext.getInstance()
					.uncomplete(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(HbExecuteResult<Void> result) {
			if (!HbResultCode.OK.equals(result.code)) {
				img.setImageResource(R.drawable.checkbox_no);
				ProjectUtil.showNetErrorToast(mContext, result.code, false, "完成任务");

			}
		}
	}

	/**
	 * One instance per inflated task row, stored as the row's tag and fetched again when the row
	 * is recycled.
	 */
	class ViewHolder {
		LinearLayout layout_item;
		FlowLayout labels;
		ImageView cb_complete;// 完成按钮
		TextView title; // 任务标题
		LinearLayout badges; // 徽章区域
		TextView badge_date;// 日期
		TextView badge_todo;// 子任务
		TextView badge_attachment;// 附件
		TextView badge_comment;// 评论
		Button badge_date_;// 日期
		Button badge_todo_;// 子任务
		Button badge_attachment_;// 附件
		Button badge_comment_;// 评论

		LinearLayout layout_badge_date;// 日期
		LinearLayout layout_badge_todo;// 子任务
		LinearLayout layout_badge_attachment;// 附件
		LinearLayout layout_badge_comment;// 评论

		FlowLayout members;// 成员
		Button badge_project_;// 所属项目
		TextView badge_project;// 项目名称
		LinearLayout layout_badge_project;

		ImageView line;
	}

}
