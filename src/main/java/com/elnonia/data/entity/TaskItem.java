package com.elnonia.data.entity;

/**
 * A row of a list of tasks: the task, its project and its due date (0 when it has none).
 */
public class TaskItem {
    public String id;
    public String projectId;
    public String name;
    public String projectName;
    public long dueDate;
    public int position;
}
