package com.elnonia.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page (document) as the older combined detail screen holds it.
 */
public class PageItem implements Serializable {
    public String id;
    public String projectId;
    public String name;
    public String content;
    public ArrayList members = new ArrayList();
}
