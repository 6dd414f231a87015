/*
 * Binds Notification objects to rows of listview_item_msg and reuses recycled rows through a
 * ViewHolder stored in the view's tag. getView picks the row title from the action type and shows
 * details and a merged count only for some types. It also sets the unread icon and the pending
 * marker from the notification. setData swaps the backing list without notifying, so callers need
 * notifyDataSetChanged to refresh the list.
 */
package com.elnonia.ui.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.view.TextViewForMarkdownAndEmoji;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Notification;

import java.util.List;

public class ListViewNotificationAdapter extends BaseAdapter
{

    private List<Notification> data;
    private Activity mContext;
    /**
     * Avatar size in pixels, taken from the avatar_small dimension and truncated to int.
     */
    int diameter;

    public ListViewNotificationAdapter(Activity context, List<Notification> data)
    {
        this.data = data;
        this.mContext = context;
        diameter = (int) context.getResources().getDimension(R.dimen.avatar_small);
    }

    public void setData(List<Notification> list)
    {
        this.data = list;
    }

    public List<Notification> getData()
    {
        return this.data;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the notification; getData().get(position) gives the
        // item.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        final Notification notification = data.get(position);
        Action action = notification.getAction();

        // Only a new row inflates its layout and looks up its views; a recycled row takes its
        // holder from the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_msg, parent, false);

            holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextViewForMarkdownAndEmoji) convertView.findViewById(R.id.tv_content);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.img_ispending = (ImageView) convertView.findViewById(R.id.img_ispending);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(notification.getSenderDisplayName());
        NotifierUtil notifierUtil = new NotifierUtil(notification);
        holder.tv_desc.setText(notifierUtil.getTitleByActionType());

        // Reset on every bind because a recycled row may still show a count from an earlier item;
        // tv_content is likewise set in every branch below.
        holder.tv_count.setVisibility(View.GONE);

        // Types 18 to 21 title the row with the project name, and 22 to 24 with the team name. All
        // other types use the target app name.
        switch (notification.getAction().getType())
        {
        // 项目相关
            case 18:
            case 19:
            case 20:
            case 21:
            {
                holder.tv_title.setText(action.getProjectName());
                holder.tv_content.setVisibility(View.GONE);
            }
                break;

            // 团队相关
            case 22:
            case 23:
            case 24:
            {
                holder.tv_title.setText(action.getTeamName());
                holder.tv_content.setVisibility(View.GONE);
            }
                break;

            default:
            {
                holder.tv_title.setText(notification.getTargetAppName());

                if (action.getType() == 14
                        || action.getType() == 11
                        || action.getType() == 12
                        || action.getType() == 10
                        || action.getType() == 13
                        || action.getType() == 15
                        || action.getType() == 31
                        || action.getType() == 30
                        || action.getType() == 28
                        || action.getType() == 32
                        || action.getType() == 29)
                {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.tv_content.setText(action.getDetails());
                    // these action types also show how many notifications were merged
                    if (action.getType() == 31
                            || action.getType() == 30
                            || action.getType() == 28
                            || action.getType() == 32
                            || action.getType() == 29)
                    {
                        holder.tv_count.setVisibility(View.VISIBLE);
                        // The count is the number of notification ids merged into this one, for
                        // example 3 when getNids() holds three ids.
                        holder.tv_count.setText(notification.getNids().length+"");
                    }
                }
                else
                {
                    holder.tv_content.setVisibility(View.GONE);
                }
            }
                break;
        }

        holder.tv_date.setText(DateUtil.passedTime2(action.getCreatedAt()));
        BitmapUtils.showAvatar(mContext, holder.img_head, notification.getSenderDisplayName(), notification.getSenderAvatarUrl(), diameter);

        // The icon is shown only for unread notifications.
        if (notification.isRead())
        {
            holder.img_icon.setVisibility(View.GONE);
        }
        else
        {
            holder.img_icon.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the marker's space in the row layout.
        if (notification.isPending())
            holder.img_ispending.setVisibility(View.VISIBLE);
        else
            holder.img_ispending.setVisibility(View.INVISIBLE);
        return convertView;
    }

    class ViewHolder
    {
        ImageView img_head, img_icon, img_ispending;
        TextView tv_name, tv_date, tv_desc, tv_title,tv_count;
        TextViewForMarkdownAndEmoji tv_content;
    }

}
