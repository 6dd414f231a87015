/*
 * Fills a list that mixes events, tasks and label rows, using three row layouts chosen by the
 * entity's class. Event rows show start and end times, a color dot, an optional location and the
 * user's avatar for the user's own events. Task rows show name, project, due time and a checkbox;
 * while the network is available, a toggle updates the task cache, refreshes the owning fragment,
 * then sends the request. type picks both the padding and which fragment class mFragment is cast
 * to, so setType and setFragment must match before a checkbox is toggled. A row's divider is
 * hidden before a label and on the last row.
 */
package com.elnonia.ui.event;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.data.entity.Eevent;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Etask;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.task.TaskManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListViewCalendarDataAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<IEntity> data;
    public int type;
    private LayoutInflater inflater;
    private int diameter;
    public static final int TYPE_DAY = 0;
    public static final int TYPE_MONTH = 1;

    private BaseFragment mFragment;

    public ListViewCalendarDataAdapter(Activity context, List<IEntity> list) {
        // The cast means the caller must pass an ArrayList; the list is kept by reference, not
        // copied.
        data = (ArrayList<IEntity>) list;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Avatar diameter in pixels, resolved once from the dimension resource.
        diameter = (int) (mContext.getResources().getDimension(R.dimen.avatar_small));
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types match the 0, 1 and 2 returned below, so a recycled view always has the
        // layout its type expects.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        IEntity obj = data.get(position);
        if (obj instanceof Eevent) {
            return 0;
        } else if (obj instanceof Etask) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose entity reports isData false, such as labels, can't be clicked.
        return data.get(position).isData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case 0:
                final Eevent eEvent = (Eevent) data.get(position);
                ViewHolder eventHolder;
                if (convertView == null) {
                    eventHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.listview_item_event_dashboard, parent, false);
                    eventHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    eventHolder.tv_date_end = (TextView) convertView.findViewById(R.id.tv_date_end);
                    eventHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
                    eventHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
                    eventHolder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
                    // Saves the layout's original shape once, before any bind replaces the image,
                    // so every later bind starts from that same shape.
                    eventHolder.colorState = eventHolder.img_color.getDrawable().getConstantState();
                    eventHolder.head = (ImageView) convertView.findViewById(R.id.img_head);
                    eventHolder.line = (ImageView) convertView.findViewById(R.id.line);
                    convertView.setTag(eventHolder);
                } else {
                    eventHolder = (ViewHolder) convertView.getTag();
                }
                // The divider is hidden when the next item is a label or this is the last row.
                // With 5 items, row 4 is hidden, and row 2 is hidden if item 3 is a label.
                if ((position < getCount() - 1 && data.get(position + 1) instanceof EntityLabel) || (position == getCount() - 1)) {
                    eventHolder.line.setVisibility(View.INVISIBLE);
                } else {
                    eventHolder.line.setVisibility(View.VISIBLE);
                }
                // Only day mode clears the padding; month mode keeps the padding from the layout.
                if (type == TYPE_DAY) {
                    convertView.setPadding(0, 0, 0, 0);
                }
                // This assumes img_color holds a GradientDrawable. Each bind uses its own copy of the
                // layout's shape, so an empty color shows the layout's default color.
                GradientDrawable shape = (GradientDrawable) eventHolder.colorState.newDrawable().mutate();
                eventHolder.img_color.setImageDrawable(shape);
                String color = eEvent.getBackgroundColor();
                if (!TextUtils.isEmpty(color)) {
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on text it can't parse.
                    shape.setColor(Color.parseColor(color));
                }
                String date_start = new SimpleDateFormat("HH:mm").format(new Date(eEvent.getStart()));
                eventHolder.tv_date.setText(date_start);
                eventHolder.tv_name.setText(eEvent.getName());
                String location = eEvent.getLocation();
                if (TextUtils.isEmpty(location)) {
                    eventHolder.tv_location.setVisibility(View.GONE);
                } else {
                    eventHolder.tv_location.setVisibility(View.VISIBLE);
                    eventHolder.tv_location.setText(location);
                }
                long end = eEvent.getEnd();
                String date_end;
                Date endDate = new Date(end);
                // An event that ends on another day shows the month and day before the end time,
                // so an overnight event shows a date on the end.
                if (DateUtil.isInSameDay(eEvent.getStart(), end)) {
                    date_end = new SimpleDateFormat("HH:mm").format(endDate);
                } else {
                    date_end = new SimpleDateFormat("MM-dd HH:mm").format(endDate);
                }
                eventHolder.tv_date_end.setText(date_end);
                if (eEvent.isMyEvent()) {
                    eventHolder.head.setVisibility(View.VISIBLE);
                    // The avatar always shows the signed-in user's name and picture, taken from
                    // the session.
                    BitmapUtils.showAvatar(mContext, eventHolder.head,
                            HbSessionContext.getInstance().getUserMe().getDisplayName(),
                            HbSessionContext.getInstance().getUserMe().getAvatarUrl(), diameter);
                } else {
                    eventHolder.head.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                final Etask etask = (Etask) data.get(position);
                ViewHolder taskHolder;
                if (convertView == null) {
                    taskHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.listview_item_task_dashboard, parent, false);
                    taskHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
                    taskHolder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_name);
                    taskHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    taskHolder.cb_task = (CheckBox) convertView.findViewById(R.id.cb_complete);
                    taskHolder.cb_task.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                    taskHolder.line = (ImageView) convertView.findViewById(R.id.line);
                    convertView.setTag(taskHolder);
                } else {
                    taskHolder = (ViewHolder) convertView.getTag();
                }
                if (type == TYPE_DAY) {
                    convertView.setPadding(0, 0, 0, 0);
                }
                taskHolder.tv_name.setText(etask.getTaskName());
                String tmpTaskProjectName = etask.getProjectName();
                if (TextUtils.isEmpty(tmpTaskProjectName)) {
                    taskHolder.tv_project_name.setVisibility(View.GONE);
                } else {
                    taskHolder.tv_project_name.setVisibility(View.VISIBLE);
                    taskHolder.tv_project_name.setText(tmpTaskProjectName);
                }
                long due = etask.getDue();
                DateUtil.showDueTimeOnTextView(due, taskHolder.tv_date);
                // The old listener is removed first, because setChecked would otherwise fire a
                // listener holding the task of the row this view showed before.
                taskHolder.cb_task.setOnCheckedChangeListener(null);
                taskHolder.cb_task.setChecked(etask.isCompleted());
                taskHolder.cb_task.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // With no network, a toggle changes neither the cache nor the server.
                        if (NetUtils.isNetworkAvailable()) {
                            etask.setComplete(true);
                            TaskManager.getInstance().updateMyTaskCompleteInCache(etask.getTaskId(), true);
                            // The cast depends on type: TYPE_DAY needs an EventDayFragment, and
                            // any other value needs an EventMonthFragment.
                            if (type == TYPE_DAY) {
                                ((EventDayFragment) mFragment).fetchDataFromCache();
                            } else {
                                ((EventMonthFragment) mFragment).fetchEventFromCacheAndGroupEvent();
                            }
                            // The request is sent after the cache is updated and the list is
                            // refreshed, and its success callback does nothing.
                            TaskManager.getInstance().markTaskAsCompleted(true,
                                    etask.getTaskId(), etask.getProjectId(), new WebApiResponse() {
                                        @Override
                                        public void onSuccess() {

                                        }
                                    });
                        }
                    }
                });
                if ((position < getCount() - 1 && data.get(position + 1) instanceof EntityLabel) || (position == getCount() - 1)) {
                    taskHolder.line.setVisibility(View.INVISIBLE);
                } else {
                    taskHolder.line.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Label rows are inflated fresh on every call, and String.valueOf shows a null
                // data value as "null".
                convertView = inflater.inflate(R.layout.listview_item_classify, parent, false);
                EntityLabel label = (EntityLabel) data.get(position);
                TextView tv_classify = (TextView) convertView.findViewById(R.id.tv_classify);
                tv_classify.setText(String.valueOf(label.data));
                break;
        }

        return convertView;
    }

    /**
     * One holder serves both event and task rows, so the fields a row kind does not use stay null.
     */
    class ViewHolder {

        TextView tv_date, tv_date_end, tv_name, tv_location, tv_project_name;
        ImageView img_color, head, line;
        CheckBox cb_task;
        Drawable.ConstantState colorState;
    }
}
