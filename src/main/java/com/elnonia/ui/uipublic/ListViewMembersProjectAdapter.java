/*
 * Turns a mixed list of entities into list rows: labels become section headers that cannot be
 * clicked, and members become clickable rows with a name and an avatar. Each entry's isData flag
 * drives both isEnabled and the view type, and getView picks the layout from that type. Under a
 * member row, the divider is hidden when the next entry is a label or when the row is last. As a
 * result, lines only separate members within one section.
 */
package com.elnonia.ui.uipublic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.Emember;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.IEntity;

import java.util.ArrayList;
import java.util.List;

public class ListViewMembersProjectAdapter extends BaseAdapter {

    private Activity mContext;

    private int avater;
    private LayoutInflater inflater;
    private ArrayList<IEntity> data;

    public ListViewMembersProjectAdapter(Activity context, List<IEntity> data) {
        init(context, data);
    }

    private void init(Activity context, List<IEntity> data) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        // The small avatar dimension is read in pixels and truncated to an int, then passed to
        // BitmapUtils.showAvatar for every member row.
        this.avater = (int) mContext.getResources().getDimension(R.dimen.avatar_small);
        // The cast means the caller must pass an ArrayList; that list is stored as is, not copied.
        this.data = (ArrayList<IEntity>) data;
    }

    @Override
    public boolean isEnabled(int position) {
        // Label entries report false here, so header rows cannot be clicked or selected.
        return data.get(position).isData();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Member data maps to 1 and labels to 0, which keeps every type inside the range 0 to
        // getViewTypeCount() - 1 that the list view uses to recycle views.
        return data.get(position).isData() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                TextView tv_classify;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listview_item_classify, parent, false);
                    tv_classify = (TextView) convertView.findViewById(R.id.tv_classify);
                    convertView.setTag(tv_classify);
                } else {
                    tv_classify = (TextView) convertView.getTag();
                }
                tv_classify.setText(((EntityLabel) data.get(position)).data);
                break;

            case 1:

                // Any entry whose isData is true is cast to Emember here, so data entries must be
                // members.
                Emember emember = (Emember) data.get(position);

                ViewHolder holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_item_members, parent, false);
                holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.line = (ImageView) convertView.findViewById(R.id.line);
                convertView.setTag(holder);

                ViewHolder holder2 = (ViewHolder) convertView.getTag();

                // For entries [label, member, member, label, member], position 1 shows its line,
                // position 2 hides it because a label follows, and position 4 hides it because it
                // is last.
                if (position < getCount() - 1) {
                    if (data.get(position + 1) instanceof EntityLabel) {
                        holder2.line.setVisibility(View.INVISIBLE);
                    } else {
                        holder2.line.setVisibility(View.VISIBLE);
                    }
                } else if (position == getCount() - 1) {
                    holder2.line.setVisibility(View.INVISIBLE);
                }

                holder2.tv_name.setText(emember.getDisplayName());

                // The display name is passed along with the URL, and the size computed in init is
                // used for the image.
                BitmapUtils.showAvatar(mContext, holder2.img_head, emember.getDisplayName(),
                        emember.getAvatarUrl(), avater);
                break;
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img_head;
        TextView tv_name;
        ImageView line;
    }
}
