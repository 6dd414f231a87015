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

    private static List<Store.Item> myTasks(long nativeHandler) {
        Store store = Store.get();
        synchronized (store) {
            Store.Session session = store.sessionOfManager(nativeHandler);
            return store.items(Store.KIND_TASK, session == null ? null : session.uid);
        }
    }

    /** The stored task with this id that the user sees, or null. Call holding the store's lock. */
    private static Store.Item myTask(Store store, long nativeHandler, String tid) {
        Store.Session session = store.sessionOfManager(nativeHandler);
        for (Store.Item item : store.items(Store.KIND_TASK, session == null ? null : session.uid)) {
            if (((Task) item.value).getTaskId().equals(tid)) {
                return item;
            }
        }
        return null;
    }

    /** A copy of a task with another completed state. */
    private static Task withCompleted(Task t, boolean completed) {
        return new Task(t.getTaskId(), Store.bytes(t.getTaskName()), t.getProjectId(), t.getListId(),
                Store.bytes(t.getDescription()), t.getCreatedBy(), Store.bytes(t.getProjectName()),
                t.getPosition(), t.getDue(), t.getCreatedAt(), System.currentTimeMillis(),
                completed, t.isDeleted(), t.isArchived(), t.isLocked(), t.isLooped(),
                t.getNumAttachments(), t.getNumTotalCheckItems(), t.getNumCheckedItems(),
                t.getNumComments(), t.getViewingMembers(), t.getSubscribers(), t.getAttachments(),
                t.getLabel(), t.getLabels(), t.getPlan());
    }

    /** Marks one of the user's tasks done or not done in the cache. */
    public static void nativeUpdateMyTaskCompleteInCache(TaskManager self, long nativeHandler,
                                                         String tid, boolean complete) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item item = myTask(store, nativeHandler, tid);
            if (item != null) {
                store.replaceItem(item, withCompleted((Task) item.value, complete));
            }
        }
    }

    /** Marks a task of the project done or not done; fails for a task the user does not see. */
    public static void nativeMarkTaskAsCompleted(final TaskManager self, long nativeHandler,
                                                 boolean status, String tid, String projectId) {
        Store store = Store.get();
        boolean found;
        synchronized (store) {
            Store.Item item = myTask(store, nativeHandler, tid);
            found = item != null && !((Task) item.value).isDeleted()
                    && ((Task) item.value).getProjectId().equals(projectId);
            if (found) {
                store.replaceItem(item, withCompleted((Task) item.value, status));
            }
        }
        final boolean success = found;
        Store.reply(new Runnable() {
            @Override
            public void run() {
                self.onMarkTaskAsCompleted(success, success ? "" : WebApiError.NOT_FOUND);
            }
        });
    }
}
