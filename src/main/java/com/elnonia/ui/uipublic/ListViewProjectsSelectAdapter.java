/*
 * Turns a list of projects and label headers into a selectable project list, marking the project
 * whose id was given to setTheProjectId. Each entity's type() picks the layout. Type 0 is a
 * project row with an icon glyph drawn in a bundled font over a colored circle background, and
 * type 1 is a header that is inflated fresh on every call. getView compares each project id
 * against the stored id, so setTheProjectId must be called before the first project row is drawn.
 * A project row's divider is hidden when a label follows it or when it is the last entry.
 */
package com.elnonia.ui.uipublic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Eproject;
import com.elnonia.data.entity.IEntity;

import java.util.ArrayList;

public class ListViewProjectsSelectAdapter extends BaseAdapter {
    private Activity mContext;
    private Typeface mFace;
    private LayoutInflater inflater;
    private ArrayList<IEntity> data;
    private String projectIdSelect;

    public ListViewProjectsSelectAdapter(Activity context, ArrayList<IEntity> data) {
        this.mContext = context;
        // The font is loaded once per adapter and applied to every icon button, so that the icon
        // string resources render as glyphs.
        mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        inflater = LayoutInflater.from(mContext);
        this.data = data;
    }

    public void setTheProjectId(String projectId) {
        projectIdSelect = projectId;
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only 0 and 1 fit getViewTypeCount. Whether a row can be clicked comes separately from
        // isData.
        return data.get(position).type();
    }

    @Override
    public boolean isEnabled(int position) {
        return data.get(position).isData();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One holder field is shared by all getView calls and reassigned on each project row, so it
     * only describes the row currently being bound.
     */
    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                Eproject eproject = (Eproject) data.get(position);

                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.listview_item_projects_select, parent,
                            false);
                    holder.cb_complete = (ImageButton) convertView.findViewById(R.id.cb_complete);
                    holder.btn_icon = (Button) convertView.findViewById(R.id.btn_icon);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.line = (ImageView) convertView.findViewById(R.id.line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.tv_name.setText(eproject.getName());

                // 设置线的显示状态
                if (position < getCount() - 1) {
                    // When a label follows, this row ends its section.
                    if (data.get(position + 1) instanceof EntityLabel) {
                        holder.line.setVisibility(View.INVISIBLE);
                    } else {
                        holder.line.setVisibility(View.VISIBLE);
                    }
                } else if (position == getCount() - 1) {
                    holder.line.setVisibility(View.INVISIBLE);
                }

                // Resource names cannot contain hyphens, so "icon-book" becomes "icon_book" and is
                // looked up as a string resource in the com.elnonia package; getIdentifier returns
                // 0 when no such resource exists.
                String icon_name = eproject.getApperanceForegroundSymbol().replace("-", "_");
                int icon_resourceId = mContext.getResources().getIdentifier(icon_name, "string",
                        "com.elnonia");

                // 找不到图标时使用默认图标
                if (icon_resourceId == 0) {
                    icon_resourceId = R.string.icon_book;
                }

                String icon = mContext.getResources().getString(icon_resourceId);
                holder.btn_icon.setTypeface(mFace);
                holder.btn_icon.setText(icon);
                // mutate() gives this button its own drawable state, so coloring it does not
                // recolor other rows that share the same background resource. The cast requires
                // the background to be a GradientDrawable.
                GradientDrawable drawable = (GradientDrawable) holder.btn_icon.getBackground().mutate();
                // Color.parseColor throws IllegalArgumentException unless the stored value is a
                // color string such as #RRGGBB.
                drawable.setColor(Color.parseColor(eproject.getApperanceBackgroundSymbol()));
                holder.btn_icon.setTextColor(Color.WHITE);

                // The selected state is set in both branches because a recycled row may still
                // carry the state of the project it showed before.
                if (projectIdSelect.equals(eproject.getProjectId())) {
                    holder.cb_complete.setSelected(true);
                } else {
                    holder.cb_complete.setSelected(false);
                }

                break;
            case 1:
                // Header rows are inflated without a holder and never reuse convertView. The count
                // text in the header layout is hidden for this list.
                convertView = inflater.inflate(R.layout.listview_item_classify, parent, false);

                TextView classify = (TextView) convertView.findViewById(R.id.tv_classify);
                classify.setText("" + ((EntityLabel) data.get(position)).data);

                TextView count = (TextView) convertView.findViewById(R.id.tv_count);
                count.setVisibility(View.INVISIBLE);
                break;
        }
        return convertView;

    }

    class ViewHolder {
        ImageButton cb_complete;
        Button btn_icon;
        TextView tv_name;
        ImageView line;
    }
}
