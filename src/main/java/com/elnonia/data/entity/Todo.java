package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A to-do (check item) of a task; checked is 1 when done, else 0.
 */
public class Todo implements Serializable {
    public String id;
    public String name;
    public int position;
    public int checked;
}
