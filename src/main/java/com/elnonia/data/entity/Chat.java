package com.elnonia.data.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A conversation: with one user (type 1) or a group (type 3), named by its opposite's id. Kept by
 * ORMLite in the "chat" table (the unread counts of IMService), passed between the chat screens
 * as an intent extra.
 */
@DatabaseTable(tableName = "chat")
public class Chat implements Serializable {
    @DatabaseField(id = true)
    public String opposites;

    @DatabaseField
    public String owner;

    @DatabaseField
    public int type;

    @DatabaseField
    public String display_name;

    @DatabaseField
    public String avatar;

    @DatabaseField
    public int count_unread;

    public ArrayList<Member> members = new ArrayList<Member>();
}
