package com.solrevia.core.project;

import com.solrevia.core.base.Permission;
import com.solrevia.standin.Store;

/**
 * Seeds the stand-in's store with a project for tests whose screens cannot create one: a personal
 * project that the given users are members of, each with every project permission.
 */
public final class ProjectSeed {
    private ProjectSeed() {
    }

    public static Project addProject(String name, String... uids) {
        Store store = Store.get();
        Project project = new Project("-1", store.newId(), Store.bytes(name), new byte[0],
                name.toLowerCase(), false, false, true, false, 1, 31, 0, Store.bytes("icon-book"),
                Store.bytes("#3da8f5"), new byte[0], 0, new byte[0], new byte[0], new byte[0],
                new byte[0], new byte[0], new byte[0], 0, 0, 0, 0, Project.VISIBILITY_PRIVATE);
        store.addItem(Store.KIND_PROJECT, project, uids);
        for (String uid : uids) {
            store.grant(uid, Store.TARGET_PROJECT, project.getProjectId(), 1,
                    Permission.Project.ACCESS_APPLICATIONS.getValue()
                            | Permission.Project.EDIT_PROJECT_SETTING.getValue()
                            | Permission.Project.COMMENT.getValue() | 1 | 2);
        }
        return project;
    }
}
