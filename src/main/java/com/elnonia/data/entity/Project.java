package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A project as the older project screens carry it.
 */
public class Project implements Serializable {
    public String id;
    public String name;
}
