/*
 * Wraps a cached user for data binding on the profile screen, together with the profile mode and
 * the project or team id the screen was opened for. Description, email and phone number fall back
 * to a placeholder string when empty, and the avatar is drawn at a size taken from resources.
 */
package com.elnonia.ui.profile;

import android.app.Activity;
import android.widget.ImageView;

import com.elnonia.R;
import com.elnonia.core.base.HbApplication;
import com.elnonia.core.utils.BitmapUtils;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.User;

public class UserModel {

    /**
     * The placeholder text is read through the application context once per instance;
     * ProfileActivity compares the phone number against the same resource.
     */
    private String empty = HbApplication.getContext().getString(R.string.empty);

    private final User u;

    //ProfileActivity.TYPE_PROJECT  or ProfileActivity.TYPE_TEAM
    private int mType;
    /**
     * Holds the project id in project mode and the team id in team mode.
     */
    private String mId;

    public UserModel(User u, int type, String id) {
        this.u = u;
        mType = type;
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public String getUid() {
        return u.getUid();
    }

    public String getUsername() {
        return u.getUsername();
    }

    public String getDisplayName() {
        return u.getDisplayName();
    }

    public String getAvatarUrl() {
        return u.getAvatarUrl();
    }

    public String getDescription() {
        String desc = u.getDescription();
        // An empty description becomes the placeholder text, so the bound view never shows a blank
        // field; email and phone number below follow the same rule.
        if (desc.isEmpty()) {
            desc = empty;
        }
        return desc;
    }

    public String getEmail() {
        String email = u.getEmail();
        if (email.isEmpty()) {
            email = empty;
        }
        return email;
    }

    public String getPinyin() {
        return u.getPinyin();
    }

    public String getPhoneNumber() {
        String number = u.getPhoneNumber();
        if (number.isEmpty()) {
            number = empty;
        }
        return number;
    }

    public boolean isDefaultAvatar() {
        return u.isDefaultAvatar();
    }

    public String getAvatarUrlByLength(int length) {
        return u.getAvatarUrlByLength(length);
    }

    public void showAvatar(Activity activity, ImageView view) {
        // The diameter is the avatar_setting dimension in pixels, truncated to an int.
        int diameter = (int)activity.getResources().getDimension(R.dimen.avatar_setting);
        BitmapUtils.showAvatarLarge(activity, view, getDisplayName(), getAvatarUrl(), diameter);
    }

    //判断是否有访问应用的权限
    public boolean hasAccessPermisstion(){
        // Permission is only checked in project mode, against the stored project id; team mode
        // always returns false.
        if(mType == ProfileActivity.TYPE_PROJECT){
            return Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS,mId);

        }
        return false;
    }
}
