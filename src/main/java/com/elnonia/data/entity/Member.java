package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A user as the older screens list them.
 */
public class Member implements Serializable {
    public String uid;
    public String name;
    public String avatar;
}
