/*
 * Adapter for picking members. Each row shows a member's avatar and display name, and a check
 * button that is selected when the member's uid is in the list of chosen uids passed in. The
 * chosen state is also stored on the row's layout_item view under tag_ischecked, where it can be
 * read from that view. Both lists are cast and used as passed, not copied, so changes made to them
 * show up on the next getView.
 */
package com.elnonia.ui.uipublic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.solrevia.core.user.Member;

import java.util.ArrayList;
import java.util.List;

public class ListViewMembersAdapter extends BaseAdapter {

    private ArrayList<Member> members_project;
    private ArrayList<String> str_members_setted;
    private LayoutInflater inflater;
    private Activity mContext;

    public ListViewMembersAdapter(Activity context, List<Member> members, List<String> members_setted) {
        this.init(context, members);
        this.str_members_setted = (ArrayList<String>) members_setted;
    }

    private int avater;

    private void init(Activity context, List<Member> members) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        // Avatar size in pixels from the avatar_small dimension, truncated to an int.
        this.avater = (int) mContext.getResources().getDimension(R.dimen.avatar_small);
        this.members_project = (ArrayList<Member>) members;
    }

    @Override
    public int getCount() {
        return members_project.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Member member = members_project.get(position);
        // convertView is not used: each call inflates a fresh row, so getTag right after setTag
        // returns the holder just filled.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.listview_item_members, viewGroup, false);
        holder.img_head = (ImageView) view.findViewById(R.id.img_head);
        holder.cb_complete = (ImageButton) view.findViewById(R.id.cb_complete);
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        holder.item = view.findViewById(R.id.layout_item);
        view.setTag(holder);

        holder = (ViewHolder) view.getTag();

        // Both the selected state and the tag are set in each branch, so every row reflects the
        // current chosen list.
        if (this.isadded(member)) {
            holder.cb_complete.setSelected(true);
            holder.item.setTag(R.id.tag_ischecked, true);
        } else {
            holder.cb_complete.setSelected(false);
            holder.item.setTag(R.id.tag_ischecked, false);
        }
        holder.tv_name.setText(member.getDisplayName());
        BitmapUtils.showAvatar(mContext, holder.img_head, member.getDisplayName(), member.getAvatarUrl(), avater);
        return view;
    }

    /**
     * Matches by uid using equals on the list's entries; an empty list marks no one as chosen.
     */
    private boolean isadded(Member member) {
        if (str_members_setted.contains(member.getUid())) {
            return true;
        }
        return false;
    }

    class ViewHolder {
        ImageView img_head;
        ImageButton cb_complete;
        TextView tv_name;
        View item;
    }

}
