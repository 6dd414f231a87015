/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of ProjectManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.project;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.MemberUtilsStandIn;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * ProjectManager's natives. The cache holds the stored projects the signed-in user sees.
 */
public final class ProjectManagerStandIn {
    private ProjectManagerStandIn() {
    }

    /** Empty when the manager's director is not signed in. */
    public static Project[] nativeFetchAllProjectsFromCache(ProjectManager self, long nativeHandler) {
        Store store = Store.get();
        synchronized (store) {
            Store.Session session = store.sessionOfManager(nativeHandler);
            return Store.values(store.items(Store.KIND_PROJECT,
                    session == null ? null : session.uid), Project.class);
        }
    }

    /** Replies with the user's projects that are not archived. */
    public static void nativeGetActiveProjects(final ProjectManager self, long nativeHandler) {
        final Store.Session session = Store.get().sessionOfManager(nativeHandler);
        final List<Project> active = new ArrayList<>();
        for (Project project : nativeFetchAllProjectsFromCache(self, nativeHandler)) {
            if (!project.isArchived()) {
                active.add(project);
            }
        }
        Store.reply(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    self.onGetActiveProjects(false, WebApiError.PERMISSION_DENIED, new Project[0]);
                } else {
                    self.onGetActiveProjects(true, "", active.toArray(new Project[0]));
                }
            }
        });
    }

    /** The user's project with this id, or null. */
    public static Project nativeFetchProjectFromCacheByProjectId(ProjectManager self,
                                                                 long nativeHandler,
                                                                 String projectId) {
        for (Project project : nativeFetchAllProjectsFromCache(self, nativeHandler)) {
            if (project.getProjectId().equals(projectId)) {
                return project;
            }
        }
        return null;
    }

    /**
     * Replies with one of the user's projects, its members (everyone with a role on it) and its
     * labels (none are stored); fails for a project the user has no role in.
     */
    public static void nativeGetProjectById(final ProjectManager self, long nativeHandler,
                                            String projectId) {
        final Project project = nativeFetchProjectFromCacheByProjectId(self, nativeHandler,
                projectId);
        final Object[] members = project == null ? new Member[0]
                : MemberUtilsStandIn.nativeFetchProjectMembersFromCache(MemberUtils.class,
                projectId);
        Store.reply(new Runnable() {
            @Override
            public void run() {
                if (project == null) {
                    self.onGetProjectById(false, WebApiError.NOT_FOUND, null, new Member[0],
                            new Label[0]);
                } else {
                    self.onGetProjectById(true, "", project, members, new Label[0]);
                }
            }
        });
    }
}
