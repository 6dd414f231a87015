/*
 * Shows a mixed list of project rows and label rows in one RecyclerView. getItemViewType uses each
 * entity's type() as the view type: type 0 gets a project layout and type 1 a label layout, and
 * the ViewHolder looks up only the views for its type. Project rows show a font-icon glyph on a
 * coloured button, the project name and an optional star, and they pass clicks and long clicks
 * with their position to the listeners. Label rows show the label text with an empty description
 * and have no listeners set.
 */
package com.elnonia.ui.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Eproject;
import com.elnonia.data.entity.IEntity;

import java.util.List;

public class RecyclerViewProjectsAdapter extends RecyclerView.Adapter<RecyclerViewProjectsAdapter.ViewHolder> {
    private MainActivity mActivity;
    private ProjectsFragment mFragment;
    private List<IEntity> mData;
    /**
     * Loaded from assets once per adapter and set on each project's header button, so that the
     * icon string renders as a glyph from that font.
     */
    private Typeface mFace;
    /**
     * When false, no star shows, even for starred projects.
     */
    private boolean showStar;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public RecyclerViewProjectsAdapter(MainActivity activity, ProjectsFragment fragment, List<IEntity> data, boolean showStar) {
        mActivity = activity;
        mFragment = fragment;
        mData = data;
        mFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/fontawesome-webfont.ttf");
        this.showStar = showStar;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.mOnItemLongClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        IEntity entity = mData.get(position);
        // Only type 0 and type 1 get a holder in onCreateViewHolder.
        return entity.type();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder mViewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        switch (viewType) {
            // project item
            case 0:
                mViewHolder = new ViewHolder(inflater.inflate(R.layout.recyclerview_md_item_project, parent, false), 0);
                break;
            // label item
            case 1:
                mViewHolder = new ViewHolder(inflater.inflate(R.layout.recyclerview_md_item_tab, parent, false), 1);
                break;
            default:
                break;
        }

        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        IEntity entity = mData.get(position);
        switch (getItemViewType(position)) {
            case 0:
                Eproject project = (Eproject) entity;
                // Resource names cannot contain hyphens, so the symbol is converted first, for
                // example "arrow-up" becomes "arrow_up", and then looked up as a string resource
                // in the com.elnonia package.
                String icon_name = project.getApperanceForegroundSymbol().replace("-", "_");
                int String_id = mActivity.getResources().getIdentifier(icon_name, "string", "com.elnonia");
                // getIdentifier returns 0 when no resource matches, and the book icon is used in
                // that case.
                if (String_id == 0) {
                    String_id = R.string.icon_book;
                }
                String s = mActivity.getResources().getString(String_id);
                holder.header.setTypeface(mFace);
                holder.header.setText(s);
                // mutate() gives this view its own copy of the drawable state, so changing the
                // colour does not recolour other views that share the same background.
                GradientDrawable shape = (GradientDrawable) holder.header.getBackground().mutate();
                // The background symbol must be a colour string that Color.parseColor accepts,
                // such as "#FF5722"; any other value throws IllegalArgumentException.
                shape.setColor(Color.parseColor(project.getApperanceBackgroundSymbol()));
                holder.header.setTextColor(Color.WHITE);
                holder.name.setText(project.getName());

                if (showStar && project.isPreferenceStarred()) {
                    holder.star.setVisibility(View.VISIBLE);
                } else {
                    // Set on every bind because holders are recycled; INVISIBLE keeps the star's
                    // space, so names stay aligned.
                    holder.star.setVisibility(View.INVISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, v);
                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Passes on the listener's own result; with no listener it returns false,
                        // and the long press is not consumed.
                        return mOnItemLongClickListener != null ? mOnItemLongClickListener.onLongClick(position, v) : false;
                    }
                });
                break;
            case 1:
                EntityLabel label = (EntityLabel) entity;
                holder.tabTitle.setText(label.data);
                // Cleared on every bind, so a recycled label row never shows an earlier
                // description.
                holder.tabInfo.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Only the fields for the holder's type are set and the rest stay null, so onBindViewHolder
     * must touch only the fields for the same view type.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        Button header;
        TextView name;
        ImageView star;

        ImageView line;

        //tab
        TextView tabTitle;
        TextView tabInfo;

        public ViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                header = (Button) itemView.findViewById(R.id.btn_icon);
                name = (TextView) itemView.findViewById(R.id.tv_title);
                star = (ImageView) itemView.findViewById(R.id.img_star);
                line = (ImageView) itemView.findViewById(R.id.line);
                // The separator line is hidden once, when a project row is created, and binding
                // never shows it again.
                line.setVisibility(View.GONE);
            } else if (type == 1) {
                tabTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tabInfo = (TextView) itemView.findViewById(R.id.tv_desc);
            }
        }
    }
}
