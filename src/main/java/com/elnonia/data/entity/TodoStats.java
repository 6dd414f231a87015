package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * How many to-dos a task has and how many of them are checked.
 */
public class TodoStats implements Serializable {
    public int total;
    public int checked;
}
