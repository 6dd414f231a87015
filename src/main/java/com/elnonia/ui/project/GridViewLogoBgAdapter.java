package com.elnonia.ui.project;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.elnonia.R;

import java.util.List;

/**
 * Shows the project background colours as swatches, with a check mark on the selected one.
 */
public class GridViewLogoBgAdapter extends BaseAdapter {

    private List<ProjectBackground> mData;

    private LayoutInflater mInflater;

    public GridViewLogoBgAdapter(Activity context, List<ProjectBackground> data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, like GridviewLogoIconAdapter. Callers index mData themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_project_logo, parent, false);
            holder = new ViewHolder();
            holder.swatch = (Button) convertView.findViewById(R.id.btn_icon);
            holder.check_box = (ImageView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProjectBackground item = mData.get(position);
        holder.swatch.setText("");
        // The button background in layout_project_logo must be a GradientDrawable. It is mutated
        // so that the swatches do not share one colour through the drawable's constant state.
        GradientDrawable drawable = (GradientDrawable) holder.swatch.getBackground().mutate();
        drawable.setColor(Color.parseColor(item.getBackgroundColor()));

        // INVISIBLE keeps the check mark's space, so cells do not shift when selection changes.
        holder.check_box.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    class ViewHolder {
        Button swatch;
        ImageView check_box;
    }
}
