package com.elnonia.data.model;

import java.io.Serializable;

/**
 * One task list (entry) of a project: its id and name.
 */
public class TaskGroupItem implements Serializable {
    public String id;
    public String name;
    public String projectId;
}
