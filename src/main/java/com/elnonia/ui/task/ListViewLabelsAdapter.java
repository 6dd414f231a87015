/*
 * Lists project labels, each with a colored swatch, its name and a selected checkbox when the task
 * given to setTask already carries that label. The swatch color comes from a color resource named
 * "label_" plus the label's color, and the selected state is also stored on the row so code that
 * handles clicks can read it. With no task set, every row shows as unselected.
 */
package com.elnonia.ui.task;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.solrevia.core.project.Label;
import com.solrevia.core.task.Task;

import java.util.List;

public class ListViewLabelsAdapter extends BaseAdapter {
    private List<Label> mLabels;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Null means no label row is marked selected.
     */
    private Task task;

    public ListViewLabelsAdapter(Context context, List<Label> labels) {
        mLabels = labels;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public int getCount() {
        return mLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Label label = mLabels.get(position);
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.listview_item_labels,parent, false);

            holder.cb_complete = (ImageButton) convertView.findViewById(R.id.cb_complete);
            holder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_content);
            holder.item = convertView.findViewById(R.id.layout_item);
            holder.line = (ImageView) convertView.findViewById(R.id.line);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (label != null) {
            // Every label color needs a matching color resource, e.g. color "red" needs label_red
            // in package com.elnonia; otherwise getIdentifier returns 0 and getColor throws.
            int colorId = mContext.getResources().getIdentifier("label_" + label.getLabelColor(), "color", "com.elnonia");
            // mutate() gives this row its own drawable state, so coloring one swatch does not
            // recolor others that share the same background.
            GradientDrawable shape = (GradientDrawable) holder.img_color.getBackground().mutate();
            shape.setColor(mContext.getResources().getColor(colorId));

            // The same flag drives the checkbox and the item's tag_ischecked tag, keeping what is
            // shown and what is stored in step.
            boolean hasLabel = task != null && task.hasLabel(Task.labelFromColor(label.getLabelColor()));
            holder.cb_complete.setSelected(hasLabel);
            holder.item.setTag(R.id.tag_ischecked, hasLabel);

            // Only the last row hides its divider; every other row shows it again, since a
            // recycled row may have had it hidden.
            if (position == getCount() - 1) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            holder.tv_name.setText(label.getLabelName());
        }

        return convertView;
    }

    class ViewHolder {
        ImageButton cb_complete;// 完成按钮
        ImageView img_color;
        TextView tv_name;
        View item;


        ImageView line; // listview 中间的分割线
    }
}
