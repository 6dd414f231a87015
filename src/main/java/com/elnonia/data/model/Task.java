package com.elnonia.data.model;

import java.io.Serializable;

/**
 * A task as the older task screens carry it.
 */
public class Task implements Serializable {
    public String id;
    public String projectId;
    public String entryId;
    public String title;
    public String description;
}
