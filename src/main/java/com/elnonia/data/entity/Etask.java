/*
 * Wraps a Task for list display. The getters forward to the wrapped Task, setComplete writes
 * through to it, and the class adds one piece of state of its own, the list of label beans. That
 * list starts empty and is filled only when bindLabelColor is called, so callers must bind before
 * reading labelBeanList. Each instance reports itself as data of TYPE_CONTENT.
 */
package com.elnonia.data.entity;

import com.elnonia.core.utils.ProjectUtil;
import com.solrevia.core.task.Task;

import java.util.ArrayList;

/**
 * 项目内工作类型的封装类
 *
 */
public class Etask implements IEntity {

    /**
     * Set once in the constructor and never replaced; every getter and setComplete go through this
     * same reference.
     */
    private final Task task;

    /**
     * 该工作的标签对象
     */
    public ArrayList<LabelBean> labelBeanList = new ArrayList<LabelBean>();

    public Etask(Task task) {
        this.task = task;
    }

    public String getTaskId() {
        return task.getTaskId();
    }

    public String getTaskName() {
        return task.getTaskName();
    }

    public String getProjectId() {
        return task.getProjectId();
    }

    public String getListId() {
        return task.getListId();
    }

    public String getDescription() {
        return task.getDescription();
    }

    public String getCreatedBy() {
        return task.getCreatedBy();
    }

    public String getProjectName() {
        return task.getProjectName();
    }

    public int getPosition() {
        return task.getPosition();
    }

    public long getDue() {
        return task.getDue();
    }

    public long getCreatedAt() {
        return task.getCreatedAt();
    }

    public long getLastUpdatedAt() {
        return task.getLastUpdatedAt();
    }

    public boolean isCompleted() {
        return task.isCompleted();
    }

    public boolean isDeleted() {
        return task.isDeleted();
    }

    public boolean isArchived() {
        return task.isArchived();
    }

    public boolean isLocked() {
        return task.isLocked();
    }

    public boolean isLooped() {
        return task.isLooped();
    }

    public int getNumAttachments() {
        return task.getNumAttachments();
    }

    public int getNumTotalCheckItems() {
        return task.getNumTotalCheckItems();
    }

    public int getNumCheckedItems() {
        return task.getNumCheckedItems();
    }

    public int getNumComments() {
        return task.getNumComments();
    }

    public String[] getViewingMembers() {
        return task.getViewingMembers();
    }

    public String[] getSubscribers() {
        return task.getSubscribers();
    }

    public String[] getAttachments() {
        return task.getAttachments();
    }

    public int getLabel() {
        return task.getLabel();
    }

    public String[] getLabels() {
        return task.getLabels();
    }

    public int getPlan() {
        return task.getPlan();
    }

    public boolean hasLabel(final int colorSign) {
        return task.hasLabel(colorSign);
    }

    public String getLabelIdByColor(int colorSign) {
        return task.getLabelIdByColor(colorSign);
    }

    /**
     * Changes the wrapped Task itself rather than a copy, so isCompleted and any other holder of
     * that Task see the new value.
     */
    public void setComplete(boolean complete) {
        this.task.setCompleted(complete);
    }

    /**
     * 绑定该工作中的标签信息
     */
    public void bindLabelColor() {
        // Clearing first keeps repeated calls from appending the same labels twice; the whole list
        // is replaced with what ProjectUtil builds from the current Task.
        labelBeanList.clear();
        labelBeanList.addAll(ProjectUtil.getLabelList(task));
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
