package com.elnonia.ui.task;

import com.elnonia.data.entity.Entry_Simple;
import com.elnonia.data.entity.TaskItem;
import com.elnonia.data.entity.Todo;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.data.model.Member;
import com.elnonia.data.model.Project;
import com.elnonia.data.model.TaskGroupItem;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.CheckItem;
import com.solrevia.core.task.CheckItemManager;
import com.solrevia.core.task.ListManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.MemberUtils;

import java.util.ArrayList;

/**
 * Builds the older task screens' data classes (data.entity and data.model) from the native core's
 * objects and cache.
 */
public final class OldTaskData {
    private OldTaskData() {
    }

    /** A task with its to-dos (the check items in the cache). */
    public static com.elnonia.data.entity.Task entityTask(Task t) {
        com.elnonia.data.entity.Task task = new com.elnonia.data.entity.Task();
        task.id = t.getTaskId();
        task.projectId = t.getProjectId();
        task.entryId = t.getListId();
        task.name = t.getTaskName();
        task.position = t.getPosition();
        for (CheckItem item : CheckItemManager.getInstance().fetchCheckItemsFromCacheByTaskId(t.getTaskId())) {
            task.todos.add(todo(item));
            if (item.isChecked()) {
                task.todoStats.checked++;
            }
        }
        task.todoStats.total = task.todos.size();
        return task;
    }

    public static Todo todo(CheckItem item) {
        Todo todo = new Todo();
        todo.id = item.getCheckItemId();
        todo.name = item.getCheckItemName();
        todo.position = item.getPosition();
        todo.checked = item.isChecked() ? 1 : 0;
        return todo;
    }

    /** The project's task lists in short, each with the position of its last task. */
    public static ArrayList<Entry_Simple> entries(String projectId) {
        ArrayList<Entry_Simple> entries = new ArrayList<Entry_Simple>();
        for (com.solrevia.core.task.List list : ListManager.getInstance().fetchListsFromCacheByProjectId(projectId)) {
            Entry_Simple entry = new Entry_Simple();
            entry.id = list.getListId();
            entry.name = list.getListName();
            entry.order = list.getPosition();
            Task last = TaskManager.getInstance().fetchLastTaskOfListByListId(list.getListId());
            entry.lastPosition = last == null ? 0 : last.getPosition();
            entries.add(entry);
        }
        return entries;
    }

    /** The project's task lists, as the move screen lists them. */
    public static com.elnonia.data.model.Entry entry(String projectId) {
        com.elnonia.data.model.Entry entry = new com.elnonia.data.model.Entry();
        for (com.solrevia.core.task.List list : ListManager.getInstance().fetchListsFromCacheByProjectId(projectId)) {
            TaskGroupItem item = new TaskGroupItem();
            item.id = list.getListId();
            item.name = list.getListName();
            item.projectId = projectId;
            entry.entries.add(item);
        }
        return entry;
    }

    public static com.elnonia.data.model.Task modelTask(Task t) {
        com.elnonia.data.model.Task task = new com.elnonia.data.model.Task();
        task.id = t.getTaskId();
        task.projectId = t.getProjectId();
        task.entryId = t.getListId();
        task.title = t.getTaskName();
        task.description = t.getDescription();
        return task;
    }

    /** A row of a list of tasks, filled into item (MyTaskActivity lists data.model ones). */
    public static TaskItem taskItem(Task t, TaskItem item) {
        item.id = t.getTaskId();
        item.projectId = t.getProjectId();
        item.name = t.getTaskName();
        item.projectName = t.getProjectName();
        item.dueDate = t.getDue();
        item.position = t.getPosition();
        return item;
    }

    public static Member member(com.solrevia.core.user.Member m) {
        Member member = new Member();
        member.id = m.getUid();
        member.uid = m.getUid();
        member.name = m.getDisplayName();
        member.displayName = m.getDisplayName();
        member.avatar = m.getAvatarUrl();
        return member;
    }

    /** The project in the cache; null when it is not there. */
    public static Project project(String projectId) {
        com.solrevia.core.project.Project p = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
        if (p == null) {
            return null;
        }
        Project project = new Project();
        project.id = p.getProjectId();
        project.name = p.getName();
        project.icon = p.getApperanceForegroundSymbol();
        project.description = p.getDescription();
        project.memberCount = MemberUtils.fetchProjectMembersFromCache(projectId).length;
        return project;
    }

    /** The project in the cache with its members and team; null when it is not there. */
    public static CompositeProject compositeProject(String projectId) {
        Project project = project(projectId);
        if (project == null) {
            return null;
        }
        CompositeProject composite = new CompositeProject();
        composite.project = project;
        for (com.solrevia.core.user.Member m : MemberUtils.fetchProjectMembersFromCache(projectId)) {
            composite.members.add(member(m));
        }
        String teamId = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId).getTeamId();
        Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
        composite.info.group.id = teamId;
        composite.info.group.name = team == null ? "" : team.getName();
        return composite;
    }
}
