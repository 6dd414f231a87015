package com.elnonia.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page (document) as the older screens hold it; members are the people who may view it.
 */
public class Page implements Serializable {
    public String id;
    public String projectId;
    public String name;
    public String content;
    public long updatedAt;
    public ArrayList members = new ArrayList();
}
