package com.elnonia.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post (topic) as the older screens hold it; projects holds the project it belongs to. Screens
 * of different versions read its name as name or title.
 */
public class Post implements Serializable {
    public String id;
    public String projectId;
    public String name;
    public String title;
    public String description;
    public long createdAt;
    public Member creator;
    public ArrayList watchers = new ArrayList();
    public ArrayList projects = new ArrayList();
}
