package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * The signed-in person as the older screens read it.
 */
public class UserProfile implements Serializable {
    public String uid;
    public String name;
    public String displayName;
    public String avatar;
    public int status;
}
