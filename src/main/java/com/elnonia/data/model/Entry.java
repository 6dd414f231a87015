package com.elnonia.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The task lists (entries) of a project, each a {@link TaskGroupItem}.
 */
public class Entry implements Serializable {
    public ArrayList entries = new ArrayList();
}
