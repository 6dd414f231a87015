package com.elnonia;

import com.solrevia.core.comment.CommentManager;
import com.solrevia.core.task.TaskManager;
import com.solrevia.standin.Store;

/**
 * Another user acting on another device against the same server: the core's managers, signed in
 * as that user in the stand-in's store. Replies go to nobody.
 */
public final class OtherUser {
    private final long mDirector;

    public OtherUser(String uid) {
        Store.DirectorState director = Store.get().newDirector();
        director.session = Store.get().openSession(uid);
        mDirector = director.handle;
    }

    /** Sets the task's assignees. */
    public void assign(String taskId, String projectId, String... uids) {
        tasks().editSubscribersByTaskId(taskId, projectId, uids, null);
    }

    /** Comments on a task. */
    public void comment(String taskId, String projectId, String text) {
        CommentManager comments = new CommentManager();
        comments.setNativeHandler(Store.get().managerHandle(mDirector, "comment"));
        comments.postComment(text, new String[0], 1, taskId, projectId, null);
    }

    /** Creates a task at the bottom of a list. */
    public void createTask(String listId, String projectId, String name) {
        tasks().createTask(listId, projectId, new String[0], name, 0, true, null);
    }

    /** Marks a task completed. */
    public void complete(String taskId, String projectId) {
        tasks().markTaskAsCompleted(true, taskId, projectId, null);
    }

    /** Creates a topic in a project. */
    public void createTopic(String projectId, String name, String content) {
        com.solrevia.core.topic.TopicManager topics = new com.solrevia.core.topic.TopicManager();
        topics.setNativeHandler(Store.get().managerHandle(mDirector, "topic"));
        topics.createTopic(projectId, name, content, new String[0], null);
    }

    private TaskManager tasks() {
        TaskManager tasks = new TaskManager();
        tasks.setNativeHandler(Store.get().managerHandle(mDirector, "task"));
        return tasks;
    }
}
