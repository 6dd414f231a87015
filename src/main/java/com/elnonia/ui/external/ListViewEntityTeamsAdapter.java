/*
 * Shows a list that mixes team rows with two kinds of heading rows. The row type comes from
 * isData(): data entities are cast to Eteam and show the team name and a logo sized to the small
 * avatar dimension. Other entities render as a plain EntityLabel heading or as an
 * EntityLabelWithHeader row with its own icon. Team rows and header-label rows are clickable,
 * while plain labels are not. Team rows reuse recycled views through a ViewHolder, and heading
 * rows are inflated each time.
 */
package com.elnonia.ui.external;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityLabelWithHeader;
import com.elnonia.data.entity.Eteam;
import com.elnonia.data.entity.IEntity;

import java.util.List;

// 此类用来show team和分组标签
public class ListViewEntityTeamsAdapter extends BaseAdapter {

    BaseActivity mContext;
    List<IEntity> data;
    LayoutInflater mInflater;
    int diameter;

    public ListViewEntityTeamsAdapter(BaseActivity mContext, List<IEntity> datas) {
        // The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
        this.data = datas;
        this.mContext = mContext;
        diameter = (int) mContext.getResources().getDimension(R.dimen.avatar_small);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Both branches return the size, so an empty list gives 0 rows.
        return data.size() == 0 ? 0 : data.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IEntity ie = data.get(position);
        // Every entity with isData() true must be an Eteam, or the cast in getView throws.
        return ie.isData() ? 0 : 1;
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
    public boolean isEnabled(int position) {
        IEntity ie = data.get(position);
        // Header labels stay clickable, unlike plain EntityLabel headings.
        return ie.isData() || ie instanceof EntityLabelWithHeader ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IEntity ie = data.get(position);
        switch (getItemViewType(position)) {
            case 0:
                Eteam eteam = (Eteam) ie;
                ViewHolder holder;

                // Only team rows use convertView; type 1 rows always inflate a new view, since
                // ListView recycles views separately per view type.
                if(convertView == null){
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.listview_item_team_user, parent, false);
                    holder.teamName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.teamHeader = (ImageView) convertView.findViewById(R.id.img_icon);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.teamName.setText(eteam.getName());
                // Requests a logo URL matched to the avatar pixel size; the default-logo flag is
                // passed along for BitmapUtils to use.
                BitmapUtils.showLogo(holder.teamHeader, eteam.getLogoUrlByLength(diameter), eteam.isDefaultLogo());
                break;
            case 1:
                // A non-data entity that is neither label class leaves convertView as it was
                // passed in.
                if (ie instanceof EntityLabel) {
                    convertView = mInflater.inflate(R.layout.listview_item_classify, parent, false);
                    TextView title = (TextView) convertView.findViewById(R.id.tv_classify);
                    title.setText(((EntityLabel)ie).data);
                } else if (ie instanceof EntityLabelWithHeader) {
                    convertView = mInflater.inflate(R.layout.listview_item_classify_header, parent, false);
                    ImageView line = (ImageView) convertView.findViewById(R.id.line);
                    // The divider line in the header layout is always hidden for these rows.
                    line.setVisibility(View.INVISIBLE);
                    TextView title = (TextView) convertView.findViewById(R.id.tv_name);
                    title.setText(((EntityLabelWithHeader)ie).data);
                    ImageView head = (ImageView) convertView.findViewById(R.id.img_icon);
                    // The icon comes from the resource id carried by the entity.
                    head.setImageResource(((EntityLabelWithHeader) ie).headerResId);
                }
                break;
        }
        return convertView;
    }
    /**
     * Caches the name and logo views of a team row as the row's tag.
     */
    class ViewHolder{
        ImageView teamHeader;
        TextView teamName;
    }
}
