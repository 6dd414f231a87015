/*
 * Shows events in a swipeable strip of 21 cells: three pages of seven days in week mode, or 21
 * months in month mode. The scroll view is kept on the middle page. A release near another page
 * animates toward it, then relabels every cell by seven units and jumps back to the middle. Cell
 * tags hold year, month and day. Tapping a cell, switching mode or pressing today starts an
 * EventLoadTask for the matching day or month range. groupEvents then turns rawEvents into the
 * header and event rows shown by the adapter.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.Screen;
import com.elnonia.core.utils.DateUtils;
import com.elnonia.data.entity.Event;
import com.elnonia.data.entity.EventHeader;
import com.elnonia.data.entity.ProjectItem;
import com.elnonia.ui.event.EventDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * 所有事件
 * 
 */
public class EventAllFragment extends BaseFragment implements OnClickListener {
	public Calendar calendar;
	public MainActivity mainActivity;
	public String title;
	/**
	 * Three pages of seven cells; the middle page runs from index 7 to 13.
	 */
	private static final int ITEMS = 21;
	private int dayOfWeek;
	private int cellWidth;
	private LinearLayout dayContainer;
	private Button weekButton;
	private Button monthButton;
	private LinearLayout weekPanel;
	private ListView listView;
	/**
	 * Rows shown by the adapter, with EventHeader and Event mixed; groupEvents appends to it
	 * without clearing it.
	 */
	ArrayList items;
	/**
	 * Loaded events, which groupEvents sorts and groups into items.
	 */
	ArrayList rawEvents;
	EventAdapter adapter;

	/**
	 * Comma-joined project ids built by setProjects; it is the first argument of every load.
	 */
	String projectIds = "";
	ImageView todayButton;

	public int viewMode = 0; // 1:周 2:月.
	LinearLayout headerLayout;
	HorizontalScrollView scrollView;
	/**
	 * Equals the screen width, so scrollX equal to pageWidth means the middle page is fully in
	 * view.
	 */
	int pageWidth;
	/**
	 * Static, so it is shared by every instance; onCreateView resets it, and onStart clears it
	 * after the first load.
	 */
	public static boolean firstLoad = true;
	/**
	 * Cell index last marked selected; the touch handler moves it by seven when the pages shift.
	 */
	int selectedIndex;

	/**
	 * Becomes true after the first selectCell call, so a later buildDayCells would add cells
	 * without attaching click listeners.
	 */
	private boolean listenersBound = false;

	private void buildDayCells() {
		// Seven cells fill one screen width, so each page of seven is exactly pageWidth wide.
		cellWidth = Screen.width / 7;
		pageWidth = Screen.width;

		// 21个 day cell
		for (int i = 0; i < ITEMS; i++) {
			TextView dayCell = new TextView(mainActivity);
			dayCell.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					getResources().getDrawable(R.drawable.cell_cursor));
			dayCell.setLayoutParams(new LayoutParams(cellWidth,
					LayoutParams.MATCH_PARENT));
			dayCell.setTextSize(16);
			dayCell.setPadding(0, 16, 0, 16);
			dayCell.setGravity(Gravity.CENTER);
			dayContainer.addView(dayCell);
		}

		// day cell click listener
		int childCount = dayContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			TextView dayCell = (TextView) dayContainer.getChildAt(i);
			dayCell.setTag(R.id.day_idx, i);
			if (!listenersBound) {
				dayCell.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						int day = (Integer) v.getTag(R.id.day);
						int year = (Integer) v.getTag(R.id.year);
						int month = (Integer) v.getTag(R.id.month);

						int idx = (Integer) v.getTag(R.id.day_idx);
						selectCell(idx, false);

						Calendar target = Calendar.getInstance();
						// Week mode loads only the tapped day; the today button shows whenever
						// that day is not today.
						if (viewMode == 1) {
							target.set(year, month, day);
							if (isSameDay(target)) {
								todayButton.setVisibility(View.INVISIBLE);
							} else {
								todayButton.setVisibility(View.VISIBLE);
							}
							EventLoadTask task = new EventLoadTask(EventAllFragment.this, (byte) 0);
							task.execute(projectIds, "1", "1",
									DateUtils.dayStart(target) + "",
									DateUtils.dayEnd(target) + "");
						} else if (viewMode == 2) {
							// Day is fixed to 1 so a current day such as the 31st cannot roll the
							// target into the following month.
							target.set(Calendar.DAY_OF_MONTH, 1);
							target.set(Calendar.YEAR, year);
							target.set(Calendar.MONTH, month);
							if (isSameMonth(target)) {
								todayButton.setVisibility(View.INVISIBLE);
							} else {
								todayButton.setVisibility(View.VISIBLE);
							}
							EventLoadTask task = new EventLoadTask(EventAllFragment.this, (byte) 0);
							task.execute(projectIds, "1", "1",
									DateUtils.monthStart(target) + "",
									DateUtils.monthEnd(target) + "");
							Calendar.getInstance().get(Calendar.MONTH);
						}
						calendar = target;
						updateTitle(target);
					}
				});
			}
		}
	}

	/**
	 * With compute true, the idx argument is ignored and only text colors change: the cell holding
	 * today (week mode) or the current month (month mode) is highlighted. With compute false, only
	 * the selected state moves to idx, and idx -1 clears every cell. The day tag of -1 used in
	 * month mode is read as day 1.
	 */
	final void selectCell(int idx, boolean compute) {
		int childCount = dayContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			TextView c = (TextView) dayContainer.getChildAt(i);
			if (compute) {
				int year = (Integer) c.getTag(R.id.year);
				int month = (Integer) c.getTag(R.id.month);
				int day = (Integer) c.getTag(R.id.day);
				Calendar now = Calendar.getInstance();
				now.set(year, month, day == -1 ? 1 : day);
				switch (viewMode) {
				case 1:
					if (isSameDay(now)) {
						c.setTextColor(getResources().getColor(
								R.color.highlight));
					} else {
						c.setTextColor(Color.BLACK);
					}
					break;
				case 2:
					if (isSameMonth(now)) {
						c.setTextColor(getResources().getColor(
								R.color.highlight));
					} else {
						c.setTextColor(Color.BLACK);
					}
					break;
				}
			} else {
				selectedIndex = idx;
				if (idx == i) {
					c.setSelected(true);
				} else {
					c.setSelected(false);
				}
			}
		}
		listenersBound = true;
	}

	private void refreshSelection() {
		Calendar now = Calendar.getInstance();
		updateTitle(now);
		int cellIndex = 0;
		if (viewMode == 1) {
			// dayOfWeek is set by shiftDays (Sunday is 1). A Wednesday gives 4 + 6 = 10, which is
			// today's cell on the middle page.
			cellIndex = dayOfWeek + 7 - 1;
			selectCell(cellIndex, false);
		} else if (viewMode == 2) {
			// Month mode always places the current month at index 10.
			cellIndex = 10;
			selectCell(cellIndex, false);
		}
		selectCell(-1, true);
	}

	private void switchMode(int mode) {
		todayButton.setVisibility(View.INVISIBLE);
		viewMode = mode;

		if (viewMode == 1) {
			weekPanel.setVisibility(View.VISIBLE);
			// Cells are relabeled around today before selection, because refreshSelection reads
			// their tags.
			shiftDays(0);
			refreshSelection();
			EventLoadTask task = new EventLoadTask(this, (byte) 0);
			task.execute(projectIds, "1", "1", DateUtils.dayStart(Calendar.getInstance()) + "",
					DateUtils.dayEnd(Calendar.getInstance()) + "");
		} else if (viewMode == 2) {
			weekPanel.setVisibility(View.GONE);
			// shiftMonths(0) also selects the current month and loads its events.
			shiftMonths(0);
		}
	}

	/**
	 * 周视图左右拖动, type:-1,0,1
	 */
	private void shiftDays(int type) {
		// Labels come from offsets against today (type 0) or from each cell's stored tags (type
		// ±1), moved by one week. Example: on a Wednesday (dayOfWeek 4) base is 10. Cell 7 is then
		// today minus 3 days, the Sunday that starts the middle page, and cell 10 is today.
		int childCount = dayContainer.getChildCount();
		Calendar now = Calendar.getInstance();
		dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
		int base = dayOfWeek + 7 - 1;
		int year = 0;
		int month = 0;

		for (int i = 0; i < childCount; i++) {
			TextView c = (TextView) dayContainer.getChildAt(i);
			c.setPadding(0, 16, 0, 16);

			if (type == 0) {
				// type:0 first loading
				now.add(Calendar.DAY_OF_MONTH, -base + i);
				// store corresponding year / month / day
				c.setTag(R.id.year, now.get(Calendar.YEAR));
				c.setTag(R.id.month, now.get(Calendar.MONTH));
				c.setTag(R.id.day, now.get(Calendar.DAY_OF_MONTH));
				c.setText(now.get(Calendar.DAY_OF_MONTH) + "");
				// restore to today
				now.add(Calendar.DAY_OF_MONTH, base - i);
			} else {
				int ciYear = (Integer) c.getTag(R.id.year);
				int ciMonth = (Integer) c.getTag(R.id.month);
				int ciDay = (Integer) c.getTag(R.id.day);
				// type ±1 needs every tag already set, so shiftDays(0) must run first.
				now.set(ciYear, ciMonth, ciDay);

				if (type == -1) {
					// left
					now.add(Calendar.DAY_OF_MONTH, -7);
				} else if (type == 1) {
					// right
					now.add(Calendar.DAY_OF_MONTH, 7);
				}

				c.setText(now.get(Calendar.DAY_OF_MONTH) + "");
				c.setTag(R.id.year, now.get(Calendar.YEAR));
				c.setTag(R.id.month, now.get(Calendar.MONTH));
				c.setTag(R.id.day, now.get(Calendar.DAY_OF_MONTH));
			}

			// The title year and month come from the first cell of the middle page.
			if (i == 7) {
				year = now.get(Calendar.YEAR);
				month = now.get(Calendar.MONTH);
			}
		}
		title = year + "年" + (month + 1) + "月";
		mainActivity.showTitle(title);
	}

	/**
	 * check if now and param calendar are in the same day
	 */
	private static boolean isSameDay(Calendar calendar) {
		long start1 = DateUtils.dayStart(calendar);
		long start2 = DateUtils.dayStart(Calendar.getInstance());
		if (start1 == start2) {
			return true;
		} else {
			return false;
		}
	}

	// type:0 first loading
	// type:-1 last page
	// type:1 next page
	private void shiftMonths(int type) {
		// Works like shiftDays but with months: cell i holds the current month plus (i − 10), and
		// swipes move all cells by seven months.
		int childCount = dayContainer.getChildCount();
		Calendar now = Calendar.getInstance();
		int base = 10; // 今天所在的 position
		int year = 0;

		for (int i = 0; i < childCount; i++) {
			TextView c = (TextView) dayContainer.getChildAt(i);
			c.setPadding(0, 28, 0, 28);

			if (type == 0) {
				// first loading
				now.add(Calendar.MONTH, i - base);
				// store day-view calendar information
				c.setTag(R.id.year, now.get(Calendar.YEAR));
				c.setTag(R.id.month, now.get(Calendar.MONTH));
				c.setTag(R.id.day, -1);
				c.setText(DateUtils.monthName(now.get(Calendar.MONTH)));
				// restore to today
				now.add(Calendar.MONTH, base - i);
				// set initial selection
				refreshSelection();
			} else {
				int ciYear = (Integer) c.getTag(R.id.year);
				int ciMonth = (Integer) c.getTag(R.id.month);

				// Day 1 keeps the month arithmetic below from clamping or rolling over on long
				// months.
				now.set(Calendar.DAY_OF_MONTH, 1);
				now.set(Calendar.YEAR, ciYear);
				now.set(Calendar.MONTH, ciMonth);

				if (type == -1) {
					// left
					now.add(Calendar.MONTH, -7);
				} else if (type == 1) {
					// right
					now.add(Calendar.MONTH, 7);
				}

				c.setTag(R.id.year, now.get(Calendar.YEAR));
				c.setTag(R.id.month, now.get(Calendar.MONTH));
				c.setTag(R.id.day, -1);
				c.setText(DateUtils.monthName(now.get(Calendar.MONTH)));
			}

			year = (i == 7) ? now.get(Calendar.YEAR) : year;
		}

		// Only a full reset loads events; a swipe just relabels the cells.
		if (type == 0) {
			EventLoadTask task = new EventLoadTask(this, (byte) 0);
			task.execute(projectIds, "1", "1",
					DateUtils.monthStart(Calendar.getInstance()) + "",
					DateUtils.monthEnd(Calendar.getInstance()) + "");
		}

		title = year + "年";
		mainActivity.showTitle(title);
	}

	/**
	 * sort the loaded events and put a header row before them
	 */
	final void groupEvents() {
		// In week mode every event gets its own empty header row before it.
		Collections.sort(rawEvents, new EventComparator(this));
		if (viewMode == 1) {
			for (Event event : (ArrayList<Event>) rawEvents) {
				EventHeader header = new EventHeader();
				items.add(header);
				items.add(event);
			}
		} else if (viewMode == 2) {
			ArrayList dates = new ArrayList();
			for (Event event : (ArrayList<Event>) rawEvents) {
				// startTime and endTime are in seconds; appending "000" makes milliseconds, so 5
				// becomes 5000.
				long end = Long.parseLong(event.endTime + "000");
				Date start = new Date(Long.parseLong(event.startTime + "000"));
				Calendar startDay = Calendar.getInstance();
				startDay.setTime(start);
				// event ends after the day it starts on
				if (end > DateUtils.dayEnd(startDay)) {
					event.oneDay = false;
				}
				String date = new SimpleDateFormat("M月d日")
						.format(new Date(Long.parseLong(event.startTime + "000")));
				// A date already seen gets no second header, so one header precedes the first
				// event of each start date.
				if (!dates.contains(date)) {
					EventHeader header = new EventHeader();
					header.text = date + "   "
							+ DateUtils.weekdayName(startDay.get(Calendar.DAY_OF_WEEK));
					items.add(header);
					dates.add(date);
				}
				items.add(event);
			}
		}
		// Rows are only appended above, so the adapter is notified once at the end.
		adapter.notifyDataSetChanged();
	}

	private static boolean isSameMonth(Calendar calendar) {
		long start1 = DateUtils.monthStart(calendar);
		long start2 = DateUtils.monthStart(Calendar.getInstance());
		if (start1 == start2) {
			return true;
		} else {
			return false;
		}
	}

	final void updateTitle(Calendar calendar) {
		SimpleDateFormat format = null;
		if (viewMode == 1) {
			format = new SimpleDateFormat("yyyy年M月");
		} else if (viewMode == 2) {
			format = new SimpleDateFormat("yyyy年");
		}

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		// The deprecated Date constructor counts years from 1900, hence the subtraction.
		year -= 1900;

		Date d = new Date(year, month, date);

		// A viewMode other than 1 or 2 leaves format null.
		title = format.format(d);
		mainActivity.showTitle(title);
	}

	public final void setProjects(ArrayList projects) {
		// Ids 3 and 7 give "3,7," and then "3,7" once the last character is cut; an empty list
		// gives "".
		StringBuffer idBuff = new StringBuffer();
		Iterator i = projects.iterator();
		while (i.hasNext()) {
			ProjectItem item = (ProjectItem) i.next();
			idBuff.append(item.id + ",");
		}
		projectIds = idBuff.toString();
		// drop the trailing comma
		if (projectIds.length() > 0) {
			projectIds = projectIds.substring(0, projectIds.length() - 1);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a MainActivity; every other method reaches
		// the host through this field.
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.week:
			weekButton.setSelected(true);
			monthButton.setSelected(false);
			switchMode(1);
			break;
		case R.id.month:
			weekButton.setSelected(false);
			monthButton.setSelected(true);
			switchMode(2);
			break;
		case R.id.today:
			// Today resets the strip to the current day or month and reloads it, then hides the
			// button, since the view is back on the present.
			if (viewMode == 1) {
				shiftDays(0);
				refreshSelection();
				EventLoadTask task = new EventLoadTask(this, (byte) 0);
				task.execute(projectIds, "1", "1",
						DateUtils.dayStart(Calendar.getInstance()) + "",
						DateUtils.dayEnd(Calendar.getInstance()) + "");
			} else if (viewMode == 2) {
				shiftMonths(0);
			}
			todayButton.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		firstLoad = true;
		View view = inflater.inflate(R.layout.event_week, null, false);

		// 默认周视图
		calendar = Calendar.getInstance();

		// The view with id loading is kept as the header layout.
		headerLayout = (LinearLayout) view.findViewById(R.id.loading);

		// day container
		scrollView = (HorizontalScrollView) view
				.findViewById(R.id.scrollContainer);
		mainActivity.headerSync.bindScrollView(scrollView);
		dayContainer = (LinearLayout) view.findViewById(R.id.dayContainer);

		weekPanel = (LinearLayout) view.findViewById(R.id.ll_week_panel);
		listView = (ListView) view.findViewById(R.id.events_list);
		todayButton = (ImageView) view.findViewById(R.id.today);

		weekButton = (Button) view.findViewById(R.id.week);
		weekButton.setText(R.string.str_week_view);
		weekButton.setSelected(true);
		monthButton = (Button) view.findViewById(R.id.month);
		monthButton.setText(R.string.str_month_view);
		monthButton.setSelected(false);
		weekButton.setOnClickListener(this);
		monthButton.setOnClickListener(this);
		todayButton.setOnClickListener(this);

		todayButton.setVisibility(View.INVISIBLE);

		// Week mode is the default; it matches the buttons' initial selected states.
		viewMode = 1;

		items = new ArrayList();
		rawEvents = new ArrayList();
		adapter = new EventAdapter(mainActivity, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Event event = (Event) items.get(position);
				Intent intent = new Intent(mainActivity,
						EventDetailsActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("projectId", event.projectId);
				intent.putExtra("eId", event.id);
				openActivity(intent);
			}
		});

		// initial day cells
		buildDayCells();

		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int current = scrollView.getScrollX();
					// Released left of the middle page: the target is the earlier page. After the
					// upcoming relabel by −7, the selected date sits seven cells further right, so
					// index 10 becomes 17.
					if (current < pageWidth) {
						if (selectedIndex + 7 < 0) {
							selectedIndex += 7;
						} else {
							selectCell(selectedIndex + 7, false);
						}
						scrollView.smoothScrollTo(0, scrollView.getScrollY());
						// After the 300 ms animation, cells are relabeled and the view jumps back
						// to the middle without animation, so the new labels appear in place.
						scrollView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (viewMode == 1) {
									shiftDays(-1);
								} else if (viewMode == 2) {
									shiftMonths(-1);
								}
								selectCell(-1, true);
								scrollView.scrollTo(pageWidth,
										scrollView.getScrollY());
							}
						}, 300);
					} else if (current == pageWidth) {
						// No page change; the view is snapped exactly to the middle and colors are
						// refreshed.
						scrollView.scrollTo(pageWidth, scrollView.getScrollY());
						selectCell(-1, true);
					} else {
						// Released right of the middle: the relabel is +7, so the selected date
						// moves seven cells left.
						if (selectedIndex - 7 > 20) {
							selectedIndex -= 7;
						} else {
							selectCell(selectedIndex - 7, false);
						}
						scrollView.smoothScrollTo(pageWidth * 2,
								scrollView.getScrollY());
						scrollView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (viewMode == 1) {
									shiftDays(1);
								} else if (viewMode == 2) {
									shiftMonths(1);
								}
								selectCell(-1, true);
								scrollView.scrollTo(pageWidth,
										scrollView.getScrollY());
							}
						}, 300);
					}
					// Consuming the release keeps the scroll view from also handling it, so only
					// the paging logic above moves the strip.
					return true;
				}
				return false;
			}
		});

		// Week view is labeled and selected around today before the first draw.
		shiftDays(0);
		refreshSelection();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		final ViewTreeObserver viewTreeObserver = scrollView
				.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// remove listener
				viewTreeObserver.removeOnPreDrawListener(this);
				// scroll to center
				scrollView.scrollTo(pageWidth, scrollView.getScrollY());
				// Returning false cancels this frame, so the strip is never drawn before it is
				// centered.
				return false;
			}
		});

		final int state = mainActivity.state;
		// Loads once, only when the host's state is 1003 and the fragment is attached; the range
		// follows viewMode and the calendar field.
		if (state == 1003 && isAdded() && firstLoad) {
			firstLoad = false;
			if (viewMode == 1) {
				EventLoadTask task = new EventLoadTask(this, (byte) 0);
				task.execute(projectIds, "1", "1",
						DateUtils.dayStart(calendar) + "",
						DateUtils.dayEnd(calendar) + "");
			} else {
				EventLoadTask task = new EventLoadTask(this, (byte) 0);
				task.execute(projectIds, "1", "1",
						DateUtils.monthStart(calendar) + "",
						DateUtils.monthEnd(calendar) + "");
			}
		}
	}
}
