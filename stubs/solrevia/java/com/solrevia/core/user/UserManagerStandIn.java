/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of UserManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.user;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

/**
 * UserManager's natives. The cache of a signed-in user holds that user and everyone who shares a
 * team or project with them.
 */
public final class UserManagerStandIn {
    private UserManagerStandIn() {
    }

    /** Null when the user is not in the cache, or the manager's director is not signed in. */
    public static User nativeFetchUserFromCacheByUid(UserManager self, long handler, String uid) {
        Store store = Store.get();
        synchronized (store) {
            Store.Session session = store.sessionOfManager(handler);
            if (session == null || uid == null) {
                return null;
            }
            for (Store.UserRecord user : store.knownUsers(session.uid)) {
                if (user.uid.equals(uid)) {
                    return user(user);
                }
            }
            return null;
        }
    }

    /** Builds the core object for a stored user; online while the user has a session. */
    public static User user(Store.UserRecord user) {
        int status = Store.get().isOnline(user.uid) ? User.STATUS_ONLINE : User.STATUS_OFFLINE;
        return new User(user.uid, Store.bytes(user.username), Store.bytes(user.displayName),
                Store.bytes(user.avatarUrl), Store.bytes(user.description), Store.bytes(user.email),
                Store.text(user.pinyin), Store.text(user.phoneNumber), status);
    }

    /** Keeps the signed-in user's choice; PERMISSION_DENIED when the director is not signed in. */
    public static void nativeSetShowNotificationPreviewText(final UserManager self, long handler,
                                                            boolean show) {
        final Store.Session session = Store.get().sessionOfManager(handler);
        if (session != null) {
            Store.get().setShowPreviewText(session.uid, show);
        }
        Store.reply(() -> self.onSetShowNotificationPreviewText(session != null,
                session != null ? "" : WebApiError.PERMISSION_DENIED));
    }

    /** The users who share a team with the signed-in user (the user too), by user name. */
    public static void nativeGetTeamsUsers(final UserManager self, long handler) {
        Store store = Store.get();
        final Store.Session session = store.sessionOfManager(handler);
        final java.util.List<User> users = new java.util.ArrayList<>();
        synchronized (store) {
            if (session != null) {
                java.util.Set<String> uids = new java.util.TreeSet<>();
                for (Store.Item team : store.items(Store.KIND_TEAM, session.uid)) {
                    uids.addAll(store.grantedUids(Store.TARGET_TEAM,
                            ((com.solrevia.core.team.Team) team.value).getTeamId()));
                }
                for (Store.UserRecord user : store.users()) {
                    if (uids.contains(user.uid)) {
                        users.add(user(user));
                    }
                }
            }
        }
        Store.reply(() -> self.onGetTeamsUsers(session != null,
                session != null ? "" : WebApiError.PERMISSION_DENIED,
                users.toArray(new User[0])));
    }

    /**
     * Gives a user a role on a project. The caller must be a member who may invite others; the
     * added user must exist.
     */
    public static void nativeAddUserToProjectByUid(final UserManager self, long handler,
                                                   String projectId, String userId, int role) {
        final String error = addToProject(handler, projectId, userId, role);
        final Object member = error != null ? null
                : MemberUtilsStandIn.nativeFetchProjectMemberFromCacheByUid(MemberUtils.class,
                projectId, userId);
        Store.reply(() ->
                self.onAddUserToProjectByUid(error == null, error == null ? "" : error, member));
    }

    /**
     * Invites an address to a project: the invitation is kept, and a user who has that address
     * joins at once.
     */
    public static void nativeInviteUserToProjectByEmail(final UserManager self, long handler,
                                                        String projectId, String email, int role) {
        Store store = Store.get();
        String error;
        Object member = null;
        synchronized (store) {
            error = mayInvite(handler, projectId);
            if (error == null && (email == null || !email.contains("@"))) {
                error = WebApiError.INVALID_INPUT;
            }
            if (error == null) {
                store.addItem(KIND_INVITATION, new String[]{projectId, email, String.valueOf(role)});
                for (Store.UserRecord user : store.users()) {
                    if (email.equalsIgnoreCase(user.email)) {
                        addToProject(handler, projectId, user.uid, role);
                        member = MemberUtilsStandIn.nativeFetchProjectMemberFromCacheByUid(
                                MemberUtils.class, projectId, user.uid);
                    }
                }
            }
        }
        final String failure = error;
        final Object invited = member;
        Store.reply(() ->
                self.onInviteUserToProjectByEmail(failure == null, failure == null ? "" : failure,
                        invited));
    }

    /** Kind of the store's items that keep invitations by e-mail: {targetId, email, role}. */
    public static final String KIND_INVITATION = "invitation";

    /** Null when the manager's user may invite others to the project, else the error. */
    public static String mayInvite(long handler, String projectId) {
        Store store = Store.get();
        Store.Session session = store.sessionOfManager(handler);
        if (session == null) {
            return WebApiError.PERMISSION_DENIED;
        }
        Store.Grant grant = projectId == null ? null
                : store.grantOf(session.uid, Store.TARGET_PROJECT, projectId);
        if (grant == null || com.solrevia.core.project.ProjectManagerStandIn.item(projectId) == null) {
            return WebApiError.PERMISSION_DENIED;
        }
        int invite = com.solrevia.core.base.Permission.Project.INVITE_OTHERS_TO_WATCH.getValue();
        return (grant.permission & invite) != 0 ? null : WebApiError.PERMISSION_DENIED;
    }

    /** Null when the user now has the role on the project, else the error. */
    static String addToProject(long handler, String projectId, String userId, int role) {
        Store store = Store.get();
        synchronized (store) {
            String error = mayInvite(handler, projectId);
            if (error != null) {
                return error;
            }
            if (userId == null || store.user(userId) == null) {
                return WebApiError.USER_NOT_EXISTS;
            }
            com.solrevia.core.project.ProjectManagerStandIn.addMember(projectId, userId, role);
            return null;
        }
    }

    /** Gives each user a role on the project; the first refusal stops the batch. */
    public static void nativeAddMembersToProjectByUids(final UserManager self, long handler,
                                                       String pid, String[] uids, int[] roles) {
        String error = uids.length == roles.length ? null : WebApiError.INVALID_INPUT;
        final java.util.List<Member> members = new java.util.ArrayList<>();
        for (int i = 0; error == null && i < uids.length; i++) {
            error = addToProject(handler, pid, uids[i], roles[i]);
            if (error == null) {
                members.add((Member) MemberUtilsStandIn.nativeFetchProjectMemberFromCacheByUid(
                        MemberUtils.class, pid, uids[i]));
            }
        }
        final String failure = error;
        Store.reply(() -> self.onAddMembersToProjectByUids(failure == null,
                failure == null ? "" : failure, members.toArray(new Member[0])));
    }

    /**
     * Adds users to a team with the roles given. The caller must be a team member who may see
     * the members, the users must exist.
     */
    public static void nativeInviteUsersToTeamByUids(final UserManager self, long handler,
                                                     String teamId, String message,
                                                     String[] uids, int[] roles) {
        Store store = Store.get();
        String error;
        final java.util.List<Member> members = new java.util.ArrayList<>();
        synchronized (store) {
            error = inviteRefusal(store, handler, teamId, uids.length, roles);
            for (int i = 0; error == null && i < uids.length; i++) {
                if (store.user(uids[i]) == null) {
                    error = WebApiError.USER_NOT_EXISTS;
                } else {
                    com.solrevia.core.team.TeamManagerStandIn.addMember(teamId, uids[i], roles[i]);
                    members.add((Member) MemberUtilsStandIn.nativeFetchTeamMemberFromCacheByUid(
                            MemberUtils.class, teamId, uids[i]));
                }
            }
        }
        final String failure = error;
        Store.reply(() ->
                self.onInviteUsersToTeamByUids(failure == null, failure == null ? "" : failure,
                        members.toArray(new Member[0])));
    }

    /**
     * Invites addresses to a team with the roles given: each invitation is kept, and a user who
     * has that address joins at once. The caller must be a team member who may see the members.
     */
    public static void nativeInviteUsersToTeamByEmails(final UserManager self, long handler,
                                                       String teamId, String message,
                                                       String[] emails, int[] roles) {
        Store store = Store.get();
        String error;
        final java.util.List<Member> members = new java.util.ArrayList<>();
        synchronized (store) {
            error = inviteRefusal(store, handler, teamId, emails.length, roles);
            for (int i = 0; error == null && i < emails.length; i++) {
                if (!emails[i].contains("@")) {
                    error = WebApiError.INVALID_INPUT;
                }
            }
            for (int i = 0; error == null && i < emails.length; i++) {
                store.addItem(KIND_INVITATION, new String[]{teamId, emails[i], String.valueOf(roles[i])});
                for (Store.UserRecord user : store.users()) {
                    if (emails[i].equalsIgnoreCase(user.email)) {
                        com.solrevia.core.team.TeamManagerStandIn.addMember(teamId, user.uid, roles[i]);
                        members.add((Member) MemberUtilsStandIn.nativeFetchTeamMemberFromCacheByUid(
                                MemberUtils.class, teamId, user.uid));
                    }
                }
            }
        }
        final String failure = error;
        Store.reply(() ->
                self.onInviteUsersToTeamByEmails(failure == null, failure == null ? "" : failure,
                        members.toArray(new Member[0])));
    }

    /** Why the manager's user may not invite n people with these roles to the team, or null. */
    private static String inviteRefusal(Store store, long handler, String teamId, int n, int[] roles) {
        Store.Session session = store.sessionOfManager(handler);
        Store.Grant grant = session == null || teamId == null ? null
                : store.grantOf(session.uid, Store.TARGET_TEAM, teamId);
        if (grant == null || (grant.permission
                & com.solrevia.core.base.Permission.Team.ACCESS_MEMBER.getValue()) == 0) {
            return WebApiError.PERMISSION_DENIED;
        }
        return n != roles.length ? WebApiError.INVALID_INPUT : null;
    }

    /**
     * True when the manager's user may edit the settings of the team (Membership.TYPE_TEAM) or
     * project (Membership.TYPE_PROJECT).
     */
    public static boolean mayEdit(long handler, int membershipType, String targetId) {
        Store store = Store.get();
        Store.Session session = store.sessionOfManager(handler);
        int target = membershipType == Membership.TYPE_TEAM ? Store.TARGET_TEAM : Store.TARGET_PROJECT;
        Store.Grant grant = session == null || targetId == null ? null
                : store.grantOf(session.uid, target, targetId);
        int edit = target == Store.TARGET_TEAM
                ? com.solrevia.core.base.Permission.Team.EDIT_TEAM_SETTING.getValue()
                : com.solrevia.core.base.Permission.Project.EDIT_PROJECT_SETTING.getValue();
        return grant != null && (grant.permission & edit) != 0;
    }

    /** Null when the users lost their role on the team or project, else the error. */
    static String removeMembers(long handler, int membershipType, String targetId, String[] uids) {
        Store store = Store.get();
        synchronized (store) {
            if (!mayEdit(handler, membershipType, targetId)) {
                return WebApiError.PERMISSION_DENIED;
            }
            int target = membershipType == Membership.TYPE_TEAM ? Store.TARGET_TEAM
                    : Store.TARGET_PROJECT;
            for (String uid : uids) {
                if (store.grantOf(uid, target, targetId) == null) {
                    return WebApiError.NOT_FOUND;
                }
            }
            String kind = target == Store.TARGET_TEAM ? Store.KIND_TEAM : Store.KIND_PROJECT;
            for (String uid : uids) {
                store.revoke(uid, target, targetId);
                for (Store.Item item : store.itemsOfKind(kind)) {
                    Object value = item.value;
                    String id = value instanceof com.solrevia.core.team.Team
                            ? ((com.solrevia.core.team.Team) value).getTeamId()
                            : item == com.solrevia.core.project.ProjectManagerStandIn.item(targetId)
                            ? targetId : null;
                    if (targetId.equals(id)) {
                        item.uids.remove(uid);
                    }
                }
            }
            return null;
        }
    }

    public static void nativeRemoveMembersFromProject(final UserManager self, long handler,
                                                      String projectId, String[] userIds) {
        final String error = removeMembers(handler, Membership.TYPE_PROJECT, projectId, userIds);
        Store.reply(() ->
                self.onRemoveMembersFromProject(error == null, error == null ? "" : error));
    }

    public static void nativeRemoveMembersFromTeam(final UserManager self, long handler,
                                                   String teamId, String[] userIds) {
        final String error = removeMembers(handler, Membership.TYPE_TEAM, teamId, userIds);
        Store.reply(() -> self.onRemoveMembersFromTeam(error == null, error == null ? "" : error));
    }

    /**
     * Sets a member's role on a team or project (the identifier); the permission bits follow
     * the role. Only those who may edit its settings may do it.
     */
    public static void nativeSetMemberShip(final UserManager self, long handler, String uid,
                                           int membershipType, String identifier, int role,
                                           int state, int permission) {
        Store store = Store.get();
        String error = null;
        synchronized (store) {
            int target = membershipType == Membership.TYPE_TEAM ? Store.TARGET_TEAM
                    : Store.TARGET_PROJECT;
            if (!mayEdit(handler, membershipType, identifier)) {
                error = WebApiError.PERMISSION_DENIED;
            } else if (store.grantOf(uid, target, identifier) == null) {
                error = WebApiError.NOT_FOUND;
            } else {
                store.grant(uid, target, identifier, role, target == Store.TARGET_TEAM
                        ? com.solrevia.core.team.TeamManagerStandIn.permissionOf(role)
                        : com.solrevia.core.project.ProjectManagerStandIn.permissionOf(role));
            }
        }
        final String failure = error;
        Store.reply(() -> self.onSetMemberShip(failure == null, failure == null ? "" : failure));
    }

    /** The members of a team that the manager's user belongs to. */
    public static void nativeGetTeamMembersByTeamId(final UserManager self, long handler,
                                                    final String teamId) {
        Store.Session session = Store.get().sessionOfManager(handler);
        final boolean ok = session != null && teamId != null
                && Store.get().grantOf(session.uid, Store.TARGET_TEAM, teamId) != null;
        final Object[] members = ok
                ? MemberUtilsStandIn.nativeFetchTeamMembersFromCache(MemberUtils.class, teamId)
                : new Member[0];
        Store.reply(() ->
                self.onGetTeamMembersByTeamId(ok, ok ? "" : WebApiError.PERMISSION_DENIED, members));
    }

    /** The members of a project that the manager's user belongs to. */
    public static void nativeGetProjectMembersByProjectId(final UserManager self, long handler,
                                                          String projectId) {
        Store.Session session = Store.get().sessionOfManager(handler);
        final boolean ok = session != null && projectId != null
                && Store.get().grantOf(session.uid, Store.TARGET_PROJECT, projectId) != null;
        final Object[] members = ok
                ? MemberUtilsStandIn.nativeFetchProjectMembersFromCache(MemberUtils.class, projectId)
                : new Member[0];
        Store.reply(() -> self.onGetProjectMembersByProjectId(ok,
                ok ? "" : WebApiError.PERMISSION_DENIED, members));
    }

    /** The cached user, or null when the manager's cache does not hold them. */
    private static Store.UserRecord cached(long handler, String uid) {
        Store.Session session = Store.get().sessionOfManager(handler);
        if (session == null || uid == null) {
            return null;
        }
        for (Store.UserRecord user : Store.get().knownUsers(session.uid)) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    /** The cache and the server share the store's record: false when it is not cached. */
    public static boolean nativeUpdateUserDisplayName(UserManager self, long handler, String userId,
                                                      String displayname) {
        synchronized (Store.get()) {
            Store.UserRecord user = cached(handler, userId);
            if (user != null) {
                user.displayName = Store.text(displayname);
            }
            return user != null;
        }
    }

    public static boolean nativeUpdateUserDescription(UserManager self, long handler, String userId,
                                                      String description) {
        synchronized (Store.get()) {
            Store.UserRecord user = cached(handler, userId);
            if (user != null) {
                user.description = Store.text(description);
            }
            return user != null;
        }
    }

    public static boolean nativeUpdateUserAvatarUrl(UserManager self, long handler, String userId,
                                                    String avatar) {
        synchronized (Store.get()) {
            Store.UserRecord user = cached(handler, userId);
            if (user != null) {
                user.avatarUrl = Store.text(avatar);
            }
            return user != null;
        }
    }
}
