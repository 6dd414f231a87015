/*
 * Holds one immutable record of something a user did, such as assigning, commenting on or
 * archiving an item; both Activity and Notification in this package keep one. Identifiers and the
 * timestamp are stored as passed. The four name fields and the template string are decoded from
 * byte arrays through JniHelper, while details is decoded through new String. The int constants,
 * gathered by the Type annotation, define the accepted codes for the type field, and every value
 * is read back through a plain getter.
 */
package com.solrevia.core.notifier;

import android.support.annotation.IntDef;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Final, with every field final, so an instance never changes once built and can be shared by the
 * Activity or Notification that holds it.
 */
public final class Action extends ElnoniaObject {
    /**
     * Type codes run from 0 through 39 with no gaps, 40 in all; TYPE_UNKNOWN is 0, which is also
     * the value an unset int has.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ASSIGNED_TASK = 1;
    public static final int TYPE_COMPLETE_TASK = 2;
    public static final int TYPE_ADD_TASK_TO_LIST = 3;
    public static final int TYPE_MOVE_TASK_TO_LIST = 4;
    public static final int TYPE_INVITED_TO_EVENT = 5;
    public static final int TYPE_INVITED_TO_WATCH_TASK = 6;
    public static final int TYPE_INVITE_TO_WATCH_FILE = 7;
    public static final int TYPE_INVITE_TO_WATCH_TOPIC = 8;
    public static final int TYPE_INVITE_TO_WATCH_DOCUMENT = 9;
    public static final int TYPE_COMMENT_ON_TASK = 10;
    public static final int TYPE_COMMENT_ON_EVENT = 11;
    public static final int TYPE_COMMENT_ON_FILE = 12;
    public static final int TYPE_COMMENT_ON_TOPIC = 13;
    public static final int TYPE_COMMENT_ON_DOCUMENT = 14;
    public static final int TYPE_MENTIONED_AT_COMMENT = 15;
    public static final int TYPE_UPDATE_FILE_VERSION = 16;
    public static final int TYPE_UPDATE_DOCUMENT_VERSION = 17;
    public static final int TYPE_ADD_MEMBER_TO_PROJECT = 18;
    public static final int TYPE_REMOVE_MEMBER_FROM_PROJECT = 19;
    public static final int TYPE_ARCHIVE_PROJECT = 20;
    public static final int TYPE_DELETE_PROJECT = 21;
    public static final int TYPE_SET_AS_PROJECT_ADMIN = 22;
    public static final int TYPE_ADD_MEMBER_TO_TEAM = 23;
    public static final int TYPE_REMOVE_MEMBER_FROM_TEAM = 24;
    public static final int TYPE_REMOVE_MEMBER_FROM_TASK = 25;
    public static final int TYPE_REMINDED_TASK_DUE = 26;
    public static final int TYPE_REMINDED_EVENT_START = 27;
    /**
     * Codes 28 to 32 form the bundle group, one per target kind in the order task, event, topic,
     * document, file.
     */
    public static final int TYPE_BUNDLE_NOTIFICATIONS_ON_TASK = 28;
    public static final int TYPE_BUNDLE_NOTIFICATIONS_ON_EVENT = 29;
    public static final int TYPE_BUNDLE_NOTIFICATIONS_ON_TOPIC = 30;
    public static final int TYPE_BUNDLE_NOTIFICATIONS_ON_DOCUMENT = 31;
    public static final int TYPE_BUNDLE_NOTIFICATIONS_ON_FILE = 32;
    /**
     * Codes 33 to 39 follow the bundle group, so codes are not grouped by target kind; any new
     * code must also be added to the IntDef list below for lint to accept it.
     */
    public static final int TYPE_DELETE_TASK = 33;
    public static final int TYPE_ARCHIVE_TASK = 34;
    public static final int TYPE_NEW_TASK = 35;
    public static final int TYPE_NEW_EVENT = 36;
    public static final int TYPE_NEW_TOPIC = 37;
    public static final int TYPE_NEW_DOCUMENT = 38;
    public static final int TYPE_UPLOAD_FILE = 39;

    @IntDef({
            TYPE_UNKNOWN,
            TYPE_ASSIGNED_TASK,
            TYPE_COMPLETE_TASK,
            TYPE_ADD_TASK_TO_LIST,
            TYPE_MOVE_TASK_TO_LIST,
            TYPE_INVITED_TO_EVENT,
            TYPE_INVITED_TO_WATCH_TASK,
            TYPE_INVITE_TO_WATCH_FILE,
            TYPE_INVITE_TO_WATCH_TOPIC,
            TYPE_INVITE_TO_WATCH_DOCUMENT,
            TYPE_COMMENT_ON_TASK,
            TYPE_COMMENT_ON_EVENT,
            TYPE_COMMENT_ON_FILE,
            TYPE_COMMENT_ON_TOPIC,
            TYPE_COMMENT_ON_DOCUMENT,
            TYPE_MENTIONED_AT_COMMENT,
            TYPE_UPDATE_FILE_VERSION,
            TYPE_UPDATE_DOCUMENT_VERSION,
            TYPE_ADD_MEMBER_TO_PROJECT,
            TYPE_REMOVE_MEMBER_FROM_PROJECT,
            TYPE_ARCHIVE_PROJECT,
            TYPE_DELETE_PROJECT,
            TYPE_SET_AS_PROJECT_ADMIN,
            TYPE_ADD_MEMBER_TO_TEAM,
            TYPE_REMOVE_MEMBER_FROM_TEAM,
            TYPE_REMOVE_MEMBER_FROM_TASK,
            TYPE_REMINDED_TASK_DUE,
            TYPE_REMINDED_EVENT_START,
            TYPE_BUNDLE_NOTIFICATIONS_ON_TASK,
            TYPE_BUNDLE_NOTIFICATIONS_ON_EVENT,
            TYPE_BUNDLE_NOTIFICATIONS_ON_TOPIC,
            TYPE_BUNDLE_NOTIFICATIONS_ON_DOCUMENT,
            TYPE_BUNDLE_NOTIFICATIONS_ON_FILE,
            TYPE_DELETE_TASK,
            TYPE_ARCHIVE_TASK,
            TYPE_NEW_TASK,
            TYPE_NEW_EVENT,
            TYPE_NEW_TOPIC,
            TYPE_NEW_DOCUMENT,
            TYPE_UPLOAD_FILE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Stored as passed and never checked against the Type list, so getType returns even a code the
     * list lacks unchanged.
     */
    private final int mType;
    private final String mCreatorUid;
    /**
     * A plain int with no annotation or constant set defined in this class.
     */
    private final int mTargetApplicationType;
    private final String mTargetApplicationId;
    private final String mTeamId;
    private final String mProjectId;
    /**
     * A long timestamp whose unit and epoch are set by whoever builds the Action.
     */
    private final long mCreatedAt;
    private final String mDetails;
    private final String mListName;
    private final String mProjectName;
    private final String mTeamName;
    private final String mTemplateString;

    /**
     * Package-private, so only code in com.solrevia.core.notifier can build an Action. details
     * goes through new String(byte[]), which decodes with the platform default charset and throws
     * NullPointerException on null, so details must be non-null. listName, projectName, teamName
     * and templateString go through JniHelper.stringFromByteArray instead.
     */
    Action(int type, String creatorUid, int targetApplicationType,
           String targetApplicationId, String teamId, String projectId,
           long createdAt, byte[] details, byte[] listName,
           byte[] projectName, byte[] teamName, byte[] templateString) {
        mType = type;
        mCreatorUid = creatorUid;
        mTargetApplicationType = targetApplicationType;
        mTargetApplicationId = targetApplicationId;
        mTeamId = teamId;
        mProjectId = projectId;
        mCreatedAt = createdAt;
        mDetails = new String(details);
        mListName = JniHelper.stringFromByteArray(listName);
        mProjectName = JniHelper.stringFromByteArray(projectName);
        mTeamName = JniHelper.stringFromByteArray(teamName);
        mTemplateString = JniHelper.stringFromByteArray(templateString);
    }

    @Type
    public int getType() {
        return mType;
    }

    public String getCreatorUid() {
        return mCreatorUid;
    }

    public int getTargetApplicationType() {
        return mTargetApplicationType;
    }

    public String getTargetApplicationId() {
        return mTargetApplicationId;
    }

    public String getTeamId() {
        return mTeamId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public String getDetails() {
        return mDetails;
    }

    public String getListName() {
        return mListName;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public String getTeamName() {
        return mTeamName;
    }

    public String getTemplateString() {
        return mTemplateString;
    }

}
