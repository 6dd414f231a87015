/*
 * Holds one topic's data, with name, content and summary decoded from byte arrays by JniHelper in
 * the constructor and all other values stored as given. The attachment and viewing-member arrays
 * are stored and returned by reference, so changes made by a caller to a returned array show up in
 * this topic. The count fields are separate values, and nothing here ties them to the array
 * lengths.
 */
package com.solrevia.core.topic;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

/**
 * 话题类(数据类)
 */
public final class Topic extends ElnoniaObject {

    private final String mTopicId;
    private final String mName;
    private final String mContent;
    private final String mSummary;
    /**
     * Stored apart from mNumAttachments, and nothing here checks that the count equals this
     * array's length.
     */
    private final String[] mAttachments;
    private final int mNumComments;
    private final int mNumAttachments;
    private final String mProjectId;
    private final boolean mDeleted;
    private final long mLastUpdatedAt;
    private final String mLastUpdatedBy;
    private final long mCreatedAt;
    private final String mCreator;
    private final String[] mViewingMembers;
    private final long mLastReplyAt;

    /**
     * Package-private, so topics are built in this package. Only the three byte-array arguments
     * are decoded; the arrays are kept as the same objects that were passed in.
     */
    Topic(String topicId, byte[] name, byte[] content, byte[] summary, String[] attachments,
          int numComments, int numAttachments, String projectId, boolean deleted,
          long lastUpdatedAt, String lastUpdatedBy, long createdAt, String creator,
          String[] viewingMembers, long lastReplyAt) {
        mTopicId = topicId;
        mName = JniHelper.stringFromByteArray(name);
        mContent = JniHelper.stringFromByteArray(content);
        mSummary = JniHelper.stringFromByteArray(summary);
        mAttachments = attachments;
        mNumComments = numComments;
        mNumAttachments = numAttachments;
        mProjectId = projectId;
        mDeleted = deleted;
        mLastUpdatedAt = lastUpdatedAt;
        mLastUpdatedBy = lastUpdatedBy;
        mCreatedAt = createdAt;
        mCreator = creator;
        mViewingMembers = viewingMembers;
        mLastReplyAt = lastReplyAt;
    }

    /**
     * 获取话题ID
     *
     * @return 话题ID
     */
    public String getTopicId() {
        return mTopicId;
    }

    /**
     * 获取话题名
     *
     * @return 话题名
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取话题内容
     *
     * @return 话题内容
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 获取话题摘要
     *
     * @return 话题摘要
     */
    public String getSummary() {
        return mSummary;
    }

    /**
     * 获取附件
     *
     * @return 附件
     */
    public String[] getAttachments() {
        // Returns the stored array itself, not a copy.
        return mAttachments;
    }

    /**
     * 获取回复数量
     *
     * @return 回复数量
     */
    public int getNumComments() {
        return mNumComments;
    }

    /**
     * 获取附件数量
     *
     * @return 附件数量
     */
    public int getNumAttachments() {
        // Comes from the constructor argument, not from mAttachments.length.
        return mNumAttachments;
    }

    /**
     * 获取项目ID
     *
     * @return 项目ID
     */
    public String getProjectId() {
        return mProjectId;
    }

    /**
     * 判断话题是否被删除
     *
     * @return 是否被删除
     */
    public boolean isDeleted() {
        return mDeleted;
    }

    /**
     * 获取话题最后更新时间
     *
     * @return 更新时间
     */
    public long getLastUpdatedAt() {
        return mLastUpdatedAt;
    }

    /**
     * 获取话题更新用户
     *
     * @return 更新用户
     */
    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    /**
     * 获取话题创建时间
     *
     * @return 创建时间
     */
    public long getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * 获取创建者UID
     *
     * @return 创建者UID
     */
    public String getCreator() {
        return mCreator;
    }

    /**
     * 获取可访问用户
     *
     * @return 可访问用户
     */
    public String[] getViewingMembers() {
        // Returns the stored array itself, so writing to it changes this topic's members.
        return mViewingMembers;
    }

    /**
     * 获取最后回复时间
     *
     * @return 最后回复时间
     */
    public long getLastReplyAt() {
        return mLastReplyAt;
    }
}
