package com.solrevia.core.task;

import com.solrevia.standin.Store;

/**
 * Test set-up for data the app cannot create in the events tests: a task in the stand-in's store,
 * assigned to the given users.
 */
public final class TaskSeeds {
    private TaskSeeds() {
    }

    public static Task addTask(String projectId, String projectName, String name, long due,
                               String... uids) {
        Store store = Store.get();
        Store.TaskRecord task = new Store.TaskRecord(store.newId(), projectId, store.newId(), name,
                uids[0], 0);
        task.due = due;
        java.util.Collections.addAll(task.subscribers, uids);
        store.addRecord(Store.KIND_TASK, task);
        return TaskManagerStandIn.toTask(task);
    }
}
