package com.solrevia.core.file;

import android.support.annotation.IntDef;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The File class contains all the information of a specific file.
 */
public final class File extends ElnoniaObject {

    /**
     * SOURCE retention means lint checks these values at build time only. The constructor stores
     * any int.
     */
    @IntDef({TYPE_FILE, TYPE_FOLDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final int TYPE_FILE = 0;
    public static final int TYPE_FOLDER = 1;

    private final String mFileId;
    private final String mName;
    private final String mDescription;
    /**
     * An int caps the size at 2,147,483,647. The constructor checks neither the sign nor the
     * range.
     */
    private final int mSize;
    /**
     * An int code, stored as passed and never derived from mName.
     */
    private final int mExtension;
    private final String mPath;
    private final String mFolderId;
    private final int mType;
    /**
     * mParentIds and mViewingMembers keep the very arrays passed in, and the getters return them
     * as is, so changes made through the getters reach this object.
     */
    private final String[] mParentIds;
    private final String mProjectId;
    private final boolean mDeleted;
    private final long mLastUpdatedAt;
    private final String mLastUpdatedBy;
    private final long mCreatedAt;
    private final String mCreator;
    private final String[] mViewingMembers;
    private final String mAppId;

    /**
     * Package-private. Name, description and path arrive as byte arrays and are converted to
     * Strings once here; everything else is stored unchanged.
     */
    File(String fileId, byte[] name, byte[] description, int size, int extension,
         byte[] path, String folderId, int type, String[] parentIds, String projectId,
         boolean deleted, long lastUpdatedAt, String lastUpdatedBy, long createdAt,
         String creator, String[] viewingMembers, String appId) {

        mFileId = fileId;
        mName = JniHelper.stringFromByteArray(name);
        mDescription = JniHelper.stringFromByteArray(description);
        mSize = size;
        mExtension = extension;
        mPath = JniHelper.stringFromByteArray(path);
        mFolderId = folderId;
        mType = type;
        mParentIds = parentIds;
        mProjectId = projectId;
        mDeleted = deleted;
        mLastUpdatedAt = lastUpdatedAt;
        mLastUpdatedBy = lastUpdatedBy;
        mCreatedAt = createdAt;
        mCreator = creator;
        mViewingMembers = viewingMembers;
        mAppId = appId;
    }

    /**
     * Returns the id of this file object.
     *
     * @return The id of this file.
     */
    public String getFileId() {
        return mFileId;
    }

    /**
     * Returns the name of this file object.
     *
     * @return The name of this file.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the description of this file object.
     *
     * @return The description of this file.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the size of this file object.
     *
     * @return The size of this file.
     */
    public int getSize() {
        return mSize;
    }

    /**
     * Returns the extension of this file object.
     *
     * @return The extension of this file.
     */
    public int getExtension() {
        return mExtension;
    }

    /**
     * Returns the path of this file object.
     *
     * @return The path of this file.
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Returns the folderId of this file object.
     *
     * @return The folderId of this file.
     */
    public String getFolderId() {
        return mFolderId;
    }

    /**
     * Returns the type of file object.
     * The value is one of File.TYPE_FILE and File.TYPE_FOLDER.
     *
     * @return The type of the file.
     * @see Type
     */
    public int getType() {
        // Raw int. Nothing here restricts it to TYPE_FILE or TYPE_FOLDER, and SortFilesByType
        // treats any other value as equal to everything.
        return mType;
    }

    /**
     * Returns the parentIds of this file object.
     *
     * @return The parentIds of this file.
     */
    public String[] getParentIds() {
        return mParentIds;
    }

    /**
     * Returns the project id of this file object.
     *
     * @return The project id of this file.
     */
    public String getProjectId() {
        return mProjectId;
    }

    /**
     * Returns true if file has been deleted, false otherwise.
     *
     * @return True if file has been deleted, false otherwise.
     */
    public boolean isDeleted() {
        return mDeleted;
    }

    /**
     * Returns the lastUpdatedAt timestamp of this file object.
     *
     * @return The lastUpdatedAt timestamp of this file.
     */
    public long getLastUpdatedAt() {
        return mLastUpdatedAt;
    }

    /**
     * Returns id of the user who last updated this file object.
     *
     * @return The id of the user who last updated this file.
     */
    public String getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    /**
     * Returns the createdAt timestamp of this file object.
     *
     * @return The createdAt timestamp of this file.
     */
    public long getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Returns id of the user who created this file object.
     *
     * @return The id of the user who created this file.
     */
    public String getCreator() {
        return mCreator;
    }

    /**
     * Returns members who can view this file.
     *
     * @return members who can view this file.
     */
    public String[] getViewingMembers() {
        return mViewingMembers;
    }

    /**
     * Returns the applicaiton id of this file object.
     *
     * @return The applicaiton id of this file.
     */
    public String getAppId() {
        return mAppId;
    }

}
