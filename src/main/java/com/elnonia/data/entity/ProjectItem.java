package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A project as the older combined detail screen holds it (permission bits of
 * core.utils.Permissions).
 */
public class ProjectItem implements Serializable {
    public String id;
    public String name;
    public int permissions;
}
