package com.elnonia.data.model;

/**
 * A task in a person's list of tasks.
 */
public class TaskItem {
    public String id;
    public String projectId;
    public String name;
    public String projectName;
    public long dueDate;
}
