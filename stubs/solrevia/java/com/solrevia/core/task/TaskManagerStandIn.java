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
}
