package com.elnonia.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A file as the older screens hold it: category and type are the file type code of the core (1 a
 * folder), fileName and path the stored name with its extension, url its download address.
 */
public class FileItem implements Serializable {
    public String id;
    public String projectId;
    public String name;
    public String desc;
    public String fileName;
    public int category;
    public int type;
    public String path;
    public String url;
    public long size;
    public ArrayList members = new ArrayList();
}
