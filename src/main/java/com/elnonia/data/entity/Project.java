package com.elnonia.data.entity;

/**
 * A project as the older screens list it. role: the signed-in user's role in it (1 owner,
 * 2 administrator, 3 member or not a member).
 */
public class Project {
    public String id;
    public String name;
    public int role;
}
