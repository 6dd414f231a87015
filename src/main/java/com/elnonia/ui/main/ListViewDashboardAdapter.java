/*
 * Drives a dashboard list that mixes section labels, events and tasks held in one shared list of
 * IEntity, choosing one of three row kinds per item. Tapping a task's checkbox marks the task
 * complete at once: it is removed from the list, its plan counter on DashBoardFragment drops by
 * one, the fragment reloads from cache, and only then is the server asked. The task waits in
 * pendingTasks until the reply, and on failure it is put back as incomplete. Header labels read
 * the fragment's counters to decide what they show. A header's sort button opens a popup whose two
 * choices call back into the fragment.
 */
package com.elnonia.ui.main;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.Constants;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.Eevent;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityLabelWithHeader;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.TaskManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListViewDashboardAdapter extends BaseAdapter implements OnClickListener{
	private BaseActivity mContext;
	private LayoutInflater inflater;
	/**
	 * Same list object the caller passed in; the checkbox handler removes items from it directly,
	 * so the caller sees the removal.
	 */
	private ArrayList<IEntity> data;
	
	/**
	 * The three type values are 0, 1 and 2, matching getViewTypeCount; ListView needs every type
	 * to lie in the range from zero up to that count.
	 */
	private final int TYPE_CLASSIFY = 0;
	private final int TYPE_EVENT = 1;
	private final int TYPE_TASK = 2;
	
	public boolean haveTasks = true;
	public boolean haveEvents = true;
	
	private PopupWindow popupWindow;
	DashBoardFragment mFragment;
	/**
	 * Tasks whose completion request is still in flight, keyed by task id; success drops the entry
	 * and failure takes it back out to restore the task.
	 */
	private final HashMap<String, Etask> pendingTasks = new HashMap<String, Etask>();
	
	public ListViewDashboardAdapter(BaseActivity context, ArrayList<IEntity> data, DashBoardFragment mFragment){
		this.data = data;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.mFragment = mFragment;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		IEntity ie = data.get(position);
		// Label entities, and data items that are neither tasks nor events, all fall through to
		// TYPE_CLASSIFY.
		if(ie.isData()){
			if(ie instanceof  Etask){
				return TYPE_TASK;
			}else if(ie instanceof Eevent){
				return TYPE_EVENT;
			}else{
				return TYPE_CLASSIFY;
			}
		}
		return TYPE_CLASSIFY;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Data rows and header labels are clickable, while plain EntityLabel rows are disabled.
		return data.get(position).isData() ? true : (data.get(position) instanceof EntityLabelWithHeader) ? true : false;
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts for every later row when an item is removed.
		return position;
	}
	
	/**
	 * Holders cache the findViewById lookups and ride in the row view's tag, so a recycled row
	 * skips the lookups.
	 */
	class ViewHolder_Event{
		TextView tv_date;
		TextView tv_name;
		TextView tv_date_end;
		ImageView img_color;
		ImageView line;
	}
	
	class ViewHolder_Task{
		TextView tv_date;
		TextView tv_name;
		TextView tv_project_name;
		ImageView img_cb;
		ImageView line;
	}
	
	@SuppressLint("CutPasteId")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Task and event rows reuse convertView through their holders. Classify rows always
		// inflate a fresh view, because that one type covers two different layouts and a recycled
		// view could have the wrong one.
		switch(getItemViewType(position)){
			case TYPE_TASK:
				Etask task = (Etask) data.get(position);
				final ViewHolder_Task holder_task;
				if(convertView==null){
					convertView = inflater.inflate(R.layout.listview_item_task_dashboard, parent, false);
					holder_task = new ViewHolder_Task();
					holder_task.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					holder_task.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
					holder_task.line = (ImageView) convertView.findViewById(R.id.line);
					holder_task.img_cb = (ImageView) convertView.findViewById(R.id.cb_complete);
					holder_task.tv_project_name = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(holder_task);
				}else{
					holder_task = (ViewHolder_Task) convertView.getTag();
				}
				holder_task.tv_name.setText(task.getTaskName());
				// The position is stored on the checkbox on every bind, so a recycled row's click
				// reads the row's current position rather than the one it had when the listener
				// was made.
				holder_task.img_cb.setTag(position);
				// A due value of 0 means no due date, and the date view is hidden.
				if(task.getDue()!=0){
					// Due at or before the end of yesterday is overdue; after that but before the
					// end of today is near, so a task due at noon today gets the near style;
					// anything later uses the default colour with no background.
					if(task.getDue() <= DateUtil.getLastDayEnd()){
						holder_task.tv_date.setTextColor(Constants.color_text_overdue);
						holder_task.tv_date.setBackgroundResource(R.drawable.shape_dashboard_overdue);
					}else if(task.getDue() > DateUtil.getLastDayEnd() && task.getDue() < DateUtil.getTodayEnd()){
						holder_task.tv_date.setTextColor(Constants.color_text_near);
						holder_task.tv_date.setBackgroundResource(R.drawable.shape_dashboard_neardue);
					}else{
						holder_task.tv_date.setTextColor(Constants.color_text_default);
						holder_task.tv_date.setBackgroundResource(0);
					}
					holder_task.tv_date.setVisibility(View.VISIBLE);
					holder_task.tv_date.setText(DateUtil.passedTime_short_exact(task.getDue()));
				}else{
					holder_task.tv_date.setVisibility(View.GONE);
				}
				
				holder_task.img_cb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Offline taps do nothing. The steps run in order: the task is marked
						// complete in the cache before the fragment refetches, and it goes into
						// pendingTasks before the request starts so the failure callback can find
						// it.
						if(NetUtils.isNetworkAvailable()) {
							int position = (Integer)v.getTag();
							// 完成任务
							Etask task = (Etask) data.get(position);
							task.setComplete(true);
							TaskManager.getInstance().updateMyTaskCompleteInCache(task.getTaskId(), true);
							data.remove(position);
							// plan: 1 box, 2 today, 3 next, 4 later
							switch (task.getPlan()) {
							case 1:
								mFragment.boxCount--;
								break;
							case 2:
								mFragment.todayCount--;
								break;
							case 3:
								mFragment.nextCount--;
								break;
							case 4:
								mFragment.laterCount--;
								break;
							default:
								break;
							}
							DashBoardFragment.isReget = true;
							mFragment.fetchDataFromCache();
							pendingTasks.put(task.getTaskId(), task);
							httpCompleteTask(position, true, task.getTaskId(), task.getProjectId());
						}
					}
				});
				
				// An empty name is set when the project is not cached, so a recycled row never
				// keeps the previous task's project name.
				Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(task.getProjectId());
				if(project != null) {
					holder_task.tv_project_name.setText(project.getName());
				} else {
					holder_task.tv_project_name.setText("");
				}
				break;
				
			case TYPE_CLASSIFY:
				IEntity entity = (IEntity) data.get(position);
				if(entity instanceof EntityLabel){
					EntityLabel label = (EntityLabel) entity;
					convertView = inflater.inflate(R.layout.listview_item_classify_icon, parent, false);
					((TextView)convertView.findViewById(R.id.tv_classify)).setText(label.data);
					TextView noEvents = (TextView) convertView.findViewById(R.id.tv_title);
					// The no-events note shows only on the label at position 0, and only while the
					// fragment has no events.
					if(mFragment.eventcount==0 && position==0){
						noEvents.setVisibility(View.VISIBLE);
					}else{
						noEvents.setVisibility(View.GONE);
					}
					// In sort mode 1, each group label is matched by rebuilding its expected text
					// from the format string and the current counter, so a match holds only while
					// the counter equals the value the label was built with. A group with a zero
					// count is hidden. The sort button goes on the first non-empty group in the
					// order today, box, next, later. For example, if todayCount is 0 and boxCount
					// is 3, the box header gets the button.
					if(mFragment.mTasksSortType==1) {
						String label_today = MessageFormat.format(mFragment.getString(R.string.dashboard_today_task), mFragment.todayCount);
						if(label.data.equals(label_today)){
							if(mFragment.todayCount == 0){
								convertView.setVisibility(View.GONE);
							}else{
								TextView sort = (TextView) convertView.findViewById(R.id.tv_count);
								sort.setVisibility(View.VISIBLE);
								sort.setText(mContext.getString(R.string.dashboard_sort_tasks));
								sort.setOnClickListener(this);
								convertView.setVisibility(View.VISIBLE);
							}
						}
						String label_box = MessageFormat.format(mFragment.getString(R.string.dashboard_box_task), mFragment.boxCount);
						if(label.data.equals(label_box)){
							if(mFragment.boxCount == 0){
								convertView.setVisibility(View.GONE);
							}else{
								if(mFragment.todayCount == 0){
									TextView sort = (TextView) convertView.findViewById(R.id.tv_count);
									sort.setVisibility(View.VISIBLE);
									sort.setText(mContext.getString(R.string.dashboard_sort_tasks));
									sort.setOnClickListener(this);
								}
								convertView.setVisibility(View.VISIBLE);
							}
						}
						String label_next = MessageFormat.format(mFragment.getString(R.string.dashboard_next_task), mFragment.nextCount);
						if(label.data.equals(label_next)){
							if(mFragment.nextCount == 0){
								convertView.setVisibility(View.GONE);
							}else{
								if(mFragment.todayCount == 0 && mFragment.boxCount == 0){
									TextView sort = (TextView) convertView.findViewById(R.id.tv_count);
									sort.setVisibility(View.VISIBLE);
									sort.setText(mContext.getString(R.string.dashboard_sort_tasks));
									sort.setOnClickListener(this);
								}
								convertView.setVisibility(View.VISIBLE);
							}
						}
						String label_later = MessageFormat.format(mFragment.getString(R.string.dashboard_later_task), mFragment.laterCount);
						if(label.data.equals(label_later)){
							if(mFragment.laterCount == 0){
								convertView.setVisibility(View.GONE);
							}else{
								if(mFragment.todayCount == 0 && mFragment.boxCount == 0 && mFragment.nextCount == 0){
									TextView sort = (TextView) convertView.findViewById(R.id.tv_count);
									sort.setVisibility(View.VISIBLE);
									sort.setText(mContext.getString(R.string.dashboard_sort_tasks));
									sort.setOnClickListener(this);
								}
								convertView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// In any other sort mode, only the my-tasks label gets the sort button.
						String label_myTask = MessageFormat.format(mFragment.getString(R.string.dashboard_my_tasks), mFragment.myTasksCount);
						if(((EntityLabel) entity).data.equals(label_myTask)){
							TextView sort = (TextView) convertView.findViewById(R.id.tv_count);
							sort.setVisibility(View.VISIBLE);
							sort.setText(mContext.getString(R.string.dashboard_sort_tasks));
							sort.setOnClickListener(this);
						}
					}
				}else if(entity instanceof EntityLabelWithHeader){
					EntityLabelWithHeader allEventLabel = (EntityLabelWithHeader) entity;
					convertView = inflater.inflate(R.layout.listview_item_classify_header, parent, false);
					ImageView line = (ImageView) convertView.findViewById(R.id.line);
					// The header's divider line shows only when there are no events.
					if(mFragment.eventcount ==0){
						line.setVisibility(View.VISIBLE);
					}else{
						line.setVisibility(View.GONE);
					}
					TextView content = (TextView) convertView.findViewById(R.id.tv_name);
					content.setText(allEventLabel.data);
					ImageView header = (ImageView) convertView.findViewById(R.id.img_icon);
					header.setImageResource(allEventLabel.headerResId);
				}
				break;
				
			case TYPE_EVENT:
				Eevent event = (Eevent) data.get(position);
				ViewHolder_Event holder_event;
				if(convertView==null){
					convertView = inflater.inflate(R.layout.listview_item_event_dashboard, parent, false);
					holder_event = new ViewHolder_Event();
					holder_event.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					holder_event.tv_date_end = (TextView) convertView.findViewById(R.id.tv_date_end);
					holder_event.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
					holder_event.img_color = (ImageView) convertView.findViewById(R.id.img_color);
					holder_event.line = (ImageView) convertView.findViewById(R.id.line);
					convertView.setTag(holder_event);
				}else{
					holder_event = (ViewHolder_Event) convertView.getTag();
				}
				// mutate gives this row its own drawable, so recolouring it does not change other
				// rows that share the same drawable state. The colour is applied only when the
				// event has a non-empty colour string.
				GradientDrawable shape = (GradientDrawable) holder_event.img_color.getDrawable().mutate();
				String color = event.getBackgroundColor();
				if(!TextUtils.isEmpty(color))
					shape.setColor(Color.parseColor(color));
				// The start time is shown as hours and minutes in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String date_start = sdf.format(new Date(event.getStart()));
				holder_event.tv_date.setText(date_start);
				holder_event.tv_name.setText(event.getName());
				// Repeated events (value 1) and events with an end of 0 hide the end time.
				// Otherwise the end shows as month-day hours:minutes after the time_to prefix.
				if(event.getRepeated()==1){
					holder_event.tv_date_end.setVisibility(View.GONE);
				}else{
					SimpleDateFormat sdf_month = new SimpleDateFormat("MM-dd HH:mm");
					String date_end = sdf_month.format(new Date(event.getEnd()));
					if(event.getEnd()==0){
						holder_event.tv_date_end.setVisibility(View.GONE);
					}else{
						holder_event.tv_date_end.setVisibility(View.VISIBLE);
						holder_event.tv_date_end.setText(mContext.getResources().getString(R.string.time_to)+" "+date_end);
					}
				}
				// The last row's divider is INVISIBLE rather than GONE, so the row keeps its
				// height.
				if(position == data.size()-1){
					holder_event.line.setVisibility(View.INVISIBLE);
				}else{
					holder_event.line.setVisibility(View.VISIBLE);
				}
				break;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the header sort buttons and the popup's two options, told apart
		// by view id. Sort mode 0 is by time and 1 is by priority.
		switch(v.getId()){
			case R.id.tv_count:
				showPopupWindow(v);
				break;
			case R.id.tv_sort_time:
				mFragment.changeSortMode(0);
				dismissPopupWindow(v);
				break;
			case R.id.tv_sort_priority:
				mFragment.changeSortMode(1);
				dismissPopupWindow(v);
				break;
		}
	}
	
	private void showPopupWindow(final View view) {
		// The popup is built on first use and reused after that. Being focusable and
		// outside-touchable with a transparent background lets a touch outside close it.
		if(popupWindow == null) {
			View layout_popupWindow = View.inflate(mFragment.getActivity(), R.layout.layout_task_sort_type,null);
			
			layout_popupWindow.findViewById(R.id.tv_sort_time).setOnClickListener(this);
			layout_popupWindow.findViewById(R.id.tv_sort_priority).setOnClickListener(this);
			
			popupWindow = new PopupWindow(layout_popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popAnim);
			popupWindow.setBackgroundDrawable(mFragment.getActivity().getResources().getDrawable(android.R.color.transparent));
		}
		
		view.setSelected(true);
		popupWindow.showAsDropDown(view, 0, 0);
		// The dismiss listener is set again on each show, so it clears the selection on the anchor
		// that opened this popup.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				view.setSelected(false);
			}
		});
	}
	
	/**
	 * The view passed here is the tapped option, not the anchor; the anchor's selected state is
	 * cleared by the dismiss listener.
	 */
	private void dismissPopupWindow(View view) {
		view.setSelected(false);
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * The callbacks are posted to the UI thread before touching views or showing a toast. On
	 * failure the task is restored as incomplete in the cache, list and counters, and a toast is shown.
	 */
	private void httpCompleteTask(final int position, final boolean completed, final String taskId, final String projectId) {
		// The checkbox handler always passes completed as true. On success the pending entry is
		// dropped and the fragment's progress is dismissed.
		TaskManager.getInstance().markTaskAsCompleted(completed, taskId, projectId, new WebApiResponse() {
			@Override
			public void onSuccess() {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pendingTasks.remove(taskId);
						mFragment.dismissProgress();
					}
				});
			}

			@Override
			public boolean onFailure(String msg) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// remove returns null when no entry is pending, so a task is restored at
						// most once per request.
						Etask task = pendingTasks.remove(taskId);
						if(task != null) {
							restoreTask(task);
						}
						ProjectUtil.showToast(mContext, R.string.mark_task_failed, Toast.LENGTH_SHORT);
					}
				});
				// The UI work is only posted here, and the superclass's return value is passed on
				// unchanged.
				return super.onFailure(msg);
			}
		});
	}

	/**
	 * Undoes the checkbox handler's steps in reverse: the cache flag goes back to incomplete and
	 * the plan counter goes back up. The task is not reinserted into data directly; like the
	 * handler, this relies on fetchDataFromCache.
	 */
	private void restoreTask(Etask task) {
		task.setComplete(false);
		TaskManager.getInstance().updateMyTaskCompleteInCache(task.getTaskId(), false);
		switch (task.getPlan()) {
		case 1:
			mFragment.boxCount++;
			break;
		case 2:
			mFragment.todayCount++;
			break;
		case 3:
			mFragment.nextCount++;
			break;
		case 4:
			mFragment.laterCount++;
			break;
		default:
			break;
		}
		DashBoardFragment.isReget = true;
		mFragment.fetchDataFromCache();
	}
}
