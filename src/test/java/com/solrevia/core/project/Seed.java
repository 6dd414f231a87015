package com.solrevia.core.project;

import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManagerStandIn;
import com.solrevia.core.user.User;
import com.solrevia.standin.Store;

/**
 * Test setup in the stand-in's store, for data that the app has no way to create in these tests:
 * projects (with their members and grants), task lists and tasks, and a team of two users.
 */
public final class Seed {
    /** Every Permission.Project bit. */
    public static final int ALL_PROJECT_PERMISSIONS = 1 | 2 | 4 | 8 | 16;

    private Seed() {
    }

    /** A personal project (team "-1") whose members are the given users, all with every permission. */
    public static String project(String name, String... uids) {
        return addProject(name, uids).getProjectId();
    }

    /** The same project as {@link #project}, for tests that hand the project itself to a screen. */
    public static Project addProject(String name, String... uids) {
        Store store = Store.get();
        String projectId = store.newId();
        Project project = new Project("-1", projectId, Store.bytes(name), Store.bytes(""),
                name.toLowerCase(), false, false, true, false, User.ROLE_ADMIN,
                ALL_PROJECT_PERMISSIONS, 0, Store.bytes("icon-book"), Store.bytes("#3F51B5"),
                Store.bytes(""), 0, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
                new byte[0], 0, 0, 0, 0, Project.VISIBILITY_TEAM_VISIBLE);
        store.addItem(Store.KIND_PROJECT, project, uids);
        for (String uid : uids) {
            store.grant(uid, Store.TARGET_PROJECT, projectId, User.ROLE_ADMIN, ALL_PROJECT_PERMISSIONS);
        }
        return project;
    }

    /** A task list at the end of the project's lists (positions 65536 apart). */
    public static String list(String projectId, String name) {
        return ListManagerStandIn.addList(projectId, name,
                Store.get().records(Store.KIND_LIST, projectId).size()).getListId();
    }

    /** A task at the bottom of a list, created by the given user and assigned to the others. */
    public static Store.TaskRecord task(String projectId, String listId, String name,
                                        String createdBy, String... assignees) {
        Store store = Store.get();
        int position = (store.records(Store.KIND_TASK, projectId).size() + 1) * 65536;
        Store.TaskRecord task = new Store.TaskRecord(store.newId(), projectId, listId, name,
                createdBy, position);
        for (String uid : assignees) {
            task.subscribers.add(uid);
        }
        store.addRecord(Store.KIND_TASK, task);
        return task;
    }

    /** The users erin (password secret1) and gina (secret2), and erin's team "Growers" with gina in it. */
    public static final class Growers {
        public final String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        public final String gina = Store.get().addUser("gina", "secret2", "44", "7700900666").uid;
        public final Team team = TeamManagerStandIn.addTeam("Growers", erin);

        public Growers() {
            TeamManagerStandIn.addMember(team.getTeamId(), gina, User.ROLE_MEMBER);
        }

        /** A project of the team that erin makes, with gina as a member of it too. */
        public ProjectManagerStandIn.Record project(String name) {
            ProjectManagerStandIn.Record project =
                    ProjectManagerStandIn.addProject(team.getTeamId(), name, erin);
            ProjectManagerStandIn.addMember(project.projectId, gina, User.ROLE_MEMBER);
            return project;
        }
    }
}
