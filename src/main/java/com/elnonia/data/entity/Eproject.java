/*
 * Wraps a Project so it can sit in the same list as other IEntity items. Each getter forwards to
 * the wrapped Project, except the background symbol, which is checked with Android's color parser
 * and replaced by a fixed fallback when it cannot be parsed. The wrapper keeps no state of its
 * own, so every call reads the Project's current values. Every instance reports itself as data of
 * TYPE_CONTENT.
 */
package com.elnonia.data.entity;

import android.graphics.Color;

import com.solrevia.core.project.Project;

/**
 * 由于将项目类适配成为同一个列表中的实体对象类型
 *
 */
public class Eproject implements IEntity {

    /**
     * Set once in the constructor and never replaced; every getter below reads through it.
     */
    private final Project project;

    public Eproject(Project project) {
        this.project = project;
    }

    public String getTeamId() {
        return project.getTeamId();
    }

    public String getProjectId() {
        return project.getProjectId();
    }

    public String getName() {
        return project.getName();
    }

    public String getDescription() {
        return project.getDescription();
    }

    public String getPinyin() {
        return project.getPinyin();
    }

    public boolean isArchived() {
        return project.isArchived();
    }

    public boolean isPreferenceStarred() {
        return project.isPreferenceStarred();
    }

    public boolean isPreferenceEnableNotification() {
        return project.isPreferenceEnableNotification();
    }

    public boolean isPreferenceAutoArchiveFinishedTask() {
        return project.isPreferenceAutoArchiveFinishedTask();
    }

    public int getPreferenceRole() {
        return project.getPreferenceRole();
    }

    public int getPreferencePermission() {
        return project.getPreferencePermission();
    }

    public int getPreferenceStarPosition() {
        return project.getPreferenceStarPosition();
    }

    public String getApperanceForegroundSymbol() {
        return project.getApperanceForegroundSymbol();
    }

    /**
     * The symbol is parsed only as a test and the parsed value is discarded, so a parsable string
     * such as "#FF0000" comes back exactly as stored.
     */
    public String getApperanceBackgroundSymbol() {
        final String backgroundColorSymbol = project.getApperanceBackgroundSymbol();
        // 颜色代码无法解析时返回透明色
        try {
            Color.parseColor(backgroundColorSymbol);
        } catch (final IllegalArgumentException e) {
            // The fallback itself parses with Color.parseColor, so callers can hand whatever this
            // method returns straight to the parser.
            return "#00000000";
        }
        return backgroundColorSymbol;
    }

    public String getApperanceLinkJoinCode() {
        return project.getApperanceLinkJoinCode();
    }

    public int getApperancePosition() {
        return project.getApperancePosition();
    }

    public String getLabelBlueName() {
        return project.getLabelBlueName();
    }

    public String getLabelGreenName() {
        return project.getLabelGreenName();
    }

    public String getLabelOrangeName() {
        return project.getLabelOrangeName();
    }

    public String getLabelPurpleName() {
        return project.getLabelPurpleName();
    }

    public String getLabelRedName() {
        return project.getLabelRedName();
    }

    public String getLabelYellowName() {
        return project.getLabelYellowName();
    }

    public int getOverviewNumAllTasks() {
        return project.getOverviewNumAllTasks();
    }

    public int getOverviewNumCompletedTasks() {
        return project.getOverviewNumCompletedTasks();
    }

    public int getOverviewNumOverdueTasks() {
        return project.getOverviewNumOverdueTasks();
    }

    public int getOverviewNumArchivedTasks() {
        return project.getOverviewNumArchivedTasks();
    }

    /**
     * Always true here, as in the other entity wrappers in this package.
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
