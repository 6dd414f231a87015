/*
 * Wraps a user Member as a content row of member lists, forwarding each profile getter to the
 * wrapped member on every call. Its only state of its own is the inviting flag, which a screen
 * sets with setInviting and reads back with isInviting. The flag starts false and lives in this
 * wrapper, not on the member, so a new wrapper of the same member starts false again.
 */
package com.elnonia.data.entity;

import com.solrevia.core.user.Member;

/**
 * 成员类的列表实体封装
 *
 */
public class Emember implements IEntity {

    /**
     * Every getter reads from this member on each call.
     */
    private final Member member;

    // 是否正在邀请该成员
    private boolean mInviting = false;

    public Emember(Member member) {
        this.member = member;
    }

    public long getJoinAt() {
        return member.getJoinAt();
    }

    public String getUid() {
        return member.getUid();
    }

    public String getUsername() {
        return member.getUsername();
    }

    public String getDisplayName() {
        return member.getDisplayName();
    }

    public String getAvatarUrl() {
        return member.getAvatarUrl();
    }

    public String getDescription() {
        return member.getDescription();
    }

    public String getEmail() {
        return member.getEmail();
    }

    public String getPinyin() {
        return member.getPinyin();
    }

    public String getPhoneNumber() {
        return member.getPhoneNumber();
    }

    public int getStatus() {
        return member.getStatus();
    }

    public String getIdentifier() {
        return member.getIdentifier();
    }

    public int getRole() {
        return member.getRole();
    }

    public int getState() {
        return member.getState();
    }

    public int getType() {
        return member.getType();
    }

    public int getPermission() {
        return member.getPermission();
    }

    public boolean isDefaultAvatar() {
        return member.isDefaultAvatar();
    }

    /**
     * Passes length straight to Member.getAvatarUrlByLength; which sizes it accepts is up to
     * Member.
     */
    public String getAvatarUrlByLength(int length) {
        return member.getAvatarUrlByLength(length);
    }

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
