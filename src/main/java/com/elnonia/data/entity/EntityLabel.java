package com.elnonia.data.entity;

/**
 * 列表中的分组标签: a section header row in the mixed lists. It is never a data row.
 */
public class EntityLabel implements IEntity {

    /**
     * Title shown on the label.
     */
    public String data;
    /**
     * Second text (a link text such as "see all", or a team id on project labels).
     */
    public String data1;
    /**
     * Text shown when the section is empty.
     */
    public String data2;
    /**
     * What the section holds, chosen by the list (for example 1 tasks, 2 events on the dashboard).
     * This is not the row type that type() returns.
     */
    public int type;
    /**
     * Number of items in the section.
     */
    public int count;
    public boolean showMore = false;
    public boolean showEmpty = false;

    @Override
    public boolean isData() {
        return false;
    }

    @Override
    public int type() {
        return IEntity.TYPE_LABEL;
    }
}
