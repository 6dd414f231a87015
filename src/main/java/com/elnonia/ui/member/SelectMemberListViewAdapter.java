/*
 * Renders a mixed list of Emember, Contact and Euser entries as rows, each with an avatar, a name
 * and an invite button. The button text reflects each entry's inviting flag. Rows are recycled
 * through a ViewHolder kept in the view tag. Button taps are passed, with the row position, to an
 * optional BtnOnClickListener; the adapter never changes the inviting flag itself, so the caller
 * updates the entry and refreshes the list.
 */
package com.elnonia.ui.member;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.data.entity.Contact;
import com.elnonia.data.entity.Emember;
import com.elnonia.data.entity.Euser;
import com.elnonia.data.entity.IEntity;

import java.util.ArrayList;

public class SelectMemberListViewAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<IEntity> mDataList;
    private LayoutInflater mInflater;
    private BtnOnClickListener mBtnOnClickListener;
    /**
     * Avatar size in pixels from the avatar_large dimension; the int cast drops any fraction.
     */
    private int avater;

    public SelectMemberListViewAdapter(Activity activity,
                                       ArrayList<IEntity> datas) {
        this.mActivity = activity;
        this.mDataList = datas;
        this.mInflater = LayoutInflater.from(activity);
        avater = (int) mActivity.getResources().getDimension(R.dimen.avatar_large);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entity, so callers must read the data list to get
        // the row's item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_add_member, null);
            viewHolder.img_header = (ImageView) convertView.findViewById(R.id.img_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_member_name);
            viewHolder.invite_button = (TextView) convertView.findViewById(R.id.invite_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every bind so its captured position matches the row now shown.
        // Rows bound before setBtnOnClickListener was called get no handler until they are bound
        // again.
        if(this.mBtnOnClickListener!=null){
            viewHolder.invite_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button view is passed so the caller can change its text in place.
                    mBtnOnClickListener.onClick(position,  viewHolder.invite_button);
                }
            });
        }

        // An entry of any other type leaves the row's name, image and button text as the recycled
        // view had them.
        IEntity member = mDataList.get(position);
        if(member instanceof Emember){
            Emember emember = (Emember)member;
            viewHolder.tv_name.setText(emember.getDisplayName());
            // showAvatar also handles an empty url: it cancels a pending load and shows the
            // generated avatar, so a recycled row never keeps another person's image.
            BitmapUtils.showAvatar(mActivity, viewHolder.img_header, emember.getDisplayName(), emember.getAvatarUrl(), avater);
            if(emember.isInviting()){
                viewHolder.invite_button.setText(R.string.inviting);
            }
            else{
                viewHolder.invite_button.setText(R.string.invite);
            }
        }
        else if(member instanceof Contact){
            Contact contact = (Contact)member;
            viewHolder.tv_name.setText(contact.getName());
            // A Contact with no name gets the default drawable, and its name text is set to null.
            if(contact.getName()!= null){
                BitmapUtils.showAvatarContact(mActivity, viewHolder.img_header, contact.getName(), avater);
            } else {
                viewHolder.img_header.setImageResource(R.drawable.avatar_default);
            }
            if(contact.isInviting()){
                viewHolder.invite_button.setText(R.string.inviting);
            }else{
                viewHolder.invite_button.setText(R.string.invite);
            }
        }
        else if(member instanceof Euser){
            Euser user = (Euser)member;
            viewHolder.tv_name.setText(user.getDisplayName());
            BitmapUtils.showAvatar(mActivity, viewHolder.img_header, user.getDisplayName(), user.getAvatarUrl(), avater);
            if(user.isInviting()){
                viewHolder.invite_button.setText(R.string.inviting);
            }
            else{
                viewHolder.invite_button.setText(R.string.invite);
            }
        }

        return convertView;
    }

    /**
     * Caches the three child views of a row so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        ImageView img_header;
        TextView tv_name;
        TextView invite_button;
    }


    public void setBtnOnClickListener(BtnOnClickListener btnOnClickListener) {
        this.mBtnOnClickListener = btnOnClickListener;
    }

    /**
     * Callback for invite button taps; position indexes the adapter's data list.
     */
    public interface BtnOnClickListener {
        void onClick(int position, View v);
    }
}
