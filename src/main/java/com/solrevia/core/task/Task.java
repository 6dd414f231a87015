/*
 * Holds one task's data and answers two questions about it: whether it carries a label of a given
 * color, and whether a user may edit it. The package-private constructor turns the name,
 * description and project-name bytes into strings through JniHelper.stringFromByteArray and stores
 * every other value as given. Afterwards only completion and position can change, through their
 * setters. hasLabel looks up each of the task's label ids in LabelManager's cache and compares the
 * label's color, mapped through labelFromColor, with the requested constant. It records the first
 * matching id in mLabelColorMap, which is the only source getLabelIdByColor reads, so hasLabel
 * must succeed for a color before that lookup returns anything but null.
 */
package com.solrevia.core.task;

import android.text.TextUtils;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;
import com.solrevia.core.project.LabelManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class Task extends ElnoniaObject {

    /**
     * Kept only in source, with no members or checking of its own; it marks ints meant to hold one
     * of the LABEL_ constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Label {
    }

    /**
     * Kept only in source like Label; it marks ints meant to hold one of the PLAN_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Plan {
    }

    private final String mTaskId;
    private final String mTaskName;
    private final String mProjectId;
    private final String mListId;
    private final String mDescription;
    private final String mCreatedBy;
    private final String mProjectName;
    /**
     * Not final, unlike most fields, because setPosition can change it after construction.
     */
    private int mPosition;
    private final long mDue;
    private final long mCreatedAt;
    private final long mLastUpdatedAt;
    /**
     * Not final because setCompleted can flip it after construction.
     */
    private boolean mCompleted;
    private final boolean mDeleted;
    private final boolean mArchived;
    private final boolean mLocked;
    private final boolean mLooped;
    private final int mNumAttachments;
    private final int mNumTotalCheckItems;
    private final int mNumCheckedItems;
    private final int mNumComments;
    /**
     * The three arrays here are stored as passed in and handed out unchanged by their getters. A
     * caller that edits an element therefore edits this task's own data.
     */
    private final String[] mViewingMembers;
    private final String[] mSubscribers;
    private final String[] mAttachments;
    /**
     * A single color constant kept apart from mLabels, which holds label ids; hasLabel reads only
     * mLabels.
     */
    private final @Label
    int mLabel;
    private final String[] mLabels;

    private final @Plan
    int mPlan;

    /**
     * Values run from 1 to 16 with no gaps. labelFromColor returns 0 for an unknown color, and 0
     * matches none of these.
     */
    public static final int LABEL_BLUE = 1;
    public static final int LABEL_GREEN = 2;
    public static final int LABEL_ORANGE = 3;
    public static final int LABEL_PURPLE = 4;
    public static final int LABEL_RED = 5;
    public static final int LABEL_YELLOW = 6;
    public static final int LABEL_SHALLOW_GREEN = 7;
    public static final int LABEL_YOUNG_BLUE = 8;
    public static final int LABEL_WILLOW = 9;
    public static final int LABEL_VIOLET = 10;
    public static final int LABEL_RED_IN = 11;
    public static final int LABEL_PEONY = 12;
    public static final int LABEL_LEAD = 13;
    public static final int LABEL_GARDENIA = 14;
    public static final int LABEL_PEACH = 15;
    public static final int LABEL_WALNUT = 16;

    /**
     * Possible values for mPlan, from 1 to 4.
     */
    public static final int PLAN_BOX = 1;
    public static final int PLAN_TODAY = 2;
    public static final int PLAN_NEXT = 3;
    public static final int PLAN_LATER = 4;

    // Label color -> label id, filled by hasLabel()
    private Map<Integer, String> mLabelColorMap;

    /*package*/ Task(String taskId, byte[] taskName, String projectId,
                     String listId, byte[] des, String createdBy, byte[] projectName,
                     int position, long due, long createdAt, long lastUpdatedAt,
                     boolean completed, boolean deleted, boolean archived,
                     boolean locked, boolean looped, int numAttachment, int numTotalCheckItems,
                     int numCheckedItems, int numComment, String[] viewingMembers,
                     String[] subscribers, String[] attachments, @Label int label,
                     String[] labels, @Plan int plan) {
        mTaskId = taskId;
        // The task name, description and project name arrive as raw bytes and are stored as
        // converted strings, so their getters never convert again.
        mTaskName = JniHelper.stringFromByteArray(taskName);
        mProjectId = projectId;
        mListId = listId;
        mDescription = JniHelper.stringFromByteArray(des);
        mCreatedBy = createdBy;
        mProjectName = JniHelper.stringFromByteArray(projectName);
        mPosition = position;
        mDue = due;
        mCreatedAt = createdAt;
        mLastUpdatedAt = lastUpdatedAt;
        mCompleted = completed;
        mDeleted = deleted;
        mArchived = archived;
        mLocked = locked;
        mLooped = looped;
        mNumAttachments = numAttachment;
        mNumTotalCheckItems = numTotalCheckItems;
        mNumCheckedItems = numCheckedItems;
        mNumComments = numComment;
        mViewingMembers = viewingMembers;
        mSubscribers = subscribers;
        mAttachments = attachments;
        mLabel = label;
        mLabels = labels;
        mPlan = plan;
        // Starts empty on every task; only a successful hasLabel call adds entries.
        mLabelColorMap = new HashMap<>();
    }

    public String getTaskId() {
        return mTaskId;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public String getListId() {
        return mListId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public int getPosition() {
        return mPosition;
    }

    public long getDue() {
        return mDue;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public long getLastUpdatedAt() {
        return mLastUpdatedAt;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public boolean isArchived() {
        return mArchived;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public boolean isLooped() {
        return mLooped;
    }

    public int getNumAttachments() {
        return mNumAttachments;
    }

    public int getNumTotalCheckItems() {
        return mNumTotalCheckItems;
    }

    public int getNumCheckedItems() {
        return mNumCheckedItems;
    }

    public int getNumComments() {
        return mNumComments;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getViewingMembers() {
        return mViewingMembers;
    }

    public String[] getSubscribers() {
        return mSubscribers;
    }

    public String[] getAttachments() {
        return mAttachments;
    }

    public @Label
    int getLabel() {
        return mLabel;
    }

    public String[] getLabels() {
        return mLabels;
    }

    public @Plan
    int getPlan() {
        return mPlan;
    }

    /**
     * Returns true once any label id in mLabels resolves, through the label cache, to a label
     * whose color string maps to labelcolor.
     */
    public boolean hasLabel(@com.solrevia.core.task.Task.Label int labelcolor) {
        boolean hasLabel = false;
        // A null labels array makes the for-each below throw NullPointerException; an empty one
        // simply returns false.
        String[] ids = getLabels();
        for (String id : ids) {
            com.solrevia.core.project.Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(id);
            // A label id missing from the label cache is skipped, and the scan goes on with the
            // ids after it.
            if (label == null) {
                continue;
            }
            // Example: a cached label with color "green" maps to 2, so a call with LABEL_GREEN
            // matches and stores that label's id under key 2.
            if (labelcolor == labelFromColor(label.getLabelColor())) {
                // Only the first matching id is stored, because the break follows. A call that
                // finds no match leaves any entry from an earlier call in place.
                mLabelColorMap.put(labelcolor, id);
                hasLabel = true;
                break;
            }
        }

        return hasLabel;
    }

    public void setCompleted(boolean completed) {
        this.mCompleted = completed;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Returns null for any color that hasLabel has not yet matched on this task, or if it never
     * ran.
     */
    public String getLabelIdByColor(@Label int labelColor) {
        return mLabelColorMap.get(labelColor);
    }

    @com.solrevia.core.task.Task.Label
    public static int labelFromColor(String color) {
        // Comparisons are exact and case-sensitive, so "Green" or "green " yields 0. A null color
        // throws NullPointerException on the first equals call. Example: "walnut" fails the
        // fifteen checks before it and returns LABEL_WALNUT, which is 16.
        return color.equals("blue") ?
                com.solrevia.core.task.Task.LABEL_BLUE :
                color.equals("green") ?
                        com.solrevia.core.task.Task.LABEL_GREEN :
                        color.equals("orange") ?
                                com.solrevia.core.task.Task.LABEL_ORANGE :
                                color.equals("purple") ?
                                        com.solrevia.core.task.Task.LABEL_PURPLE :
                                        color.equals("red") ?
                                                com.solrevia.core.task.Task.LABEL_RED :
                                                color.equals("yellow") ?
                                                        com.solrevia.core.task.Task.LABEL_YELLOW :
                                                        color.equals("shallow_green") ?
                                                                com.solrevia.core.task.Task.LABEL_SHALLOW_GREEN :
                                                                color.equals("young_blue") ?
                                                                        com.solrevia.core.task.Task.LABEL_YOUNG_BLUE :
                                                                        color.equals("willow") ?
                                                                                com.solrevia.core.task.Task.LABEL_WILLOW :
                                                                                color.equals("violet") ?
                                                                                        com.solrevia.core.task.Task.LABEL_VIOLET :
                                                                                        color.equals("red_in") ?
                                                                                                com.solrevia.core.task.Task.LABEL_RED_IN :
                                                                                                color.equals("peony") ?
                                                                                                        com.solrevia.core.task.Task.LABEL_PEONY :
                                                                                                        color.equals("lead") ?
                                                                                                                com.solrevia.core.task.Task.LABEL_LEAD :
                                                                                                                color.equals("gardenia") ?
                                                                                                                        LABEL_GARDENIA :
                                                                                                                        color.equals("peach") ?
                                                                                                                                com.solrevia.core.task.Task.LABEL_PEACH :
                                                                                                                                color.equals("walnut") ?
                                                                                                                                        com.solrevia.core.task.Task.LABEL_WALNUT : 0;
    }

    /**
     * Decides edit rights. A null or empty uid is always refused, an unlocked task is open to any
     * other uid, and a locked task allows only its creator, a subscriber or a viewing member.
     */
    public boolean canEditIfLocked(String uid) {
        boolean result = false;

        // This check comes before the lock test, so an empty uid gets false even on an unlocked
        // task.
        if (!TextUtils.isEmpty(uid)) {
            if (!isLocked()) {
                result = true;
            } else {
                if (uid.equals(getCreatedBy())) {
                    result = true;
                } else {
                    // A null subscribers array, or a null entry inside it, throws
                    // NullPointerException, because subscriber.equals is called on each element.
                    for (String subscriber : getSubscribers()) {
                        if (subscriber.equals(uid)) {
                            result = true;
                            break;
                        }
                    }

                    // Runs even after the subscriber loop matched; it can only set result to true,
                    // so it never undoes that match.
                    for (String viewingMember : getViewingMembers()) {
                        if (viewingMember.equals(uid)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
}
