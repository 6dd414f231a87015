package com.elnonia.data.model;

/**
 * A task in a person's list of tasks: the list row of {@link com.elnonia.data.entity.TaskItem}.
 */
public class TaskItem extends com.elnonia.data.entity.TaskItem {
}
