/*
 * Adapts a User to the IEntity list-item contract, forwarding each profile getter to the wrapped
 * User. It adds one flag that User does not have, the inviting state. That flag lives only in this
 * wrapper and starts false, so a new Euser built for the same User starts over at false.
 */
package com.elnonia.data.entity;

import com.solrevia.core.user.User;

/**
 * 用户类的列表实体封装
 *
 */
public class Euser implements IEntity {

    private final User user;

    // 是否正在邀请该用户
    private boolean mInviting = false;

    public Euser(User user) {
        this.user = user;
    }

    public String getUid() {
        return user.getUid();
    }

    public String getUsername() {
        return user.getUsername();
    }

    public String getDisplayName() {
        return user.getDisplayName();
    }

    public String getAvatarUrl() {
        return user.getAvatarUrl();
    }

    public String getDescription() {
        return user.getDescription();
    }

    public String getEmail() {
        return user.getEmail();
    }

    public String getPinyin() {
        return user.getPinyin();
    }

    public String getPhoneNumber() {
        return user.getPhoneNumber();
    }

    public int getStatus() {
        return user.getStatus();
    }

    /**
     * Returns exactly what User.toString produces; nothing in this class builds JSON itself.
     */
    public String toJson() {
        return user.toString();
    }

    public boolean isDefaultAvatar() {
        return user.isDefaultAvatar();
    }

    public String getAvatarUrlByLength(int length) {
        return user.getAvatarUrlByLength(length);
    }

    /**
     * Changes only this wrapper's flag; the wrapped User is left untouched.
     */
    public void setInviting(boolean status) {
        mInviting = status;
    }

    public boolean isInviting() {
        return mInviting;
    }

    @Override
    public boolean isData() {
        return true;
    }

    @Override
    public int type() {
        return IEntity.TYPE_CONTENT;
    }

}
