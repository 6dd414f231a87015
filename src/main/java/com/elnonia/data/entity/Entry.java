package com.elnonia.data.entity;

/**
 * 任务清单条目: what the server sends back for a newly added entry (only its name is read).
 */
public class Entry {
    public String name;
}
