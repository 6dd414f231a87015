/*
 * Wraps a calendar Event as a content row, so event rows can sit beside section labels and other
 * entities in one adapter. Each getter forwards to the wrapped event on every call. EntityUtils
 * builds one wrapper per event that the calendar views read from the cache.
 */
package com.elnonia.data.entity;

import com.solrevia.core.calendar.Event;

/**
 * 日程类的列表实体封装
 *
 */
public class Eevent implements IEntity {

    /**
     * Every getter reads from this event on each call; the wrapper adds no state of its own.
     */
    private final Event event;

    public Eevent(Event event) {
        this.event = event;
    }

    public String getEventId() {
        return event.getEventId();
    }

    public String getRecurrenceId() {
        return event.getRecurrenceId();
    }

    public String getName() {
        return event.getName();
    }

    public String getDescription() {
        return event.getDescription();
    }

    public int getRepeated() {
        return event.getRepeated();
    }

    public String getLocation() {
        return event.getLocation();
    }

    public long getStart() {
        return event.getStart();
    }

    public long getEnd() {
        return event.getEnd();
    }

    public String getTextColor() {
        return event.getTextColor();
    }

    public String getBorderColor() {
        return event.getBorderColor();
    }

    public String getBackgroundColor() {
        return event.getBackgroundColor();
    }

    public boolean isMyEvent() {
        return event.isMyEvent();
    }

    public String getProjectId() {
        return event.getProjectId();
    }

    public boolean isDeleted() {
        return event.isDeleted();
    }

    public long getLastUpdatedAt() {
        return event.getLastUpdatedAt();
    }

    public String getLastUpdatedBy() {
        return event.getLastUpdatedBy();
    }

    public long getCreatedAt() {
        return event.getCreatedAt();
    }

    public String getCreator() {
        return event.getCreator();
    }

    public String[] getViewingMembers() {
        return event.getViewingMembers();
    }

    public String[] getAttachments() {
        return event.getAttachments();
    }

    /**
     * True marks a data row. EntityLabel and EntityLabelWithHeader return false, which is how a
     * list tells content from section headers.
     */
    @Override
    public boolean isData() {
        return true;
    }

    /**
     * TYPE_CONTENT is the row type of every wrapped entity, against TYPE_LABEL of the header rows,
     * so an adapter can choose the layout from it alone.
     */
    @Override
    public int type() {
        return IEntity.TYPE_CONTENT;
    }
}
