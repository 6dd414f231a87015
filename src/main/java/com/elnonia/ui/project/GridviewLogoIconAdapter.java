/*
 * Fills a grid with project icon choices, drawing each icon as a font glyph on a button and
 * showing a check mark on items whose isSelected is true. The glyph font is loaded from assets
 * once in the constructor and reused for every cell. Cells are recycled through a ViewHolder kept
 * as the view's tag, so findViewById runs only when a new cell is inflated.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.elnonia.R;

import java.util.List;

public class GridviewLogoIconAdapter extends BaseAdapter {

    private List<ProjectIcon> mData;

    private LayoutInflater mInflater;

    private Activity mActivity;

    private Typeface mFace;

    public GridviewLogoIconAdapter(Activity context, List<ProjectIcon> data){
        this.mActivity = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(mActivity);
        mFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/fontawesome-webfont.ttf");
    }

    @Override
    public int getCount() {
        return mData.size();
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
        ViewHolder holder;
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.layout_project_logo, parent, false);
            holder = new ViewHolder();
            holder.logo = (Button)convertView.findViewById(R.id.btn_icon);
            holder.check_box = (ImageView)convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ProjectIcon item = mData.get(position);

        // icon glyphs are string resources named after the icon, falling back to the book icon
        String icon_name = item.getIconName().replace("-", "_");
        // Resource names cannot contain hyphens, so an icon named "file-text" is looked up as the
        // string resource "file_text"; getIdentifier returns 0 when no such resource exists.
        int id = mActivity.getResources().getIdentifier(icon_name, "string", "com.elnonia");
		if (id == 0) {
			id = R.string.icon_book;
		}
        String cha = mActivity.getResources().getString(id);
        holder.logo.setTypeface(mFace);
        holder.logo.setText(cha);
        // The button's background must be a GradientDrawable or this cast throws; setting its
        // color gives every tile the same light grey fill.
        GradientDrawable drawable = (GradientDrawable)holder.logo.getBackground();
        drawable.setColor(Color.parseColor("#DDDDDD"));

        if (item.isSelected()) {
            holder.check_box.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so selected and unselected
            // cells lay out the same.
            holder.check_box.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        Button logo;
        ImageView check_box;
    }
}
