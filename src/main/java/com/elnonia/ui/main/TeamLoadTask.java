package com.elnonia.ui.main;

import com.elnonia.core.base.HbSessionContext;
import com.elnonia.data.entity.Project;
import com.elnonia.data.entity.ProjectItem;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;

/**
 * Loads the projects of a team for {@link TeamFragment}: execute(teamId) asks the server
 * (ProjectManager.getProjectsByTeamId) and, from the cache it fills, gives the fragment every
 * project with the signed-in user's role in it (as the team screen groups them), then has it
 * rebuild its lists.
 */
public class TeamLoadTask {

    private final TeamFragment mFragment;

    public TeamLoadTask(TeamFragment fragment) {
        mFragment = fragment;
    }

    public void execute(final String teamId) {
        ProjectManager.getInstance().getProjectsByTeamId(teamId, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                mFragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFragment.isAdded()) {
                            show(ProjectManager.getInstance().fetchProjectsFromCacheByTeamId(teamId));
                        }
                    }
                });
            }
        });
    }

    private void show(com.solrevia.core.project.Project[] cached) {
        String me = HbSessionContext.getInstance().getUserMe().getUid();
        ArrayList<ProjectItem> items = new ArrayList<ProjectItem>();
        ArrayList<Project> projects = new ArrayList<Project>();
        for (com.solrevia.core.project.Project p : cached) {
            Member member = MemberUtils.fetchProjectMemberFromCacheByUid(p.getProjectId(), me);
            ProjectItem item = new ProjectItem();
            item.id = p.getProjectId();
            item.name = p.getName();
            item.permission = member == null ? -1 : member.getRole();
            items.add(item);
            Project project = new Project();
            project.id = p.getProjectId();
            project.name = p.getName();
            // not a member counts as a member's role, as on the team screen
            project.role = member == null ? 3 : member.getRole();
            projects.add(project);
        }
        mFragment.projects = items;
        mFragment.allProjects = projects;
        mFragment.refreshItems();
    }
}
