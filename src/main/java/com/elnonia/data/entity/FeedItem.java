package com.elnonia.data.entity;

import java.io.Serializable;

/**
 * One entry of the older activity feed: who did what (action, the template of a core action such
 * as "post_create") on which object (objectType: task, post, page, file, event, or comment on
 * targetId), in which project, and when.
 */
public class FeedItem implements Serializable {
    public String action;
    public String objectType;
    public String objectId;
    public String targetId;
    public String projectId;
    public String projectName;
    public String actorName;
    public String text;
    public long createdAt;
}
