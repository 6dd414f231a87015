package com.elnonia.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.Event;
import com.elnonia.data.entity.EventHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The event list of {@link EventAllFragment}: EventHeader rows (a date title, or a plain divider
 * when it has none) and Event rows (start time, name; an event over several days shows its end
 * date too).
 */
public class EventAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EVENT = 1;

    private final LayoutInflater mInflater;
    private final ArrayList mItems;

    public EventAdapter(Activity activity, ArrayList items) {
        mInflater = LayoutInflater.from(activity);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof EventHeader ? TYPE_HEADER : TYPE_EVENT;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_EVENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = mItems.get(position);
        if (item instanceof EventHeader) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_section, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.tv_classify);
            String title = ((EventHeader) item).text;
            text.setText(title);
            text.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_event_old, parent, false);
        }
        Event event = (Event) item;
        TextView time = (TextView) convertView.findViewById(R.id.tv_date);
        TextView name = (TextView) convertView.findViewById(R.id.tv_title);
        Date start = new Date(event.startTime * 1000);
        time.setText(new SimpleDateFormat(event.oneDay ? "HH:mm" : "M/d HH:mm").format(start)
                + (event.oneDay ? "" : " - " + new SimpleDateFormat("M/d HH:mm").format(new Date(event.endTime * 1000))));
        name.setText(event.name);
        if (!TextUtils.isEmpty(event.color)) {
            try {
                time.setTextColor(Color.parseColor(event.color));
            } catch (IllegalArgumentException e) {
                // not a colour: the default text colour stays
            }
        }
        return convertView;
    }
}
