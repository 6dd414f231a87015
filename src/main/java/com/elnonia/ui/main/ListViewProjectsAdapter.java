/*
 * Shows a mixed list of projects and section labels in a list view, and filters it by project
 * name. getView picks a layout by each item's type: type 0 rows are cast to Eproject, and type 1
 * rows are cast to EntityLabel. The adapter's list is the caller's own list object, not a copy. On
 * its first run the filter saves a snapshot of that list in mOriginalValues. publishResults then
 * clears and refills the shared list in place, and it casts the context to SearchActivity.
 */
package com.elnonia.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Eproject;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.team.TeamActivity;
import com.elnonia.ui.uipublic.SearchActivity;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ListViewProjectsAdapter extends BaseAdapter implements
        Filterable {
    /**
     * The caller's list itself, held by cast; the filter clears and refills it, so the caller sees
     * every filtered state.
     */
    private ArrayList<IEntity> data;
    private BaseActivity mContext;
    private LayoutInflater inflater;
    private Typeface mFace;
    private boolean showStar;
    
    /**
     * The list must be an ArrayList at runtime or the cast throws; the icon font asset is loaded
     * once here and shared by all rows.
     */
    public ListViewProjectsAdapter(BaseActivity context,List<IEntity> data,boolean showStar) {
        this.data = (ArrayList<IEntity>) data;
        mContext = context;
        mFace =  Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        inflater = LayoutInflater.from(mContext);
        this.showStar = showStar;
    }
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;//label和data两种显示样式
    }
    
    @Override
    public int getItemViewType(int position) {
        // type() must return 0 or 1 to stay within getViewTypeCount; 0 is a project row and 1 a
        // label row.
        return data.get(position).type();
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Label rows are disabled, so only project rows respond to list item clicks.
        return data.get(position).isData();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position rather than the entity, so callers must index the data list
        // themselves.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch(getItemViewType(position)) {
        case 0:
            final Eproject project = (Eproject) data.get(position);
            ViewHolder holder;
            // ListView recycles views per view type, so a non-null convertView here already holds
            // a project layout and its ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.recyclerview_md_item_project, parent, false);
                holder.btn_icon = (Button) convertView.findViewById(R.id.btn_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_title);
                holder.img_star = (ImageView) convertView.findViewById(R.id.img_star);
                holder.line = (ImageView) convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // For [label, A, B, label, C], A shows the divider, B hides it because a label
            // follows, and C hides it as the last row.
            if ((position < getCount() -1 
                    && data.get(position + 1) instanceof EntityLabel) 
                    || position == getCount() -1) {//最后一个项目下面不加横线
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            
            // A symbol "a-b" is looked up as string resource "a_b" in package com.elnonia; an id
            // of 0 means none exists, so fall back to the book icon.
            String icon_name = project.getApperanceForegroundSymbol().replace("-", "_");
            int _id = mContext.getResources().getIdentifier(icon_name, "string", "com.elnonia");
            if(_id==0){
            	_id=R.string.icon_book;
            }
            String strIcon = mContext.getResources().getString(_id);
            holder.btn_icon.setTypeface(mFace);
            holder.btn_icon.setText(strIcon);
            // mutate() gives this button its own drawable state, so recoloring it does not tint
            // other buttons that share the same background.
            GradientDrawable shape = (GradientDrawable) holder.btn_icon.getBackground().mutate();
            // Color.parseColor throws IllegalArgumentException if the background symbol is not a
            // valid color string.
            shape.setColor(Color.parseColor(project.getApperanceBackgroundSymbol()));
            holder.btn_icon.setTextColor(Color.WHITE);
            holder.tv_name.setText(project.getName());
            // Both branches set visibility because a recycled holder may carry the star state of
            // an earlier row.
            if (showStar && project.isPreferenceStarred()) {
                holder.img_star.setVisibility(View.VISIBLE);
            } else {
                holder.img_star.setVisibility(View.INVISIBLE);
            }
            break;
        case 1:
        	final EntityLabel label = (EntityLabel) data.get(position);
        	// Label rows always inflate a new view and ignore convertView.
        	convertView=inflater.inflate(R.layout.recyclerview_md_item_tab, parent, false);
        	TextView tvTitle  =(TextView)convertView.findViewById(R.id.tv_title);
        	tvTitle.setText(String.valueOf(label.data));
        	convertView.findViewById(R.id.tv_desc).setVisibility(View.INVISIBLE);
        	// data1 carries a team id, and only labels that have one become clickable.
        	if (!TextUtils.isEmpty(label.data1)) {
        		tvTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoTeamActivity(label.data1);
					}
				});
        	}else{
        		tvTitle.setClickable(false);
        	}
            break;
        }

        return convertView;
    }
    
    private void gotoTeamActivity(String teamId) {
	    // Navigation happens only when the team is already in the cache; otherwise the click does
	    // nothing.
	    Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
        if (team != null) {
	        Intent intent = new Intent(mContext, TeamActivity.class);
	        intent.putExtra("teamId", teamId);
	        intent.putExtra("teamName", team.getName());
	        mContext.startActivityAnim(intent);
        }
    }
    
    
    class ViewHolder {
        Button btn_icon;
        TextView tv_name;
        ImageView img_star;
        ImageView line;
    }
    
    private ProjectFilter mFilter;
    private final Object mLock = new Object();
    /**
     * Null until the first filter run, then kept as the unfiltered source for every later filter
     * call.
     */
    private ArrayList<IEntity> mOriginalValues;

    @Override
    public Filter getFilter() {
        // Created lazily, so one filter instance serves all calls.
        if (mFilter == null) {
            mFilter = new ProjectFilter();
        }
        return mFilter;
    }
    
    private class ProjectFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Filter runs performFiltering on a worker thread, so the snapshot and its copies are
            // taken under mLock.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<IEntity>(data);
                }
            }

            // An empty or null prefix restores the full snapshot, labels included.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<IEntity> list;
                synchronized (mLock) {
                    list = new ArrayList<IEntity>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase(Locale.ENGLISH);

                List<IEntity> values_;
                synchronized (mLock) {
                    // The copy keeps the original order and duplicates; results come back
                    // without labels.
                    values_ = new ArrayList<IEntity>(mOriginalValues);
                }

                final ArrayList<IEntity> newValues = new ArrayList<IEntity>();

                for (Iterator<IEntity> it = values_.iterator(); it.hasNext();) {
                    final IEntity value = it.next();
                    // Only Eproject entries can match, so labels drop out of any non-empty search.
                    if(value instanceof Eproject){
                        final String valueText = ((Eproject)value).getName().toLowerCase(Locale.ENGLISH);
                        // Both branches add the item, so the test is in effect a case-insensitive
                        // substring match: "ap" matches both "Apple" and "Map".
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            if (valueText.contains(prefixString)) {
                                newValues.add(value);
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread and replaces the shared list's contents with
            // the result list.
            data.clear();
            data.addAll((ArrayList<IEntity>) results.values);
            // With no matches the views are invalidated instead of refreshed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
            ((SearchActivity)mContext).setEmptyShow(data.size()==0);
        }
    }
}
