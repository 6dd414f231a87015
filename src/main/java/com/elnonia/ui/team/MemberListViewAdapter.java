/*
 * Shows a list that mixes section labels and members, each an IEntity whose type() picks the row
 * kind. Member rows show an avatar, the name, a role badge whose admin image depends on whether
 * the list is for a project or a team, and a divider. The divider is hidden before a label or at
 * the end of the list. Label rows are inflated anew on each call, while member rows reuse their
 * views through a tagged ViewHolder.
 */
package com.elnonia.ui.team;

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

import java.util.List;

public class MemberListViewAdapter extends BaseAdapter {

	private Activity		mContext;
	private LayoutInflater	mInflater;
	private List<IEntity>	mData;
	/**
	 * Expected to be TYPE_PROJECT or TYPE_TEAM; it only changes which admin badge is shown.
	 */
	private int				mType;
	/**
	 * Avatar size in pixels from R.dimen.avatar_small, truncated to an int.
	 */
	private int				diameter;

	public static final int	TYPE_PROJECT	= 1000;
	public static final int	TYPE_TEAM		= 2000;

	public MemberListViewAdapter(Activity context, List<IEntity> data, int type) {
		this.mContext = context;
		this.mData = data;
		this.mType = type;
		mInflater = LayoutInflater.from(mContext);
		diameter = (int) context.getResources().getDimension(R.dimen.avatar_small);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// type() must return 0 or 1, since ListView needs view types below getViewTypeCount.
		return mData.get(position).type();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// view type 1 is a section label, 0 is a member
		switch (type) {
		case 1:
			final EntityLabel label = (EntityLabel) mData.get(position);
			// convertView is ignored and a new view is inflated, so label rows keep no holder.
			convertView = mInflater.inflate(R.layout.recyclerview_md_item_tab, parent, false);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(label.data);
			// A label in the last position has no members under it, so it is hidden.
			if (position == mData.size() - 1) {
				convertView.setVisibility(View.GONE);
			}
			break;
		case 0:
			final Emember member = ((Emember) mData.get(position));
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_item_member, parent, false);
				holder.header = (ImageView) convertView.findViewById(R.id.img_head);
				holder.name = (TextView) convertView.findViewById(R.id.tv_title);
				holder.role = (ImageView) convertView.findViewById(R.id.role);
				holder.line = (ImageView) convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BitmapUtils.showAvatar(mContext, holder.header, member.getDisplayName(),
					member.getAvatarUrl(), diameter);
			holder.name.setText(member.getDisplayName());
			// roles: 1 admin, 2 member, 3 and 4 shown as visitor
			switch (member.getRole()) {
			case 1:
				// Team and project lists use different admin badges.
				if (mType == TYPE_TEAM) {
					holder.role.setImageResource(R.drawable.role_admin);
				} else if (mType == TYPE_PROJECT) {
					holder.role.setImageResource(R.drawable.role_admin_);
				}
				break;
			case 2:
				holder.role.setImageResource(R.drawable.role_member);
				break;
			case 3:
				holder.role.setImageResource(R.drawable.role_visitor);
				break;
			case 4:
				holder.role.setImageResource(R.drawable.role_visitor);
				break;
			}
			// For example, in [label, member, member, label, member] only the member at index 1
			// shows its divider: index 2 is followed by a label, and index 4 is the last row.
			if ((position < (getCount() - 1) && mData.get(position + 1) instanceof EntityLabel)
					|| position == (getCount() - 1)) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			break;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView	header, role, line;
		TextView	name;
	}
}
