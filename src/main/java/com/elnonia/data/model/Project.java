package com.elnonia.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A project as the older task screens carry it between them.
 */
public class Project implements Serializable {
    public String id;
    public String name;
    public String icon;
    public String description;
    public int memberCount;
    /** Its tags, each a {@link Member} whose name is the tag. */
    public ArrayList tags = new ArrayList();
}
