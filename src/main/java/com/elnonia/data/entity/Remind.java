/*
 * ORMLite maps each instance to a row of the "remind" table, with id as the primary key and every
 * other field a plain column.
 */
package com.elnonia.data.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "remind")
public class Remind {
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String pid;

    @DatabaseField
    public int type;

    @DatabaseField
    public long time;

    @DatabaseField
    public int repeat;
}
