/*
 * Serializable list item with public fields and no logic. Its type field is separate from type(),
 * which returns TYPE_CONTENT whatever that field holds.
 */
package com.elnonia.data.entity;

import java.io.Serializable;

public class Widget implements IEntity, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Values for the type field, not for type().
     */
    public static final int TYPE_TASK = 1;
    public static final int TYPE_EVENT = 2;

    public String id;
    public int type;
    public String title;
    public long time;
    public String pid;
    public String backgroundColor;

    @Override
    public boolean isData() {
        return true;
    }

    @Override
    public int type() {
        return IEntity.TYPE_CONTENT;
    }
}
