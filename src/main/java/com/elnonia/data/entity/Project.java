package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A project as the older screens carry and list it. role: the signed-in user's role in it
 * (1 owner, 2 administrator, 3 member or not a member).
 */
public class Project implements Serializable {
    public String id;
    public String name;
    public int role;
}
