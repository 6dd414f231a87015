package com.elnonia.data.model;

import java.io.Serializable;

/**
 * A task on the board: the row that can be dragged within and between lists.
 */
public class DragState implements Serializable {
    public String id;
    public String projectId;
    public String entryId;
    public String name;
    public int pos;
    public boolean completed;
}
