/*
 * Backs a RecyclerView in which the user ticks people to invite or select. Rows come from a shared
 * list of Emember or Euser entities, while Contact rows bind nothing. Each row's checkbox mirrors
 * its entity's inviting flag. Ticking or unticking changes that flag and the mSelectedIds uid
 * list, redraws the row and makes the activity rebuild its options menu. The mOnBind flag stops
 * checkbox changes made during binding from counting as user changes.
 */
package com.elnonia.ui.member;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.CustomViewFactory;
import com.elnonia.data.entity.Contact;
import com.elnonia.data.entity.Emember;
import com.elnonia.data.entity.Euser;
import com.elnonia.data.entity.IEntity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 成员列表数据适配器，用于邀请、选择成员
 */
public class RecyclerViewSelectMemberAdapter extends RecyclerView.Adapter<RecyclerViewSelectMemberAdapter.ViewHolder> {
    /**
     * Used to inflate rows, load avatars and call invalidateOptionsMenu after each selection
     * change.
     */
    private BaseActivity mActivity;

    /**
     * Held by reference, and the checked listener reads it by position, so changes to it need a
     * matching adapter notification.
     */
    private List<IEntity> mData;

    /**
     * Uids of ticked entities, kept free of duplicates by the contains check; getSelectedIds
     * returns this live list.
     */
    private List<String> mSelectedIds;

    /**
     * True only while onBindViewHolder sets a checkbox, so the listener ignores that programmatic
     * change.
     */
    private boolean mOnBind = false;

    public RecyclerViewSelectMemberAdapter(BaseActivity activity, List<IEntity> data) {
        mActivity = activity;
        mData = data;
        mSelectedIds = new ArrayList<>();
    }

    public List<String> getSelectedIds() {
        return mSelectedIds;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.recyclerview_item_select_member, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        IEntity entity = mData.get(i);
        final int position = i;
        // The listener is replaced before setChecked, so a recycled holder's old listener, bound
        // to another position, cannot fire for this row.
        viewHolder.checkBox.setOnCheckedChangeListener(onCheckedChange(position));
        if (entity instanceof Emember) {
            Emember member = (Emember) entity;
            mOnBind = true;
            viewHolder.checkBox.setChecked(member.isInviting());
            mOnBind = false;
            viewHolder.tv_name.setText(member.getDisplayName());
            // showAvatar also handles an empty url: it cancels a pending load and shows the
            // generated avatar, so a recycled row never keeps another person's image.
            BitmapUtils.showAvatar(mActivity, viewHolder.img_header, member.getDisplayName(), member.getAvatarUrl(), CustomViewFactory.avatarLarge);

        } else if (entity instanceof Euser) {
            Euser euser = (Euser) entity;
            mOnBind = true;
            viewHolder.checkBox.setChecked(euser.isInviting());
            mOnBind = false;
            viewHolder.tv_name.setText(euser.getDisplayName());
            // showAvatar also handles an empty url: it cancels a pending load and shows the
            // generated avatar, so a recycled row never keeps another person's image.
            BitmapUtils.showAvatar(mActivity, viewHolder.img_header, euser.getDisplayName(), euser.getAvatarUrl(), CustomViewFactory.avatarLarge);
        } else if (entity instanceof Contact) {
            //TODO 联系人数据类型...
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the checkbox's button image with a transparent drawable, so no default tick mark
     * shows, while the checked state is still tracked.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_header;
        TextView tv_name;
        AppCompatCheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            img_header = (ImageView) itemView.findViewById(R.id.img_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_title);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.cb_member);
            checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    /**
     * Captures the bound position. For example, ticking uid "u1" sets inviting to true and adds
     * "u1" once, a repeat tick adds nothing, and unticking removes it.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChange(final int position) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!mOnBind) {
                    IEntity entity = mData.get(position);
                    if (entity instanceof Emember) {
                        String id = ((Emember) entity).getUid();
                        if (isChecked) {
                            ((Emember) entity).setInviting(true);
                            if (!mSelectedIds.contains(id)) {
                                mSelectedIds.add(id);
                            }
                        } else {
                            ((Emember) entity).setInviting(false);
                            mSelectedIds.remove(id);
                        }
                    } else if (entity instanceof Euser) {
                        String id = ((Euser) entity).getUid();
                        if (isChecked) {
                            ((Euser) entity).setInviting(true);
                            if (!mSelectedIds.contains(id)) {
                                mSelectedIds.add(id);
                            }
                        } else {
                            ((Euser) entity).setInviting(false);
                            mSelectedIds.remove(id);
                        }
                    }
                    // Rebinding resets the checkbox from the flag while mOnBind is set;
                    // invalidateOptionsMenu makes the menu be prepared again, where getSelectedIds
                    // can be read.
                    notifyItemChanged(position);
                    mActivity.invalidateOptionsMenu();
                }
            }
        };
    }
}
