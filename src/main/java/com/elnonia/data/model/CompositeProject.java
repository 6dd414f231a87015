package com.elnonia.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A project together with its members and the group (team) it belongs to.
 */
public class CompositeProject implements Serializable {
    public Project project;
    /** {@link Member}s of the project. */
    public ArrayList members = new ArrayList();
    public Info info = new Info();

    public static class Info implements Serializable {
        public Group group = new Group();
    }

    public static class Group implements Serializable {
        public String id;
        public String name;
    }
}
