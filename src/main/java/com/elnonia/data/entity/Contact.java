/*
 * A phone contact's name, phone number, avatar URL and mail, filled through setters, held as one
 * content row of the member-invite lists so it can sit beside other IEntity rows in one adapter.
 */
package com.elnonia.data.entity;

/**
 * 手机通讯录联系人: a person read from the phone's contacts, listed among members to invite.
 */
public class Contact implements IEntity {

    private String mName;
    private String mPhoneNumber;
    private String mAvatarUrl;
    private String mMail;

    // 是否正在邀请该联系人
    private boolean mInviting = false;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public void setMail(String mail) {
        mMail = mail;
    }

    public boolean isInviting() {
        return mInviting;
    }

    /**
     * Returns true, so a contact counts as a data row, unlike the section labels (EntityLabel)
     * that return false.
     */
    @Override
    public boolean isData() {
        return true;
    }

    @Override
    public int type() {
        return IEntity.TYPE_CONTENT;
    }
}
