/*
 * Immutable record built by native code that describes one deleted item in a project: its type
 * code, id, project, name, who deleted it and when. The name arrives as bytes and is decoded once
 * in the constructor, while every other value is stored as passed in.
 */
package com.solrevia.core.project;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

public final class RecycledItem extends ElnoniaObject {
    /**
     * Integer type codes that getRecycledItemType can be compared against; the constructor stores
     * whatever int native code passes and does not check it against these values.
     */
    public static final int UNKNOWN = 0;      // 未知
    public static final int TASK = 1;      // 任务
    public static final int EVENT = 2;     // 事件
    public static final int FILE = 3;      // 文件
    public static final int FOLDER = 4;    // 文件夹
    public static final int DOCUMENT = 5;  // 文档
    public static final int TOPIC = 6;     // 主题
    public static final int LIST = 7;      // 清单

    private final int mRecycledItemType;
    private final String mRecycledItemId;
    private final String mProjectId;
    private final String mRecycledItemName;
    private final String mDeletedBy;
    private final long mDeletedAt;

    // called in native
    RecycledItem(int recycledItemType,
                 String recycledItemId,
                 String projectId,
                 byte[] recycledItemName,
                 String deletedBy,
                 long deletedAt) {
        mRecycledItemType = recycledItemType;
        mRecycledItemId = recycledItemId;
        mProjectId = projectId;
        // Only the name comes as bytes and is decoded through JniHelper.stringFromByteArray; the
        // ids and deletedBy are stored as received.
        mRecycledItemName = JniHelper.stringFromByteArray(recycledItemName);
        mDeletedBy = deletedBy;
        mDeletedAt = deletedAt;
    }

    /** 类型 ({@link RecycledItem#UNKNOWN}, {@link RecycledItem#TASK} ...) */
    public int getRecycledItemType() {
        // Returns the raw code given at construction, which may lie outside the listed constants,
        // since no mapping or validation is applied.
        return mRecycledItemType;
    }

    /** 条目Id */
    public String getRecycledItemId() {
        return mRecycledItemId;
    }

    /** 项目Id */
    public String getProjectId() {
        return mProjectId;
    }

    /** 名称 */
    public String getRecycledItemName() {
        return mRecycledItemName;
    }

    /** 删除人Id */
    public String getDeletedBy() {
        return mDeletedBy;
    }

    /** 删除时间 */
    public long getDeletedAt() {
        // Returned exactly as native code supplied it, with no conversion on the Java side.
        return mDeletedAt;
    }
}
