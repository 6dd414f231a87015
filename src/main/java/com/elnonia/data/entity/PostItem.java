package com.elnonia.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post (topic) as the older combined detail screen holds it.
 */
public class PostItem implements Serializable {
    public String id;
    public String projectId;
    public String name;
    public String desc;
    public int attachmentCount;
    public ArrayList members = new ArrayList();
}
