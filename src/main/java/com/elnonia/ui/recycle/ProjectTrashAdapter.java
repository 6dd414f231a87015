/*
 * Binds each RecycledItem to a row of listview_item_trash, showing an icon chosen by item type,
 * the item name, and who deleted it with the elapsed time since deletion. It reads the list given
 * to its constructor directly, so the caller's in-place changes appear after notifyDataSetChanged.
 * Recycled rows reuse views cached in a ViewHolder stored as the row tag.
 */
package com.elnonia.ui.recycle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.DateUtil;
import com.solrevia.core.project.RecycledItem;

import java.util.List;

public class ProjectTrashAdapter extends BaseAdapter {

    private Activity            mActivity;

    /**
     * Not copied, so it must be the caller's own list for updates to show.
     */
    private List<RecycledItem>  mData;

    private LayoutInflater      mInflater;

    public ProjectTrashAdapter(Activity activity, List<RecycledItem> data) {
        this.mActivity = activity;
        mData = data;
        mInflater = LayoutInflater.from(activity);
    }

    class ViewHolder {
        ImageView img_header;

        TextView  name;

        TextView  info;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the RecycledItem; callers read the item from
        // their own list instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        RecycledItem recycledItem = mData.get(position);
        // A fresh row is inflated and its views cached only when there is no row to reuse;
        // otherwise the cached holder comes from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.listview_item_trash, parent, false);
            holder = new ViewHolder();
            holder.img_header = (ImageView) view.findViewById(R.id.img_head);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.info = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Codes 0, 1, 7 and any unknown code share the task icon, and codes 4 and 5 share the
        // document icon.
        switch (recycledItem.getRecycledItemType()) {
            case 0:
                holder.img_header.setImageResource(R.drawable.recycle_task);
                break;
            // 1-任务
            case 1:
                holder.img_header.setImageResource(R.drawable.recycle_task);
                break;
            // 2-事件
            case 2:
                holder.img_header.setImageResource(R.drawable.actionbar_add_event);
                break;
            // 3-文件
            case 3:
                holder.img_header.setImageResource(R.drawable.recycle_file);
                break;
            // 4-文件夹
            case 4:
                holder.img_header.setImageResource(R.drawable.recycle_doc);
                break;
            // 5-文档
            case 5:
                holder.img_header.setImageResource(R.drawable.recycle_doc);
                break;
            // 6-讨论
            case 6:
                holder.img_header.setImageResource(R.drawable.recycle_topic);
                break;
            case 7:
                holder.img_header.setImageResource(R.drawable.recycle_task);
                break;
            default:
                holder.img_header.setImageResource(R.drawable.recycle_task);
                break;
        }
        holder.name.setText(recycledItem.getRecycledItemName());
        // Joins the deleter's name, a fixed label and the relative time from
        // DateUtil.passedTime_chinese into one line.
        holder.info.setText(recycledItem.getDeletedBy() + " 删除于" + DateUtil.passedTime_chinese(recycledItem.getDeletedAt()));
        return view;
    }
}
