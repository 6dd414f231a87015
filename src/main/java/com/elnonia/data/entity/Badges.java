package com.elnonia.data.entity;

import com.elnonia.core.base.BaseEntity;

import java.io.Serializable;

public class Badges extends BaseEntity implements Serializable {
    /**
     * Keep this value fixed so previously serialized Badges instances still deserialize.
     */
    private static final long serialVersionUID = -8044815546950331432L;
    public int todo_count;
    public int todo_checked_count;
    public int comment_count;
    public int file_count;
    public long expire_date;
}
