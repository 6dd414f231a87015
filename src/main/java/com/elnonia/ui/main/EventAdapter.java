package com.elnonia.ui.main;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
public class EventAdapter extends HeaderRowsAdapter {

    private ColorStateList defaultTimeColors;

    public EventAdapter(Activity activity, ArrayList items) {
        super(activity, items);
    }

    @Override
    protected boolean isHeader(Object item) {
        return item instanceof EventHeader;
    }

    @Override
    protected View headerView(Object header, View convertView, ViewGroup parent) {
        convertView = reuse(convertView, R.layout.listview_item_section, parent);
        TextView text = (TextView) convertView.findViewById(R.id.tv_classify);
        String title = ((EventHeader) header).text;
        text.setText(title);
        text.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    protected View rowView(Object row, View convertView, ViewGroup parent) {
        convertView = reuse(convertView, R.layout.listview_item_event_old, parent);
        Event event = (Event) row;
        TextView time = (TextView) convertView.findViewById(R.id.tv_date);
        TextView name = (TextView) convertView.findViewById(R.id.tv_title);
        Date start = new Date(event.startTime * 1000);
        time.setText(new SimpleDateFormat(event.oneDay ? "HH:mm" : "M/d HH:mm").format(start)
                + (event.oneDay ? "" : " - " + new SimpleDateFormat("M/d HH:mm").format(new Date(event.endTime * 1000))));
        name.setText(event.name);
        if (defaultTimeColors == null) {
            defaultTimeColors = time.getTextColors();
        }
        time.setTextColor(defaultTimeColors);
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
