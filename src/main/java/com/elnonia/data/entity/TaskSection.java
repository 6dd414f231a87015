package com.elnonia.data.entity;

/**
 * A header row of a grouped list of tasks: the group's title and how many tasks it holds.
 */
public class TaskSection {
    public String title;
    public int count;
}
