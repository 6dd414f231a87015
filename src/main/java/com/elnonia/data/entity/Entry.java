package com.elnonia.data.entity;

/**
 * 任务清单条目: what the server sends back for a newly added entry; the older project
 * screens also carry its id, order and tasks.
 */
public class Entry {
    public String name;
    public String id;
    public int order;
    /** The entry's {@link Task}s in order. */
    public java.util.ArrayList tasks = new java.util.ArrayList();
}
