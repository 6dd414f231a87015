package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * A comment as the older screens hold it. Type 1 is a person's comment; screens of different
 * versions read its writer as author or creator.
 */
public class Comment implements Serializable {
    public String id;
    public String content;
    public int type;
    public long createdAt;
    public Member author;
    public Member creator;
}
