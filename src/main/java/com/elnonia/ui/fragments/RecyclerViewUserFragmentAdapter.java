/*
 * Shows a mixed list of IEntity items in a RecyclerView as one of three row kinds: plain section
 * labels, team rows, and labelled icon rows. getItemViewType picks the kind from the item's
 * runtime class. onCreateViewHolder inflates the matching layout, and the ViewHolder looks up only
 * the views that kind uses. onBindViewHolder then casts the entity and fills those views. Team
 * rows and icon rows open other activities when clicked. The list is held by reference, so the
 * caller changes it in place and then notifies the adapter.
 */
package com.elnonia.ui.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityLabelWithHeader;
import com.elnonia.data.entity.Eteam;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.activity.ActivityActivity;
import com.elnonia.ui.team.CreateTeamActivity;
import com.elnonia.ui.team.TeamActivity;

import java.util.List;

public class RecyclerViewUserFragmentAdapter extends RecyclerView.Adapter<RecyclerViewUserFragmentAdapter.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; the switches in onCreateViewHolder,
     * onBindViewHolder and ViewHolder must all use the same three values.
     */
    private static final int TYPE_TEAM = 0;
    private static final int TYPE_LABEL = 1;
    private static final int TYPE_LABEL_HEADER = 2;

    /**
     * The caller's list, read by position; the adapter never copies it, so its size and contents
     * are whatever the caller last put there.
     */
    private List<IEntity> mData;
    private BaseActivity mContext;
    /**
     * Avatar size in pixels taken from the avatar_small dimension, passed to each team so the logo
     * URL matches the drawn size.
     */
    private final int diameter;

    public RecyclerViewUserFragmentAdapter(BaseActivity context, List<IEntity> data) {
        mContext = context;
        mData = data;
        diameter = (int) mContext.getResources().getDimension(R.dimen.avatar_small);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside the three codes, which getItemViewType never
        // returns.
        View item = null;
        switch (viewType) {
            case TYPE_TEAM:
                item = LayoutInflater.from(mContext).inflate(R.layout.listview_item_member, parent, false);
                break;
            case TYPE_LABEL:
                item = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_md_item_tab, parent, false);
                break;
            case TYPE_LABEL_HEADER:
                // Icon rows reuse the team row layout, so both have the title, image, role and
                // line views.
                item = LayoutInflater.from(mContext).inflate(R.layout.listview_item_member, parent, false);
                break;
        }
        return new ViewHolder(item,viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IEntity entity = mData.get(position);
        // The type is computed again from the same position, so the cast below matches the holder
        // built for that type.
        switch (getItemViewType(position)) {
            case TYPE_TEAM: {
                final Eteam eteam = (Eteam) entity;
                holder.name.setText(eteam.getName());
                // The logo URL is requested for the diameter computed in the constructor, and the
                // default-logo flag is passed along with it.
                BitmapUtils.showLogo(holder.header,eteam.getLogoUrlByLength(diameter),eteam.isDefaultLogo());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TeamActivity.class);
                        // TeamActivity receives both the id and the display name as extras.
                        intent.putExtra("teamId", eteam.getTeamId());
                        intent.putExtra("teamName", eteam.getName());
                        mContext.startActivityAnim(intent);
                    }
                });
                holder.line.setVisibility(View.GONE);
                break;
            }
            case TYPE_LABEL: {
                EntityLabel el = (EntityLabel) entity;
                holder.name.setText(el.data);
                break;
            }
            case TYPE_LABEL_HEADER: {
                final EntityLabelWithHeader elh = (EntityLabelWithHeader) entity;
                holder.name.setText(elh.data);
                // Icon rows show a fixed drawable resource rather than a loaded image.
                holder.header.setImageResource(elh.headerResId);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action is chosen by comparing the row text with localized strings,
                        // so the labels UserFragment builds must use exactly these strings; any
                        // other text makes the click do nothing.
                        if (elh.data.equals(mContext.getString(R.string.feed))) {
                            AnalyticsAgent.onLogEvent(EventNames.dashboard_feed);
                            Intent intent = new Intent(mContext,ActivityActivity.class);
                            mContext.startActivityAnim(intent);
                        }else if(elh.data.equals(mContext.getString(R.string.new_team))){
                            Intent intent = new Intent(mContext,CreateTeamActivity.class);
                            mContext.startActivityAnim2(intent);
                        }
                    }
                });
                holder.line.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds only the views the row kind uses; for label rows, header, role and line stay null and
     * are never touched in onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView header;
        ImageView role;
        ImageView line;

        public ViewHolder(View itemView,int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_TEAM:
                    name = (TextView) itemView.findViewById(R.id.tv_title);
                    header = (ImageView) itemView.findViewById(R.id.img_head);
                    // Placeholder image set once when the holder is created; binding a team
                    // replaces it with the team logo.
                    header.setImageResource(R.drawable.new_team);
                    role = (ImageView) itemView.findViewById(R.id.role);
                    // The role badge from the shared member layout is hidden for both team rows
                    // and icon rows.
                    role.setVisibility(View.GONE);
                    line = (ImageView) itemView.findViewById(R.id.line);
                    break;
                case TYPE_LABEL:
                    name = (TextView) itemView.findViewById(R.id.tv_title);
                    break;
                case TYPE_LABEL_HEADER:
                    name = (TextView) itemView.findViewById(R.id.tv_title);
                    header = (ImageView) itemView.findViewById(R.id.img_head);
                    role = (ImageView) itemView.findViewById(R.id.role);
                    role.setVisibility(View.GONE);
                    line = (ImageView) itemView.findViewById(R.id.line);
                    break;
            }

        }
    }


    @Override
    public int getItemViewType(int position) {
        IEntity entity = mData.get(position);
        // EntityLabel is tested first, then EntityLabelWithHeader; any other IEntity counts as a
        // team row and is cast to Eteam when bound.
        return entity instanceof EntityLabel ? TYPE_LABEL : entity instanceof EntityLabelWithHeader ? TYPE_LABEL_HEADER : TYPE_TEAM;
    }
}
