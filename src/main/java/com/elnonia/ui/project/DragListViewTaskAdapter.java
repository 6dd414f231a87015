/*
 * Binds tasks to rows of a drag-reorderable list, styling each row's checkbox, title, badges,
 * member avatars and labels. A drag controller sets the hidden position and the drop flag, and
 * getView reads both to hide the dragged row or show it again. A reorder is applied to the shadow
 * list mCopyList by exchangeData, which works out a new sort position from the neighbours in
 * data_task, writes it to the task cache and sends a move request. pastList then copies the shadow
 * order back into data_task. The shadow is filled only in the constructor, so later changes made
 * straight to data_task are not mirrored until pastList overwrites them.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.data.entity.Etask;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class DragListViewTaskAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list object itself, not a copy, so pastList changes the caller's list in
	 * place.
	 */
	public List<Task> data_task;
	/**
	 * Shadow order edited by exchangeData, while data_task keeps the order from before the drag so
	 * that neighbour positions can still be read from it.
	 */
	private List<Task> mCopyList = new ArrayList<Task>();
	/**
	 * The task moved by the last exchangeData call, kept in a field between calls.
	 */
	private Task theTask;
	/**
	 * -1 matches no row, because list positions start at 0.
	 */
	private int invisilePosition = -1; // 记录我们拖动item的position
	private boolean ShowItem = false; // 控制放下item是否显示

	/**
	 * Pixel size read once from a dimension resource and used as the maximum width and height of
	 * each member avatar.
	 */
	private int avater;

	public DragListViewTaskAdapter(Activity context, List<Task> data_task) {

		this.data_task = data_task;

		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Must run after data_task is assigned, because copyList iterates it.
		copyList();
		
		avater = (int)mContext.getResources().getDimension(R.dimen.avatar_small);
	}

	public void setInvisiblePosition(int location) {
		invisilePosition = location;
	}

	public void showDropItem(boolean show) {
		ShowItem = show;
	}

	@Override
	public int getCount() {
		return data_task.size();
	}

	@Override
	public Object getItem(int position) {
		return data_task.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so a row's id changes whenever it moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder_Task holder;
		final Task item = data_task.get(position);

		// A new view is inflated on every call and convertView is never reused, so state set on an
		// earlier row cannot carry over. For example, the strike-through flag set below is never
		// cleared, and it does not need to be.
		holder = new ViewHolder_Task();
		View mView = inflater.inflate(R.layout.listview_item_task, parent, false);

		setHolder(holder, mView, position);
		mView.setTag(holder);
		holder = (ViewHolder_Task) mView.getTag();

		if (item.isCompleted()) {
			holder.cb_complete.setImageResource(R.drawable.checkbox_yes);
		} else {
			holder.cb_complete.setImageResource(R.drawable.checkbox_no);
		}
		holder.title.setText(item.getTaskName());

		// Only completed tasks are greyed and struck through. Other rows keep the colour and flags
		// from the freshly inflated layout.
		if (item.isCompleted()) {
			holder.title.setTextColor(mContext.getResources().getColor(R.color.text_grey));
			holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		showBadges(holder, item);
		showMembers(holder, item.getSubscribers());
		showLables(holder, item);

		// There are four cases. While dropping, the dropped row shows with a plain white
		// background. Other rows get the normal background. While dragging, the hidden row turns
		// transparent with its children invisible, which leaves an empty gap of the same height.
		// Every other row is drawn as normal.
		if (ShowItem && position == invisilePosition) {
			holder.setAllVisibility( true);
			holder.main.clearFocus();
			holder.main.setBackgroundColor(Color.WHITE);

		} else if (ShowItem && position != invisilePosition) {
			holder.setAllVisibility( true);
			holder.main.setBackgroundResource(R.drawable.btn_bg_white);

		} else if (!ShowItem && position == invisilePosition) {
			holder.main.setBackgroundColor(Color.TRANSPARENT);
			holder.setAllVisibility( false);

		} else {
			holder.main.setBackgroundResource(R.drawable.btn_bg_white);
			holder.setAllVisibility(true);
		}

		return mView;
	}

	/**
	 * show members
	 * @param holder
	 * @param ownerIds
	 */
	private void showMembers(ViewHolder_Task holder, String[] ownerIds){
		// Old avatars are cleared first. With null or empty ids the method returns early and
		// leaves the layout's visibility as it was.
		holder.members.removeAllViews();
		
		if (ownerIds == null || ownerIds.length == 0) {
			return;
		}
		holder.members.setVisibility(View.VISIBLE);
		
		for (String uid : ownerIds) {
			//add avatar
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.avatar_default);
			ViewGroup.LayoutParams vp =
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(vp);
			img.setAdjustViewBounds(true);
			img.setMaxHeight(avater);
			img.setMaxWidth(avater);
			img.setScaleType(ScaleType.CENTER_CROP);
			// If the user is not in the cache, the default avatar set above stays in place.
			User u = UserManager.getInstance().fetchUserFromCacheByUid(uid);
			if(u != null){
				BitmapUtils.showAvatar(mContext, img, u.getDisplayName(),
						u.getAvatarUrl(), avater);
			}
			
			holder.members.addView(img);
		}
	}
	
	/**
	 * show badges
	 * @param holder
	 * @param task
	 */
	private void showBadges(ViewHolder_Task holder, Task task){

		if (task.isLocked()) {
			holder.layout_badge_lock.setVisibility(View.VISIBLE);
		} else {
			holder.layout_badge_lock.setVisibility(View.GONE);
		}

		// A due value of 0 means the task has no due date, so the date badge is hidden.
		if (task.getDue() != 0) {
			holder.layout_badge_date.setVisibility(View.VISIBLE);
			
			String dateShow = DateUtil.passedTime_short_exact(task.getDue());
			long endTime = task.getDue() ;

			// The overdue test runs first, so a due time below both getLastDayEnd() and
			// getTodayEnd() gets the overdue style. Completed tasks always fall through to the
			// default style.
			if (endTime < DateUtil.getLastDayEnd() && !task.isCompleted()) {
				holder.layout_badge_date.setBackgroundResource(R.drawable.badge_overdue);
				holder.badge_date.setTextColor(Constants.color_text_overdue);
				holder.badge_date_.setBackgroundResource(R.drawable.badge_date_overdue);
			} else if (endTime < DateUtil.getTodayEnd() && !task.isCompleted()) {
				holder.layout_badge_date.setBackgroundResource(R.drawable.badge_near);
				holder.badge_date.setTextColor(Constants.color_text_near);
				holder.badge_date_.setBackgroundResource(R.drawable.badge_date_near);
			} else {
				holder.layout_badge_date.setBackgroundDrawable(null);
				holder.badge_date.setTextColor(Constants.color_text_default);
				holder.badge_date_.setBackgroundResource(R.drawable.badge_date);
			}
			holder.badge_date.setText(dateShow);
		} else {
			holder.layout_badge_date.setVisibility(View.GONE);
		}

		if (task.getNumTotalCheckItems() != 0) {
			holder.layout_badge_todo.setVisibility(View.VISIBLE);
			// The badge reads as checked over total, for example "2/5". It switches to the done
			// style only when the two are equal, as in "5/5".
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

		if (task.getNumAttachments() != 0) {
			holder.layout_badge_attachment.setVisibility(View.VISIBLE);
			// Concatenating with "" passes text to setText. Passing the int alone would call the
			// overload that treats it as a string resource id.
			holder.badge_attachment.setText("" + task.getNumAttachments());
		} else {
			holder.layout_badge_attachment.setVisibility(View.GONE);
		}

		if (task.getNumComments() != 0) {
			holder.layout_badge_comment.setVisibility(View.VISIBLE);
			holder.badge_comment.setText("" + task.getNumComments());
		} else {
			holder.layout_badge_comment.setVisibility(View.GONE);
		}

		if(TextUtils.isEmpty(task.getDescription())){
			holder.layout_badge_desc.setVisibility(View.GONE);
		}else{
			holder.layout_badge_desc.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * holder binding
	 * @param holder
	 * @param mView
	 * @param position
	 */
	private void setHolder(ViewHolder_Task holder, View mView, int position){
		holder.main = (LinearLayout) mView.findViewById(R.id.layout_main);
		holder.labels = (FlowLayout) mView.findViewById(R.id.layout_labels);
		holder.line = (ImageView) mView.findViewById(R.id.line);
		holder.cb_complete = (ImageView) mView.findViewById(R.id.cb_complete);
		holder.title = (TextView) mView.findViewById(R.id.tv_title);
		holder.badges = (LinearLayout) mView.findViewById(R.id.layout_badges);
		
		holder.badge_date = (TextView) mView.findViewById(R.id.btn_date);
		holder.badge_todo = (TextView) mView.findViewById(R.id.btn_todo);
		holder.badge_attachment = (TextView) mView.findViewById(R.id.btn_attachment);
		holder.badge_comment = (TextView) mView.findViewById(R.id.btn_comment);
		
		holder.badge_date_ = (Button) mView.findViewById(R.id.btn_date_);
		holder.badge_todo_ = (Button) mView.findViewById(R.id.btn_todo_);
		holder.badge_attachment_ = (Button) mView.findViewById(R.id.btn_attachment_);
		holder.badge_comment_ = (Button) mView.findViewById(R.id.btn_comment_);
		
		holder.layout_badge_lock = (LinearLayout) mView.findViewById(R.id.layout_lock);
		holder.layout_badge_date = (LinearLayout) mView.findViewById(R.id.layout_date);
		holder.layout_badge_todo = (LinearLayout) mView.findViewById(R.id.layout_todo);
		holder.layout_badge_attachment = (LinearLayout) mView.findViewById(R.id.layout_attachment);
		holder.layout_badge_comment = (LinearLayout) mView.findViewById(R.id.layout_comment);
		holder.layout_badge_desc = (LinearLayout) mView.findViewById(R.id.layout_desc);
		
		holder.members = (FlowLayout) mView.findViewById(R.id.layout_members);
	}

	class ViewHolder_Task {
		LinearLayout main;
		FlowLayout labels;
		ImageView line;
		ImageView cb_complete;
		TextView title;
		LinearLayout badges;
		
		TextView badge_date;
		TextView badge_todo;
		TextView badge_attachment;
		TextView badge_comment;
		
		Button badge_date_;
		Button badge_todo_;
		Button badge_attachment_;
		Button badge_comment_;
		
		LinearLayout layout_badge_lock;
		LinearLayout layout_badge_date;
		LinearLayout layout_badge_todo;
		LinearLayout layout_badge_attachment;
		LinearLayout layout_badge_comment;
		LinearLayout layout_badge_desc;
		
		FlowLayout members;

		/**
		 * Hiding uses INVISIBLE rather than GONE, so the row keeps its measured height while
		 * dragged.
		 */
		public void setAllVisibility( boolean visibtity){
			if(visibtity){
				line.setVisibility(View.VISIBLE);
				cb_complete.setVisibility(View.VISIBLE);
				labels.setVisibility(View.VISIBLE);
				badges.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				members.setVisibility(View.VISIBLE);
			}else{
				cb_complete.setVisibility(View.INVISIBLE);
				labels.setVisibility(View.INVISIBLE);
				badges.setVisibility(View.INVISIBLE);
				title.setVisibility(View.INVISIBLE);
				members.setVisibility(View.INVISIBLE);
				line.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
	/**
	 * show labels
	 * @param holder
	 * @param task
	 */
	private void showLables(ViewHolder_Task holder, Task task){

		// The task is wrapped in an Etask so the shared label renderer can draw it into this row's
		// label layout.
		ProjectUtil.showLabels(mContext, holder.labels, new Etask(task), 1);
	}

	private Object getCopyItem(int position) {
		return mCopyList.get(position);
	}

	/**
	 * Copies references only, so setPosition on a task in mCopyList also changes the same task
	 * object seen through data_task.
	 */
	private void copyList() {
		mCopyList.clear();
		for (Task item : data_task) {
			mCopyList.add(item);
		}
	}

	/**
	 * Overwrites data_task with the shadow order. The adapter does not notify its observers here,
	 * so the caller must refresh the list.
	 */
	public void pastList() {
		data_task.clear();
		for (Task item : mCopyList) {
			data_task.add(item);
		}
	}

	/**
	 * Moves the task at startPos to endPos in mCopyList and gives it a position value that sorts
	 * between its new neighbours, using neighbour values read from the unchanged data_task.
	 */
	public void exchangeData(int startPos, int endPos) {

		if (startPos != endPos) {

			theTask = (Task) getCopyItem(startPos);

			if (startPos < endPos) {

				int position = 0;
				// When moving down, the task goes after the target. If the target is last, the new
				// value is the target's position plus Constants.posAdd plus 1. Otherwise it is the
				// midpoint with the next task plus 1; for example, 100 and 200 give 151.
				if(endPos==data_task.size()-1){
					position =  data_task.get(endPos).getPosition()
							+ Constants.posAdd + 1;
				}else{
					int p1 = data_task.get(endPos).getPosition();
					int p2 = data_task.get(endPos + 1).getPosition();
					position = (p1 + p2) / 2 + 1;
				}
				// Inserting first and then removing the earlier index shifts the task back to
				// endPos. For example, moving index 1 to 3 in [A,B,C,D,E] gives [A,B,C,D,B,E], and
				// removing index 1 gives [A,C,D,B,E].
				mCopyList.add(endPos + 1, theTask);
				mCopyList.get(endPos + 1).setPosition(position);
				mCopyList.remove(startPos);

			} else {

				int position = 0;
				int p1 = 0;
				int p2 = 0;
				// When moving up, the task goes between endPos-1 and endPos, with 0 as the lower
				// bound at the top. For example, p1=0 and p2=40 give 21.
				if (endPos == 0) {
					p1 = 0;
				} else {
					p1 = data_task.get(endPos - 1).getPosition();
				}

				p2 = data_task.get(endPos).getPosition();
				position = (p1 + p2) / 2 + 1;
				// Inserting at endPos, which is below startPos, pushes the original entry to
				// startPos+1, so that index is the one removed.
				mCopyList.add(endPos, theTask);
				mCopyList.get(endPos).setPosition(position);
				mCopyList.remove(startPos + 1);

			}

			boolean value;
			// True means the task moved down the list and is sent as the "after" flag, placing it
			// after the anchor task.
			if (endPos > startPos) {
				value = true;
			} else {
				value = false;
			}

			try{
				// The task that sat at endPos before the move is the anchor for the server call.
				Task task = data_task.get(endPos);
				// The cache gets the new position before the request is sent, so it holds the new
				// value whatever the server answers.
				TaskManager.getInstance().updateTaskPositionToCache(theTask.getTaskId(),
						theTask.getPosition());
				this.httpMoveTask(theTask.getTaskId(), theTask.getProjectId(), task.getTaskId(), theTask.getListId(),
					value);
			}catch(ArrayIndexOutOfBoundsException e){
				e.printStackTrace();
			}
		}
	}

	private void httpMoveTask(String taskId, String projectId, String toTaskId, String toListId, boolean after) {

		// Neither callback changes either list, so local order is not rolled back if the move
		// fails.
		TaskManager.getInstance().moveTask(taskId, projectId, toTaskId, toListId, after, new WebApiWithObjectResponse() {
			
			@Override
			public boolean onFailure(String message) {
				return super.onFailure(message);
			}
			
			@Override
			public void onSuccess(Object object) {
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {}
				});
			}
		});

	}

}
