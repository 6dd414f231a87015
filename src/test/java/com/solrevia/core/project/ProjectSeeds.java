package com.solrevia.core.project;

import com.solrevia.core.user.User;
import com.solrevia.standin.Store;

/**
 * Test set-up for data the app cannot create in the events tests: a project in the stand-in's
 * store, with the given users as its members (all project permissions).
 */
public final class ProjectSeeds {
    private ProjectSeeds() {
    }

    public static Project addProject(String name, String... uids) {
        Store store = Store.get();
        String id = store.newId();
        Project project = new Project("-1", id, Store.bytes(name), Store.bytes(""),
                name.toLowerCase(), false, false, true, false, User.ROLE_ADMIN, 31, 0,
                Store.bytes("icon_book"), Store.bytes("#2196F3"), Store.bytes(""), 0,
                Store.bytes(""), Store.bytes(""), Store.bytes(""), Store.bytes(""), Store.bytes(""),
                Store.bytes(""), 0, 0, 0, 0, 0);
        store.addItem(Store.KIND_PROJECT, project, uids);
        for (String uid : uids) {
            store.grant(uid, Store.TARGET_PROJECT, id, User.ROLE_ADMIN, 31);
        }
        return project;
    }
}
