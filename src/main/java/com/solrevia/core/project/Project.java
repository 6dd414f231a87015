/*
 * Holds a snapshot of one project as handed over from native code: identifiers, name and
 * description, a pinyin string, archive flag, per-user preferences, appearance symbols, the names
 * of six colored labels, four task counters and a visibility bit set. The package-private
 * constructor decodes every byte-array argument through JniHelper and stores the rest as given.
 * Most fields are final; name, description, the two appearance symbols and visibility have setters
 * that assign the Java field alone and call no native code, so edits stay on this object.
 * isPersonalProject and the VISIBILITY constants interpret two of the stored values.
 */
package com.solrevia.core.project;

import com.solrevia.core.base.JniHelper;
import com.solrevia.core.base.ElnoniaObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Project extends ElnoniaObject {

    /**
     * Compared against the literal "-1" by isPersonalProject; any other value, such as "42",
     * counts as a team project.
     */
    private final String mTeamId;

    private final String mProjectId;

    /**
     * Not final, unlike most fields, so setName can replace it after construction.
     */
    private String mName;

    private String mDescription;

    private final String mPinyin;

    private final boolean mArchived;

    private final boolean mPreferenceStarred;

    private final boolean mPreferenceEnableNotification;

    private final boolean mPreferenceAutoArchiveFinishedTask;

    private final int mPreferenceRole;

    private final int mPreferencePermission;

    private final int mPreferenceStarPosition;

    /**
     * Both appearance symbols are mutable through their setters, while the join code and position
     * below stay fixed.
     */
    private String mApperanceForegroundSymbol;

    private String mApperanceBackgroundSymbol;

    private final String mApperanceLinkJoinCode;

    private final int mApperancePosition;

    /**
     * Six label names, one per color, each decoded from its own byte array in the constructor.
     */
    private final String mLabelBlueName;

    private final String mLabelGreenName;

    private final String mLabelOrangeName;

    private final String mLabelPurpleName;

    private final String mLabelRedName;

    private final String mLabelYellowName;

    /**
     * Task counters are copied as given; the class does not check that completed, overdue or
     * archived counts stay within the total.
     */
    private final int mOverviewNumAllTasks;

    private final int mOverviewNumCompletedTasks;

    private final int mOverviewNumOverdueTasks;

    private final int mOverviewNumArchivedTasks;

    /**
     * Expected to hold one of the VISIBILITY_ constants, but the annotation is source-only, so any
     * int is accepted.
     */
    @Visibility
    private int mVisibility;

    /*package*/ Project(String teamId, String projectId,
                        byte[] name, byte[] description, String pinyin,
                        boolean archived,
                        boolean preferenceStarred, boolean preferenceEnableNotification, boolean preferenceAutoArchiveFinishedTask,
                        int preferenceRole, int preferencePermission, int preferenceStarPosition,
                        byte[] apperanceForegroundSymbol, byte[] apperanceBackgroundSymbol, byte[] apperanceLinkJoinCode, int apperancePosition,
                        byte[] labelBlueName, byte[] labelGreenName, byte[] labelOrangeName, byte[] labelPurpleName, byte[] labelRedName, byte[] labelYellowName,
                        int overviewNumAllTasks, int overviewNumCompletedTasks, int overviewNumOverdueTasks, int overviewNumArchivedTasks,
                        int visibility) {
        // Ids and pinyin arrive as Java strings and are stored directly; text arriving as bytes is
        // decoded through JniHelper.
        mTeamId = teamId;
        mProjectId = projectId;
        mName = JniHelper.stringFromByteArray(name);
        mDescription = JniHelper.stringFromByteArray(description);
        mPinyin = pinyin;
        mArchived = archived;
        mPreferenceStarred = preferenceStarred;
        mPreferenceEnableNotification = preferenceEnableNotification;
        mPreferenceAutoArchiveFinishedTask = preferenceAutoArchiveFinishedTask;
        mPreferenceRole = preferenceRole;
        mPreferencePermission = preferencePermission;
        mPreferenceStarPosition = preferenceStarPosition;
        mApperanceForegroundSymbol = JniHelper.stringFromByteArray(apperanceForegroundSymbol);
        mApperanceBackgroundSymbol = JniHelper.stringFromByteArray(apperanceBackgroundSymbol);
        mApperanceLinkJoinCode = JniHelper.stringFromByteArray(apperanceLinkJoinCode);
        mApperancePosition = apperancePosition;
        mLabelBlueName = JniHelper.stringFromByteArray(labelBlueName);
        mLabelGreenName = JniHelper.stringFromByteArray(labelGreenName);
        mLabelOrangeName = JniHelper.stringFromByteArray(labelOrangeName);
        mLabelPurpleName = JniHelper.stringFromByteArray(labelPurpleName);
        mLabelRedName = JniHelper.stringFromByteArray(labelRedName);
        mLabelYellowName = JniHelper.stringFromByteArray(labelYellowName);
        mOverviewNumAllTasks = overviewNumAllTasks;
        mOverviewNumCompletedTasks = overviewNumCompletedTasks;
        mOverviewNumOverdueTasks = overviewNumOverdueTasks;
        mOverviewNumArchivedTasks = overviewNumArchivedTasks;
        mVisibility = visibility;
    }

    public String getTeamId() {
        return mTeamId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public boolean isArchived() {
        return mArchived;
    }

    public boolean isPreferenceStarred() {
        return mPreferenceStarred;
    }

    public boolean isPreferenceEnableNotification() {
        return mPreferenceEnableNotification;
    }

    public boolean isPreferenceAutoArchiveFinishedTask() {
        return mPreferenceAutoArchiveFinishedTask;
    }

    public int getPreferenceRole() {
        return mPreferenceRole;
    }

    public int getPreferencePermission() {
        return mPreferencePermission;
    }

    public int getPreferenceStarPosition() {
        return mPreferenceStarPosition;
    }

    public String getApperanceForegroundSymbol() {
        return mApperanceForegroundSymbol;
    }

    public void setApperanceForegroundSymbol(String fore) {
        mApperanceForegroundSymbol = fore;
    }

    public String getApperanceBackgroundSymbol() {
        return mApperanceBackgroundSymbol;
    }

    public void setApperanceBackgroundSymbol(String back) {
        mApperanceBackgroundSymbol = back;
    }

    public String getApperanceLinkJoinCode() {
        return mApperanceLinkJoinCode;
    }

    public int getApperancePosition() {
        return mApperancePosition;
    }

    public String getLabelBlueName() {
        return mLabelBlueName;
    }

    public String getLabelGreenName() {
        return mLabelGreenName;
    }

    public String getLabelOrangeName() {
        return mLabelOrangeName;
    }

    public String getLabelPurpleName() {
        return mLabelPurpleName;
    }

    public String getLabelRedName() {
        return mLabelRedName;
    }

    public String getLabelYellowName() {
        return mLabelYellowName;
    }

    public int getOverviewNumAllTasks() {
        return mOverviewNumAllTasks;
    }

    public int getOverviewNumCompletedTasks() {
        return mOverviewNumCompletedTasks;
    }

    public int getOverviewNumOverdueTasks() {
        return mOverviewNumOverdueTasks;
    }

    public int getOverviewNumArchivedTasks() {
        return mOverviewNumArchivedTasks;
    }

    @Visibility
    public int getVisibility() {
        return mVisibility;
    }

    /**
     * No range check: any int, including 0 or values above 3, is stored as is.
     */
    public void setVisibility(@Visibility int visibility) {
        mVisibility = visibility;
    }

    /**
     * Needs a non-null team id, since equals is called on the field; "-1" yields true.
     */
    public boolean isPersonalProject() {
        return mTeamId.equals("-1");
    }

    /**
     * Marker for visibility ints; with SOURCE retention it is dropped by the compiler and has no
     * members, so it documents intent without enforcing values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {
    }

    /**
     * Bit 0, value 1, binary 01.
     */
    public static final int VISIBILITY_PRIVATE = 1;

    /**
     * Bit 1, value 2, binary 10.
     */
    public static final int VISIBILITY_TEAM_VISIBLE = 1 << 1;

    /**
     * Both bits set: 1 | 2 = 3, binary 11, so a public project also tests positive for each of the
     * other two flags under a bitwise AND.
     */
    public static final int VISIBILITY_PUBLIC = VISIBILITY_PRIVATE | VISIBILITY_TEAM_VISIBLE;

}
