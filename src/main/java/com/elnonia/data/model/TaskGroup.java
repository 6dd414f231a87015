package com.elnonia.data.model;

import java.util.ArrayList;

/**
 * A task list of the board with its tasks ({@link DragState}s).
 */
public class TaskGroup {
    public String id;
    public String name;
    public String projectId;
    public int pos;
    public ArrayList tasks = new ArrayList();
}
