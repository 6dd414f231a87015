package com.elnonia.data.model;

import java.io.Serializable;

/**
 * A project member (or, in a project's tags, a tag) as the older task screens carry it.
 */
public class Member implements Serializable {
    public String id;
    public String uid;
    public String name;
    public String displayName;
    public String avatar;
}
