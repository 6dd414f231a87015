package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A person as the older screens hold and list one (project member, watcher, comment author,
 * chat contact).
 */
public class Member implements Serializable {
    public String uid;
    public String name;
    public String displayName;
    public String avatar;
    public int status;
}
