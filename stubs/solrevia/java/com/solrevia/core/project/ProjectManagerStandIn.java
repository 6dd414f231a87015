/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of ProjectManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.project;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.base.Permission;
import com.solrevia.core.task.ListManagerStandIn;
import com.solrevia.core.task.TaskManagerStandIn;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtilsStandIn;
import com.solrevia.core.user.User;
import com.solrevia.standin.Store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ProjectManager's natives. A project is stored as a {@link Record} item seen by its members;
 * each member's role and permission bits are a grant on the project. The cache holds the stored
 * projects the signed-in user sees, built for that user (star, role, permission).
 */
public final class ProjectManagerStandIn {
    /** Lists a project starts with when no template names them. */
    static final String[] DEFAULT_LISTS = {"To do", "Doing", "Done"};
    static final String DEFAULT_ICON = "icon-inbox";
    static final String DEFAULT_BACK = "#3C8CAD";

    private ProjectManagerStandIn() {
    }

    /** What the server keeps of a project. */
    public static final class Record {
        public String teamId;
        public final String projectId;
        public String name;
        public String description = "";
        public boolean archived;
        public int visibility = Project.VISIBILITY_PRIVATE;
        public String foreground = DEFAULT_ICON;
        public String background = DEFAULT_BACK;
        public int position;
        public final Set<String> starredBy = new HashSet<>();

        Record(String teamId, String projectId, String name) {
            this.teamId = teamId;
            this.projectId = projectId;
            this.name = name;
        }
    }

    /** Permission bits of each role on a project (User.ROLE_*). */
    public static int permissionOf(int role) {
        int view = Permission.Project.VIEW_APPLICATIONS.getValue();
        int comment = Permission.Project.COMMENT.getValue();
        int access = Permission.Project.ACCESS_APPLICATIONS.getValue();
        int invite = Permission.Project.INVITE_OTHERS_TO_WATCH.getValue();
        switch (role) {
            case User.ROLE_ADMIN:
                return view | invite | comment | access | Permission.Project.EDIT_PROJECT_SETTING.getValue();
            case User.ROLE_MEMBER:
                return view | invite | comment | access;
            case User.ROLE_GUEST:
                return view | comment;
            case User.ROLE_VISITOR:
                return view;
            default:
                return 0;
        }
    }

    /**
     * Stores a project ("-1" team for a personal one) with the default lists, its owner as admin.
     */
    public static Record addProject(String teamId, String name, String ownerUid) {
        return addProject(teamId, name, "", ownerUid, DEFAULT_LISTS);
    }

    static Record addProject(String teamId, String name, String description, String ownerUid,
                             String[] listNames) {
        Store store = Store.get();
        synchronized (store) {
            Record record = new Record(teamId, store.newId(), name);
            record.description = Store.text(description);
            record.position = store.itemsOfKind(Store.KIND_PROJECT).size();
            store.addItem(Store.KIND_PROJECT, record, ownerUid);
            store.grant(ownerUid, Store.TARGET_PROJECT, record.projectId, User.ROLE_ADMIN,
                    permissionOf(User.ROLE_ADMIN));
            for (int i = 0; i < listNames.length; i++) {
                ListManagerStandIn.addList(record.projectId, listNames[i], i);
            }
            return record;
        }
    }

    /** Gives a user a role on a project: the user sees it from then on. */
    public static void addMember(String projectId, String uid, int role) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item item = item(projectId);
            if (item != null) {
                item.uids.add(uid);
                store.grant(uid, Store.TARGET_PROJECT, projectId, role, permissionOf(role));
            }
        }
    }

    /**
     * The stored project, or null. A project may also be stored as a plain {@link Project} (as
     * setup code that predates {@link Record} does); it is read as it is.
     */
    public static Store.Item item(String projectId) {
        for (Store.Item item : Store.get().itemsOfKind(Store.KIND_PROJECT)) {
            Object value = item.value;
            String id = value instanceof Record ? ((Record) value).projectId
                    : value instanceof Project ? ((Project) value).getProjectId() : null;
            if (id != null && id.equals(projectId)) {
                return item;
            }
        }
        return null;
    }

    /** The stored project's record; a project stored as a plain Project is turned into one. */
    public static Record record(String projectId) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item item = item(projectId);
            if (item == null || item.value instanceof Record) {
                return item == null ? null : (Record) item.value;
            }
            Project p = (Project) item.value;
            Record record = new Record(p.getTeamId(), p.getProjectId(), p.getName());
            record.description = Store.text(p.getDescription());
            record.archived = p.isArchived();
            record.visibility = p.getVisibility();
            record.foreground = p.getApperanceForegroundSymbol();
            record.background = p.getApperanceBackgroundSymbol();
            record.position = p.getApperancePosition();
            if (p.isPreferenceStarred()) {
                record.starredBy.addAll(item.uids);
            }
            store.removeItem(item);
            store.addItem(Store.KIND_PROJECT, record, item.uids.toArray(new String[0]));
            return record;
        }
    }

    /** The project as the user's cache holds it. */
    static Project project(Record record, String uid) {
        Store store = Store.get();
        synchronized (store) {
            Store.Grant grant = store.grantOf(uid, Store.TARGET_PROJECT, record.projectId);
            int all = 0, completed = 0, overdue = 0, archived = 0;
            long now = System.currentTimeMillis();
            for (com.solrevia.core.task.Task task : ListManagerStandIn.tasksOfProject(record.projectId)) {
                if (task.isDeleted()) {
                    continue;
                }
                if (task.isArchived()) {
                    archived++;
                    continue;
                }
                all++;
                if (task.isCompleted()) {
                    completed++;
                } else if (task.getDue() > 0 && task.getDue() < now) {
                    overdue++;
                }
            }
            return new Project(record.teamId, record.projectId, Store.bytes(record.name),
                    Store.bytes(record.description), record.name.toLowerCase(), record.archived,
                    record.starredBy.contains(uid), true, false,
                    grant == null ? User.ROLE_NONE : grant.role,
                    grant == null ? 0 : grant.permission, record.position,
                    Store.bytes(record.foreground), Store.bytes(record.background),
                    Store.bytes(record.projectId.substring(0, 8)), record.position,
                    new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
                    all, completed, overdue, archived, record.visibility);
        }
    }

    /** The user's stored project, or null when there is none or the user is not a member. */
    private static Record visible(long nativeHandler, String projectId) {
        Store store = Store.get();
        synchronized (store) {
            return store.seesProject(Store.uidOf(nativeHandler), projectId) ? record(projectId) : null;
        }
    }

    /** The user's project if the user may edit its settings, else null. */
    private static Record editable(long nativeHandler, String projectId) {
        Record record = visible(nativeHandler, projectId);
        if (record == null) {
            return null;
        }
        Store.Grant grant = Store.get().grantOf(Store.uidOf(nativeHandler), Store.TARGET_PROJECT,
                projectId);
        return grant != null && (grant.permission
                & Permission.Project.EDIT_PROJECT_SETTING.getValue()) != 0 ? record : null;
    }

    /** Empty when the manager's director is not signed in. */
    public static Project[] nativeFetchAllProjectsFromCache(ProjectManager self, long nativeHandler) {
        Store store = Store.get();
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            List<Project> projects = new ArrayList<>();
            for (Store.Item item : store.items(Store.KIND_PROJECT, uid)) {
                projects.add(item.value instanceof Record ? project((Record) item.value, uid)
                        : (Project) item.value);
            }
            return projects.toArray(new Project[0]);
        }
    }

    public static Project[] nativeFetchProjectsFromCacheByTeamId(ProjectManager self,
                                                                 long nativeHandler, String teamId) {
        List<Project> projects = new ArrayList<>();
        for (Project project : nativeFetchAllProjectsFromCache(self, nativeHandler)) {
            if (project.getTeamId().equals(teamId)) {
                projects.add(project);
            }
        }
        return projects.toArray(new Project[0]);
    }

    public static Project nativeFetchProjectFromCacheByProjectId(ProjectManager self,
                                                                 long nativeHandler,
                                                                 String projectId) {
        return seen(nativeHandler, projectId);
    }

    /** The project as the user's cache holds it, without changing the store; null if not a member. */
    private static Project seen(long nativeHandler, String projectId) {
        Store store = Store.get();
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            Store.Item item = item(projectId);
            if (item == null || uid == null || !item.uids.contains(uid)) {
                return null;
            }
            return item.value instanceof Record ? project((Record) item.value, uid)
                    : (Project) item.value;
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
        Store.reply(() -> {
            if (session == null) {
                self.onGetActiveProjects(false, WebApiError.PERMISSION_DENIED, new Project[0]);
            } else {
                self.onGetActiveProjects(true, "", active.toArray(new Project[0]));
            }
        });
    }

    public static void nativeGetProjectById(final ProjectManager self, long nativeHandler,
                                            String projectId) {
        final Project project = seen(nativeHandler, projectId);
        final Member[] members = project == null ? new Member[0]
                : (Member[]) MemberUtilsStandIn.nativeFetchProjectMembersFromCache(null, projectId);
        final Label[] labels = LabelManagerStandIn.nativeFetchLabelsFromCacheByProjectId(null,
                nativeHandler, projectId);
        Store.reply(() -> {
            if (project == null) {
                self.onGetProjectById(false, WebApiError.PERMISSION_DENIED, null,
                        new Member[0], new Label[0]);
            } else {
                self.onGetProjectById(true, "", project, members, labels);
            }
        });
    }

    /** Counts the project's tasks in the store. */
    public static void nativeGetProjectOverviewById(final ProjectManager self, long nativeHandler,
                                                    String projectId) {
        Record record = visible(nativeHandler, projectId);
        final Project project = record == null ? null : project(record, Store.uidOf(nativeHandler));
        Store.reply(() -> {
            if (project == null) {
                self.onGetProjectOverviewById(false, WebApiError.PERMISSION_DENIED, 0, 0, 0, 0);
            } else {
                self.onGetProjectOverviewById(true, "", project.getOverviewNumAllTasks(),
                        project.getOverviewNumCompletedTasks(),
                        project.getOverviewNumOverdueTasks(),
                        project.getOverviewNumArchivedTasks());
            }
        });
    }

    public static void nativeStarProjectById(final ProjectManager self, long nativeHandler,
                                             String projectId, boolean star) {
        Store store = Store.get();
        final boolean ok;
        synchronized (store) {
            Record record = visible(nativeHandler, projectId);
            ok = record != null;
            if (ok) {
                if (star) {
                    record.starredBy.add(Store.uidOf(nativeHandler));
                } else {
                    record.starredBy.remove(Store.uidOf(nativeHandler));
                }
            }
        }
        Store.reply(() -> self.onStarProjectById(ok, ok ? "" : WebApiError.PERMISSION_DENIED));
    }

    public static void nativeCreatePersonalProject(final ProjectManager self, long nativeHandler,
                                                   String projectName, String projectDescription,
                                                   int visibility, String fore, String back) {
        final Project project = create(nativeHandler, "-1", projectName, projectDescription,
                visibility, null, fore, back);
        Store.reply(() -> self.onCreatePersonalProject(project != null,
                project != null ? "" : WebApiError.PERMISSION_DENIED, project));
    }

    public static void nativeCreateTeamProject(final ProjectManager self, long nativeHandler,
                                               String teamId, String projectName,
                                               String projectDescription, int visibility,
                                               String templateId, String fore, String back) {
        final Project project = create(nativeHandler, teamId, projectName, projectDescription,
                visibility, templateId, fore, back);
        Store.reply(() -> self.onCreateTeamProject(project != null,
                project != null ? "" : WebApiError.PERMISSION_DENIED, project));
    }

    /**
     * Null for an empty name, a user not signed in, or a team the user may not add projects to.
     * The lists come from the template when one is named.
     */
    private static Project create(long nativeHandler, String teamId, String name, String desc,
                                  int visibility, String templateId, String fore, String back) {
        Store store = Store.get();
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            if (uid == null || name == null || name.trim().isEmpty()) {
                return null;
            }
            if (!"-1".equals(teamId)) {
                Store.Grant grant = store.grantOf(uid, Store.TARGET_TEAM, teamId);
                if (grant == null
                        || (grant.permission & Permission.Team.ACCESS_PROJECT.getValue()) == 0) {
                    return null;
                }
            }
            String[] lists = DEFAULT_LISTS;
            if (templateId != null && !templateId.isEmpty()) {
                ProjectTemplate template = template(templateId);
                if (template == null) {
                    return null;
                }
                lists = template.getListNames();
            }
            Record record = addProject(teamId, name.trim(), desc, uid, lists);
            record.visibility = visibility;
            if (fore != null && !fore.isEmpty()) {
                record.foreground = fore;
            }
            if (back != null && !back.isEmpty()) {
                record.background = back;
            }
            return project(record, uid);
        }
    }

    /** Stores a template for a team's members. */
    public static ProjectTemplate addTemplate(String teamId, String name, String... listNames) {
        Store store = Store.get();
        synchronized (store) {
            ProjectTemplate template = new ProjectTemplate(store.newId(), Store.bytes(name),
                    listNames);
            // a template is seen by its team (the item's uids hold the team id)
            store.addItem(Store.KIND_TEMPLATE, template, teamId);
            return template;
        }
    }

    private static ProjectTemplate template(String templateId) {
        for (Store.Item item : Store.get().itemsOfKind(Store.KIND_TEMPLATE)) {
            if (((ProjectTemplate) item.value).getTemplateId().equals(templateId)) {
                return (ProjectTemplate) item.value;
            }
        }
        return null;
    }

    /** The team's templates; none for a personal project or a team the user is not in. */
    public static void nativeGetProjectTemplatesByTeamId(final ProjectManager self,
                                                         long nativeHandler, String teamId) {
        Store store = Store.get();
        final List<ProjectTemplate> templates = new ArrayList<>();
        final boolean ok;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            ok = uid != null;
            if (ok && store.grantOf(uid, Store.TARGET_TEAM, teamId) != null) {
                for (Store.Item item : store.itemsOfKind(Store.KIND_TEMPLATE)) {
                    if (item.uids.contains(teamId)) {
                        templates.add((ProjectTemplate) item.value);
                    }
                }
            }
        }
        Store.reply(() ->
                self.onGetProjectTemplatesByTeamId(ok, ok ? "" : WebApiError.PERMISSION_DENIED,
                        templates.toArray(new ProjectTemplate[0])));
    }

    public static boolean nativeSaveProjectNameInCacheById(ProjectManager self, long nativeHandler,
                                                           String projectId, String name) {
        Record record = editable(nativeHandler, projectId);
        if (record == null || name == null || name.trim().isEmpty()) {
            return false;
        }
        record.name = name.trim();
        return true;
    }

    public static boolean nativeSaveProjectDescriptionInCacheById(ProjectManager self,
                                                                  long nativeHandler,
                                                                  String projectId, String desc) {
        Record record = editable(nativeHandler, projectId);
        if (record == null) {
            return false;
        }
        record.description = Store.text(desc);
        return true;
    }

    public static boolean nativeSaveProjectVisibilityInCacheById(ProjectManager self,
                                                                 long nativeHandler,
                                                                 String projectId, int visibility) {
        Record record = editable(nativeHandler, projectId);
        if (record == null) {
            return false;
        }
        record.visibility = visibility;
        return true;
    }

    public static boolean nativeSaveProjectApperanceForegroundSymbolInCacheById(
            ProjectManager self, long nativeHandler, String projectId, String fore) {
        Record record = editable(nativeHandler, projectId);
        if (record == null) {
            return false;
        }
        record.foreground = fore;
        return true;
    }

    public static boolean nativeSaveProjectApperanceBackgroundSymbolInCacheById(
            ProjectManager self, long nativeHandler, String projectId, String back) {
        Record record = editable(nativeHandler, projectId);
        if (record == null) {
            return false;
        }
        record.background = back;
        return true;
    }

    /** Refused for an empty name or a user who may not edit the project's settings. */
    public static void nativeEditProject(final ProjectManager self, long nativeHandler,
                                         String projectId, String name, String desc,
                                         int visibility, String fore, String back) {
        Store store = Store.get();
        Project edited = null;
        synchronized (store) {
            Record record = editable(nativeHandler, projectId);
            if (record != null && name != null && !name.trim().isEmpty()) {
                record.name = name.trim();
                record.description = Store.text(desc);
                record.visibility = visibility;
                if (fore != null && !fore.isEmpty()) {
                    record.foreground = fore;
                }
                if (back != null && !back.isEmpty()) {
                    record.background = back;
                }
                edited = project(record, Store.uidOf(nativeHandler));
            }
        }
        final Project project = edited;
        Store.reply(() -> self.onEditProject(project != null,
                project != null ? "" : WebApiError.PERMISSION_DENIED, project));
    }

    public static void nativeArchiveProject(final ProjectManager self, long nativeHandler,
                                            String projectId) {
        Record record = editable(nativeHandler, projectId);
        final boolean ok = record != null;
        if (ok) {
            record.archived = true;
        }
        Store.reply(() -> self.onArchiveProject(ok, ok ? "" : WebApiError.PERMISSION_DENIED));
    }

    /** The user stops being a member; the project stays for the others. */
    public static void nativeLeaveProjectByProjectId(final ProjectManager self, long nativeHandler,
                                                     String projectId) {
        Store store = Store.get();
        final boolean ok;
        synchronized (store) {
            String uid = Store.uidOf(nativeHandler);
            ok = visible(nativeHandler, projectId) != null;
            if (ok) {
                item(projectId).uids.remove(uid);
                store.revoke(uid, Store.TARGET_PROJECT, projectId);
            }
        }
        Store.reply(() ->
                self.onLeaveProjectByProjectId(ok, ok ? "" : WebApiError.PERMISSION_DENIED));
    }

    public static void nativeRemoveProject(final ProjectManager self, long nativeHandler,
                                           String projectId) {
        Store store = Store.get();
        final boolean ok;
        synchronized (store) {
            ok = editable(nativeHandler, projectId) != null;
            if (ok) {
                store.removeItem(item(projectId));
            }
        }
        Store.reply(() -> self.onRemoveProject(ok, ok ? "" : WebApiError.PERMISSION_DENIED));
    }

    /**
     * A new project with the source's lists (and, when keepTask, copies of its open tasks; when
     * keepFile, its files and folders; when keepPost, its topics; when keepPages, its pages), in
     * the team given; refused for an empty name or a source the user cannot see.
     */
    public static void nativeCopyProject(final ProjectManager self, long nativeHandler,
                                         String projectId, String projectName, String teamId,
                                         boolean keepTask, boolean keepFile, boolean keepPost,
                                         boolean keepPages, int visibility) {
        Store store = Store.get();
        Project copied = null;
        synchronized (store) {
            Record source = visible(nativeHandler, projectId);
            String uid = Store.uidOf(nativeHandler);
            if (source != null && projectName != null && !projectName.trim().isEmpty()) {
                Record record = addProject(teamId == null || teamId.isEmpty() ? "-1" : teamId,
                        projectName.trim(), source.description, uid, new String[0]);
                record.visibility = visibility;
                record.foreground = source.foreground;
                record.background = source.background;
                ListManagerStandIn.copyLists(projectId, record.projectId, keepTask);
                if (keepFile) {
                    com.solrevia.core.file.FileManagerStandIn.copyFiles(projectId,
                            item(record.projectId), uid);
                }
                if (keepPost) {
                    com.solrevia.core.topic.TopicManagerStandIn.copyTopics(projectId,
                            record.projectId, uid);
                }
                if (keepPages) {
                    com.solrevia.core.document.DocumentManagerStandIn.copyDocuments(projectId,
                            record.projectId, uid);
                }
                copied = project(record, uid);
            }
        }
        final Project project = copied;
        Store.reply(() -> self.onCopyProject(project != null,
                project != null ? "" : WebApiError.PERMISSION_DENIED, project));
    }

    /** Item kind of the trash: a {@link Trashed} entry per deleted object. */
    static final String KIND_RECYCLED = "recycled";

    /** A deleted object: what the trash lists, and the stored item it was taken from. */
    static final class Trashed {
        final RecycledItem recycled;
        final Store.Item original;

        Trashed(RecycledItem recycled, Store.Item original) {
            this.recycled = recycled;
            this.original = original;
        }
    }

    /**
     * Moves a stored object of a project into its trash: it leaves the store's live items and is
     * listed in the trash, under the name of the user who deleted it, until it is restored or
     * destroyed.
     */
    public static RecycledItem recycle(int type, String id, String projectId, String name,
                                       Store.Item original, String deletedBy) {
        Store store = Store.get();
        synchronized (store) {
            store.removeItem(original);
            RecycledItem recycled = new RecycledItem(type, id, projectId, Store.bytes(name),
                    store.user(deletedBy).displayName, System.currentTimeMillis());
            store.addItem(KIND_RECYCLED, new Trashed(recycled, original));
            return recycled;
        }
    }

    /** Moves a stored task into its project's trash. */
    public static RecycledItem recycleTask(String taskId, String deletedBy) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item item = store.recordItem(Store.KIND_TASK, taskId);
            if (item == null) {
                return null;
            }
            Store.TaskRecord task = (Store.TaskRecord) item.value;
            task.deleted = true;
            return recycle(RecycledItem.TASK, taskId, task.projectId, task.name, item, deletedBy);
        }
    }

    /**
     * The object of a kind in the trash of a project the user sees, by its id (idOf reads it),
     * as it was deleted; null when there is none. It stays fetchable so until it is destroyed.
     */
    @SuppressWarnings("unchecked")
    public static <T> T trashedValue(String kind, String uid, String id,
                                     java.util.function.Function<T, String> idOf) {
        Store store = Store.get();
        synchronized (store) {
            for (Store.Item item : store.itemsOfKind(KIND_RECYCLED)) {
                Trashed trashed = (Trashed) item.value;
                if (trashed.original.kind.equals(kind)
                        && idOf.apply((T) trashed.original.value).equals(id)
                        && store.seesProject(uid, trashed.recycled.getProjectId())) {
                    return (T) trashed.original.value;
                }
            }
            return null;
        }
    }

    private static Store.Item trashed(String projectId, int type, String id) {
        for (Store.Item item : Store.get().itemsOfKind(KIND_RECYCLED)) {
            RecycledItem recycled = ((Trashed) item.value).recycled;
            if (recycled.getProjectId().equals(projectId) && recycled.getRecycledItemType() == type
                    && recycled.getRecycledItemId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The user's project if the user may work on its applications, else null. */
    private static Record accessible(long nativeHandler, String projectId) {
        Record record = visible(nativeHandler, projectId);
        if (record == null) {
            return null;
        }
        Store.Grant grant = Store.get().grantOf(Store.uidOf(nativeHandler), Store.TARGET_PROJECT,
                projectId);
        return grant != null && (grant.permission
                & Permission.Project.ACCESS_APPLICATIONS.getValue()) != 0 ? record : null;
    }

    public static void nativeGetRecycleApplicationByProjectId(final ProjectManager self,
                                                              long nativeHandler, String projectId) {
        Store store = Store.get();
        final List<RecycledItem> items = new ArrayList<>();
        final boolean ok;
        synchronized (store) {
            ok = visible(nativeHandler, projectId) != null;
            if (ok) {
                for (Store.Item item : store.itemsOfKind(KIND_RECYCLED)) {
                    RecycledItem recycled = ((Trashed) item.value).recycled;
                    if (recycled.getProjectId().equals(projectId)) {
                        items.add(recycled);
                    }
                }
            }
        }
        Store.reply(() ->
                self.onGetRecycleApplicationByProjectId(ok, ok ? "" : WebApiError.PERMISSION_DENIED,
                        items.toArray(new RecycledItem[0])));
    }

    /** Puts the object back; a task goes to the end of the list given, which must be the project's. */
    public static void nativePutToRestoreApplication(final ProjectManager self, long nativeHandler,
                                                     int appType, String appId, String entryId,
                                                     String projectId) {
        Store store = Store.get();
        boolean restored = false;
        synchronized (store) {
            Store.Item entry = accessible(nativeHandler, projectId) == null ? null
                    : trashed(projectId, appType, appId);
            if (entry != null) {
                Store.Item original = ((Trashed) entry.value).original;
                if (appType == RecycledItem.TASK) {
                    boolean listOfProject = false;
                    for (com.solrevia.core.task.List list : ListManagerStandIn.listsOfProject(projectId)) {
                        listOfProject |= list.getListId().equals(entryId);
                    }
                    if (listOfProject) {
                        Store.TaskRecord task = (Store.TaskRecord) original.value;
                        TaskManagerStandIn.inList(task, entryId);
                        task.deleted = false;
                        store.addItem(original.kind, task, original.uids.toArray(new String[0]));
                        restored = true;
                    }
                } else {
                    Object value = appType != RecycledItem.EVENT ? original.value
                            : com.solrevia.core.calendar.EventManagerStandIn.marked(
                            (com.solrevia.core.calendar.Event) original.value, false,
                            Store.uidOf(nativeHandler));
                    store.addItem(original.kind, value, original.uids.toArray(new String[0]));
                    restored = true;
                }
                if (restored) {
                    store.removeItem(entry);
                }
            }
        }
        final boolean ok = restored;
        Store.reply(() ->
                self.onPutToRestoreApplication(ok, ok ? "" : WebApiError.PERMISSION_DENIED));
    }

    /** Destroys a trashed object for good. */
    public static void nativeDeleteToDestoryApplication(final ProjectManager self,
                                                        long nativeHandler, int appType,
                                                        String appId, String projectId) {
        Store store = Store.get();
        final boolean ok;
        synchronized (store) {
            Store.Item entry = accessible(nativeHandler, projectId) == null ? null
                    : trashed(projectId, appType, appId);
            ok = entry != null;
            if (ok) {
                store.removeItem(entry);
            }
        }
        Store.reply(() ->
                self.onDeleteToDestoryApplication(ok, ok ? "" : WebApiError.PERMISSION_DENIED));
    }

    /** A member who may invite others gets the project's join code. */
    public static void nativeGetProjectLinkJoinCodeByProjectId(final ProjectManager self,
                                                               long nativeHandler, String projectId) {
        final String error = com.solrevia.core.user.UserManagerStandIn.mayInvite(nativeHandler,
                projectId);
        final String code = error == null ? Store.get().joinCode(projectId) : "";
        Store.reply(() -> self.onGetProjectLinkJoinCodeByProjectId(error == null,
                error == null ? "" : error, code));
    }

    /** The team's projects that the user sees; a failure when the user is not in the team. */
    public static void nativeGetProjectsByTeamId(final ProjectManager self, long nativeHandler,
                                                 String teamId) {
        String uid = Store.uidOf(nativeHandler);
        final boolean ok = uid != null && teamId != null
                && Store.get().grantOf(uid, Store.TARGET_TEAM, teamId) != null;
        final Project[] projects = ok ? nativeFetchProjectsFromCacheByTeamId(self, nativeHandler,
                teamId) : new Project[0];
        Store.reply(() ->
                self.onGetProjectsByTeamId(ok, ok ? "" : WebApiError.PERMISSION_DENIED, projects));
    }

    /** Sums the counts of the team's projects that the user sees; the user must be in the team. */
    public static void nativeGetTeamOverviewById(final ProjectManager self, long nativeHandler,
                                                 String teamId) {
        String uid = Store.uidOf(nativeHandler);
        final boolean ok = uid != null && teamId != null
                && Store.get().grantOf(uid, Store.TARGET_TEAM, teamId) != null;
        final int[] nums = new int[4];
        if (ok) {
            for (Project project : nativeFetchProjectsFromCacheByTeamId(self, nativeHandler,
                    teamId)) {
                nums[0] += project.getOverviewNumAllTasks();
                nums[1] += project.getOverviewNumCompletedTasks();
                nums[2] += project.getOverviewNumOverdueTasks();
                nums[3] += project.getOverviewNumArchivedTasks();
            }
        }
        Store.reply(() ->
                self.onGetTeamOverviewById(ok, ok ? "" : WebApiError.PERMISSION_DENIED, nums[0],
                        nums[1], nums[2], nums[3]));
    }
}
