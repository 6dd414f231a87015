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
        long now = System.currentTimeMillis();
        Task task = new Task(store.newId(), Store.bytes(name), projectId, store.newId(),
                Store.bytes(""), uids[0], Store.bytes(projectName), 0, due, now, now, false, false,
                false, false, false, 0, 0, 0, 0, uids, new String[0], new String[0], 0,
                new String[0], Task.PLAN_TODAY);
        store.addItem(Store.KIND_TASK, task, uids);
        return task;
    }
}
