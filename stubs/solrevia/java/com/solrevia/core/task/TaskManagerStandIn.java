/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of TaskManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.task;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

import java.util.List;

/**
 * TaskManager's natives. "My" tasks are the stored tasks the signed-in user sees.
 */
public final class TaskManagerStandIn {
    private TaskManagerStandIn() {
    }

    /** Empty when the manager's director is not signed in. */
    public static Task[] nativeFetchMyTasksFromCache(TaskManager self, long nativeHandler) {
        return Store.values(myTasks(nativeHandler), Task.class);
    }

    /** Replies with the user's tasks; fails when the manager's director is not signed in. */
    public static void nativeGetDashboardTasks(final TaskManager self, long nativeHandler) {
        final Store.Session session = Store.get().sessionOfManager(nativeHandler);
        final Task[] tasks = nativeFetchMyTasksFromCache(self, nativeHandler);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    self.onGetDashboardTasks(false, WebApiError.PERMISSION_DENIED, new Task[0]);
                } else {
                    self.onGetDashboardTasks(true, "", tasks);
                }
            }
        });
    }

    /** Stores an open task at the end of a list, seen by its creator as one of "my" tasks. */
    public static Task addTask(String projectId, String listId, String name, String createdBy) {
        Store store = Store.get();
        synchronized (store) {
            int position = 0;
            for (Task task : ListManagerStandIn.tasksOfProject(projectId)) {
                if (task.getListId().equals(listId)) {
                    position = Math.max(position, task.getPosition() + 1);
                }
            }
            com.solrevia.core.project.ProjectManagerStandIn.Record project =
                    com.solrevia.core.project.ProjectManagerStandIn.record(projectId);
            long now = System.currentTimeMillis();
            Task task = new Task(store.newId(), Store.bytes(name), projectId, listId, new byte[0],
                    createdBy, Store.bytes(project == null ? "" : project.name), position, 0, now,
                    now, false, false, false, false, false, 0, 0, 0, 0, new String[0],
                    new String[0], new String[0], 0, new String[0], 0);
            store.addItem(Store.KIND_TASK, task, createdBy);
            return task;
        }
    }

    /** The project's tasks in one list; empty when the user is not a member of the project. */
    public static Task[] nativeFetchTasksFromCacheByListId(TaskManager self, long nativeHandler,
                                                           String listId) {
        java.util.List<Task> tasks = new java.util.ArrayList<>();
        for (Store.Item item : Store.get().itemsOfKind(Store.KIND_TASK)) {
            Task task = (Task) item.value;
            if (task.getListId().equals(listId)
                    && ListManagerStandIn.isMember(nativeHandler, task.getProjectId())) {
                tasks.add(task);
            }
        }
        return tasks.toArray(new Task[0]);
    }

    /** Replies with the project's tasks; fails when the user is not a member of the project. */
    public static void nativeGetTasksByProjectId(final TaskManager self, long nativeHandler,
                                                 String projectId) {
        final boolean ok = ListManagerStandIn.isMember(nativeHandler, projectId);
        final Task[] tasks = ok ? ListManagerStandIn.tasksOfProject(projectId).toArray(new Task[0])
                : new Task[0];
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetTasksByProjectId(ok, ok ? "" : WebApiError.PERMISSION_DENIED, tasks);
            }
        });
    }

    /** One page (counted from 1) of the project's archived tasks. */
    public static void nativeGetArchivedTasksByProjectId(final TaskManager self, long nativeHandler,
                                                         String projectId, int page, int numPrePage) {
        final boolean ok = ListManagerStandIn.isMember(nativeHandler, projectId);
        java.util.List<Task> archived = new java.util.ArrayList<>();
        if (ok) {
            for (Task task : ListManagerStandIn.tasksOfProject(projectId)) {
                if (task.isArchived() && !task.isDeleted()) {
                    archived.add(task);
                }
            }
        }
        int from = Math.min(archived.size(), Math.max(0, (page - 1) * numPrePage));
        int to = Math.min(archived.size(), from + Math.max(0, numPrePage));
        final Task[] tasks = archived.subList(from, to).toArray(new Task[0]);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onGetArchivedTasksByProjectId(ok, ok ? "" : WebApiError.PERMISSION_DENIED, tasks);
            }
        });
    }

    /** The task of the list with the highest position, or null for an empty list. */
    public static Task nativeFetchLastTaskOfListByListId(TaskManager self, long nativeHandler,
                                                         String listId) {
        Task last = null;
        for (Task task : nativeFetchTasksFromCacheByListId(self, nativeHandler, listId)) {
            if (last == null || task.getPosition() > last.getPosition()) {
                last = task;
            }
        }
        return last;
    }

    /** The same task placed at the end of another list of its project. */
    public static Task inList(Task task, String listId) {
        int position = 0;
        for (Task other : ListManagerStandIn.tasksOfProject(task.getProjectId())) {
            if (other.getListId().equals(listId)) {
                position = Math.max(position, other.getPosition() + 1);
            }
        }
        return new Task(task.getTaskId(), Store.bytes(task.getTaskName()), task.getProjectId(),
                listId, Store.bytes(task.getDescription()), task.getCreatedBy(),
                Store.bytes(task.getProjectName()), position, task.getDue(), task.getCreatedAt(),
                System.currentTimeMillis(), task.isCompleted(), task.isDeleted(), task.isArchived(),
                task.isLocked(), task.isLooped(), task.getNumAttachments(),
                task.getNumTotalCheckItems(), task.getNumCheckedItems(), task.getNumComments(),
                task.getViewingMembers(), task.getSubscribers(), task.getAttachments(),
                task.getLabel(), task.getLabels(), task.getPlan());
    }

    private static List<Store.Item> myTasks(long nativeHandler) {
        Store store = Store.get();
        synchronized (store) {
            Store.Session session = store.sessionOfManager(nativeHandler);
            return store.items(Store.KIND_TASK, session == null ? null : session.uid);
        }
    }
}
