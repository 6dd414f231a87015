package com.elnonia.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A task of a project's entry (task list) with its to-dos (check items).
 */
public class Task implements Serializable {
    public String id;
    public String projectId;
    public String entryId;
    public String name;
    public int position;
    /** The task's {@link Todo}s in order. */
    public ArrayList todos = new ArrayList();
    public TodoStats todoStats = new TodoStats();
}
