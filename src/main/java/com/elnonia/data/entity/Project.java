package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A project as the older screens hand it around (in lists and in intent extras, hence
 * Serializable): its id and name.
 */
public class Project implements Serializable {
    public String id;
    public String name;
}
