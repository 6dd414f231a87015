/*
 * Supplies the widget's list rows from a private copy of WTWidgetService.data, taken in
 * onDataSetChanged whenever the receiver calls notifyAppWidgetViewDataChanged. getViewAt picks one
 * of three layouts through getViewType and fills it. It also attaches fill-in intents whose extras
 * tell WTWidgetReceiver which item was tapped.
 */
package com.elnonia.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elnonia.R;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.IEntity;
import com.elnonia.data.entity.Widget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * A private copy means that when the receiver replaces or trims the shared list, the row count
     * seen by getCount and getViewAt does not change between notifications.
     */
    private List<IEntity> widget_data=new ArrayList<>();
    private Context mContext;
    private int mAppWidgeId;

    public WidgetRemoteViewsFactory(Context context, Intent intent){
        mContext=context;
        mAppWidgeId=intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // While the shared list is still null, the previous rows are kept. The copy holds
        // references to the same entity objects.
        if (WTWidgetService.data != null) {
            widget_data.clear();
            widget_data.addAll(WTWidgetService.data);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return widget_data.size();
    }

    /**
     * Label rows get only a label layout with no click intent. Task and event rows carry id,
     * project id, type and position, so the receiver can open details or complete the task.
     */
    @Override
    public RemoteViews getViewAt(int position) {   //数据item Style
        RemoteViews rv=null;
        Bundle extras=new Bundle();
        Intent fillInIntent_item = new Intent();
        extras.putInt(WTWidgetReceiver.ITEM_POSITION,position);
        fillInIntent_item.setAction(WTWidgetReceiver.ACTION_CLICK_ITEM);
        switch (getViewType(position)){
            case 1:

                rv=new RemoteViews(mContext.getPackageName(),R.layout.widget_item_classify);
                EntityLabel arLabel = (EntityLabel) widget_data.get(position);
                rv.setTextViewText(R.id.tv_classify, arLabel.data);
                rv.setTextViewText(R.id.tv_count, "" + arLabel.count);
                break;

            case 2:
                rv=new RemoteViews(mContext.getPackageName(),R.layout.widget_item_task);
                Widget w = (Widget) widget_data.get(position);
                rv.setTextViewText(R.id.tv_title, w.title);
                // A time of 0 hides the date view; the receiver's grouping never sets time on task
                // rows.
                if(w.time==0L){
                    rv.setViewVisibility(R.id.tv_date,View.GONE);
                }else {
                    rv.setViewVisibility(R.id.tv_date,View.VISIBLE);
                    rv.setTextViewText(R.id.tv_date, DateUtil.getDate_widget(w.time));

                }

                extras.putString(WTWidgetReceiver.ITEM_ID,w.id);
                extras.putString(WTWidgetReceiver.ITEM_PID,w.pid);
                extras.putInt(WTWidgetReceiver.ITEM_TYPE,w.type);
                fillInIntent_item.putExtras(extras);

                // Tapping the row sends ACTION_CLICK_ITEM, while tapping the checkbox sends
                // ACTION_CLICK_ITEM_CB with the same extras.
                rv.setOnClickFillInIntent(R.id.layout_item_task,fillInIntent_item);

                Intent fillInIntent_cb=new Intent();
                fillInIntent_cb.putExtras(extras);
                fillInIntent_cb.setAction(WTWidgetReceiver.ACTION_CLICK_ITEM_CB);
                rv.setOnClickFillInIntent(R.id.cb_complete,fillInIntent_cb);

                // The divider is hidden on the last row of each section, meaning the next row is a
                // label or this is the final row. For example, in [label, task, task, label, task]
                // only position 1 shows a divider.
                if((position<getCount()-1 && widget_data.get(position+1) instanceof EntityLabel)||position==getCount()-1){
                    rv.setViewVisibility(R.id.line,View.INVISIBLE);
                }else {
                    rv.setViewVisibility(R.id.line,View.VISIBLE);
                }
                break;

            case 3:
                rv=new RemoteViews(mContext.getPackageName(),R.layout.widget_item_event);
                Widget widget = (Widget) widget_data.get(position);
                rv.setTextViewText(R.id.tv_title, widget.title);

                // The start time is read by Date as epoch milliseconds and shown as 24-hour hour
                // and minute in the default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                String date_start = formatter.format(new Date(widget.time));

                rv.setTextViewText(R.id.tv_date, date_start);

                extras.putString(WTWidgetReceiver.ITEM_ID, widget.id);
                extras.putString(WTWidgetReceiver.ITEM_PID,widget.pid);
                extras.putInt(WTWidgetReceiver.ITEM_TYPE,widget.type);
                fillInIntent_item.putExtras(extras);

                rv.setOnClickFillInIntent(R.id.layout_item_event,fillInIntent_item);

                if((position<getCount()-1 && widget_data.get(position+1) instanceof EntityLabel)||position==getCount()-1){
                    rv.setViewVisibility(R.id.line,View.INVISIBLE);
                }else {
                    rv.setViewVisibility(R.id.line,View.VISIBLE);
                }

                break;
        }

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three layouts that getViewAt can return.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids and are not stable, since rows shift when the list is rebuilt or
        // a completed task is removed.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    /*
     *   1.group   2.task  3.event
     */
    public int getViewType(int position){

        IEntity idata = widget_data.get(position);
        if(idata.isData()){
            if(((Widget)idata).type==1){
                return 2;
            }else {
                return 3;
            }
        }else {
            return 1;
        }

    }
}
