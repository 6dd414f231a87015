/*
 * Binds a mixed list of entities to a ListView, choosing each row's layout from the entity's own
 * type() value. Type 0 rows are cast to Eevent and show a start time, an optional end time, a
 * colour swatch, the name and, for the user's own events, the session user's avatar. Type 1 rows
 * are cast to EntityLabel and show its text as a section heading. Only entities whose isData() is
 * true are clickable. The type field, set through setType, switches off row padding in day mode.
 */
package com.elnonia.ui.event;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.Eevent;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.IEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListViewEventAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so later edits to the caller's list reach this adapter after
     * notifyDataSetChanged.
     */
    private ArrayList<IEntity> data;
    private Activity mContext;
    private LayoutInflater inflater;
    private int diameter;
    public int type;
    public final static int TYPE_DAY = 0;
    public final static int TYPE_MONTH = 1;


    public ListViewEventAdapter(Activity context, List<IEntity> data) {
        // The cast needs the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.data = (ArrayList<IEntity>) data;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        // getDimension returns pixels as a float; the value is truncated to int and used as the
        // avatar size.
        diameter = (int) context.getResources().getDimension(R.dimen.avatar_small);

    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the entity, so callers of getItem get an Integer.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires this value to fall within 0 and getViewTypeCount() minus one, so every
        // entity's type() must be 0 or 1 to match the switch in getView.
        return data.get(position).type();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Label rows report false here and cannot be selected or clicked.
        return data.get(position).isData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                Eevent eEvent = (Eevent) data.get(position);
                ViewHolder holder;
                // Event rows reuse a recycled view and its cached ViewHolder, so every field set
                // below must be set on each call.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.listview_item_event, parent, false);
                    holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                    holder.tv_date_end = (TextView) convertView.findViewById(R.id.tv_date_end);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
                    holder.head = (ImageView) convertView.findViewById(R.id.img_head);
                    holder.line = (ImageView) convertView.findViewById(R.id.line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The divider is hidden under the last row and under a row that is followed by a
                // label. For [label, event, event, label] it is visible at position 1 and hidden
                // at 2. The position check runs first so data.get(position + 1) never goes past
                // the end.
                if ((position < getCount() - 1 && data.get(position + 1) instanceof EntityLabel) || position == getCount() - 1) {
                    holder.line.setVisibility(View.INVISIBLE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }

                // Only day mode clears the padding; in month mode the layout's own padding is not
                // touched.
                if (type == TYPE_DAY) {
                    ((RelativeLayout)convertView).setPadding(0, 0, 0, 0);
                }
                // mutate() gives this row its own drawable state, so recolouring it does not
                // change other rows sharing the same drawable; an empty or null colour skips
                // setColor and leaves the fill as it is.
                GradientDrawable shape = (GradientDrawable) holder.img_color.getDrawable().mutate();
                String color = eEvent.getBackgroundColor();
                if (!TextUtils.isEmpty(color)) {
                    shape.setColor(Color.parseColor(color));
                }
                // getStart() is read as epoch milliseconds and shown in the device time zone as
                // 24-hour time, for example 14:05.
                String date_start = new SimpleDateFormat("HH:mm").format(new Date(eEvent.getStart()));
                holder.tv_date.setText(date_start);
                holder.tv_name.setText(eEvent.getName());


                // Repeated events never show an end time.
                if (eEvent.getRepeated() == 1) {
                    holder.tv_date_end.setVisibility(View.GONE);
                } else {
                    // The end text is the time_to string, a space, then month-day and time, for
                    // example "<time_to> 03-15 18:30"; it is built before the zero check and is
                    // unused when the end is 0.
                    String date_end = mContext.getResources().getString(R.string.time_to) + " " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(eEvent.getEnd()));
                    // An end of 0 is treated as no end time.
                    if (eEvent.getEnd() == 0) {
                        holder.tv_date_end.setVisibility(View.GONE);
                    } else {
                        holder.tv_date_end.setVisibility(View.VISIBLE);
                        holder.tv_date_end.setText(date_end);
                    }
                }

                // INVISIBLE rather than GONE keeps the avatar's space, so names stay aligned
                // across rows.
                if (eEvent.isMyEvent()) {
                    holder.head.setVisibility(View.VISIBLE);
                    BitmapUtils.showAvatar(mContext, holder.head, HbSessionContext.getInstance().getUserMe().getDisplayName(),
                            HbSessionContext.getInstance().getUserMe().getAvatarUrl(), diameter);
                } else {
                    holder.head.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                // Label rows always inflate a fresh view and ignore convertView.
                convertView = inflater.inflate(R.layout.listview_item_classify, parent, false);
                TextView tv = (TextView) convertView.findViewById(R.id.tv_classify);
                // String concatenation turns the label's data into text; a null value appears as
                // "null".
                tv.setText("" + ((EntityLabel) data.get(position)).data);
                break;
        }
        return convertView;
    }

    /**
     * Holds the row's child views as the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView tv_date;
        TextView tv_date_end;
        TextView tv_name;
        ImageView head;
        ImageView img_color;
        ImageView line;

    }
}
