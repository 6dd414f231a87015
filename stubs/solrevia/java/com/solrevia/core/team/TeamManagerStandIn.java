/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of TeamManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.team;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

/**
 * TeamManager's natives. The cache holds the stored teams the signed-in user belongs to.
 */
public final class TeamManagerStandIn {
    private TeamManagerStandIn() {
    }

    /** Empty when the manager's director is not signed in. */
    public static Team[] nativeFetchTeamsFromCache(TeamManager self, long handle) {
        Store store = Store.get();
        synchronized (store) {
            return Store.values(store.items(Store.KIND_TEAM, Store.uidOf(handle)), Team.class);
        }
    }

    public static void nativeGetTeams(final TeamManager self, long handle) {
        final Store.Session session = Store.get().sessionOfManager(handle);
        final Team[] teams = nativeFetchTeamsFromCache(self, handle);
        Store.reply(() -> {
            if (session == null) {
                self.onGetTeams(false, WebApiError.PERMISSION_DENIED, new Team[0]);
            } else {
                self.onGetTeams(true, "", teams);
            }
        });
    }

    /**
     * The teams of a user that the signed-in user shares with them (a user's own teams when it is
     * the signed-in user); fails when not signed in.
     */
    public static void nativeGetTeamsByUid(final TeamManager self, long handle, String uid) {
        final Store.Session session = Store.get().sessionOfManager(handle);
        final java.util.List<Team> teams = new java.util.ArrayList<>();
        for (Team team : nativeFetchTeamsFromCache(self, handle)) {
            if (uid != null && Store.get().grantOf(uid, Store.TARGET_TEAM, team.getTeamId()) != null) {
                teams.add(team);
            }
        }
        Store.reply(() -> {
            if (session == null) {
                self.onGetTeamsByUid(false, WebApiError.PERMISSION_DENIED, new Team[0]);
            } else {
                self.onGetTeamsByUid(true, "", teams.toArray(new Team[0]));
            }
        });
    }

    /**
     * Stores a team with its owner as admin, who may see members and add projects; it has the
     * default logo until one is uploaded.
     */
    public static Team addTeam(String name, String ownerUid) {
        Store store = Store.get();
        synchronized (store) {
            Team team = new Team(store.newId(), Store.bytes(name), new byte[0],
                    Store.bytes(Team.DEFAULT_LOGO_URL), System.currentTimeMillis(), "", ownerUid,
                    new byte[0]);
            store.addItem(Store.KIND_TEAM, team, ownerUid);
            store.grant(ownerUid, Store.TARGET_TEAM, team.getTeamId(),
                    com.solrevia.core.user.User.ROLE_ADMIN,
                    permissionOf(com.solrevia.core.user.User.ROLE_ADMIN));
            return team;
        }
    }

    /** Null when the user is not in the team. */
    public static Team nativeFetchTeamFromCacheByTeamId(TeamManager self, long handle,
                                                        String teamId) {
        for (Team team : nativeFetchTeamsFromCache(self, handle)) {
            if (team.getTeamId().equals(teamId)) {
                return team;
            }
        }
        return null;
    }

    /** Permission bits of each role on a team (User.ROLE_*). */
    public static int permissionOf(int role) {
        int all = 31;
        int edit = com.solrevia.core.base.Permission.Team.EDIT_TEAM_SETTING.getValue();
        switch (role) {
            case com.solrevia.core.user.User.ROLE_ADMIN:
                return all;
            case com.solrevia.core.user.User.ROLE_MEMBER:
                return all & ~edit;
            case com.solrevia.core.user.User.ROLE_GUEST:
            case com.solrevia.core.user.User.ROLE_VISITOR:
                return com.solrevia.core.base.Permission.Team.VIEW_PUBLIC_PROJECT.getValue();
            default:
                return 0;
        }
    }

    /** Gives a user a role in a team: the user sees the team from then on. */
    public static void addMember(String teamId, String uid, int role) {
        Store store = Store.get();
        synchronized (store) {
            Store.Item item = item(teamId);
            if (item != null) {
                item.uids.add(uid);
                store.grant(uid, Store.TARGET_TEAM, teamId, role, permissionOf(role));
            }
        }
    }

    /** A team member who may see the members gets the team's join code. */
    public static void nativeGetTeamLinkJoinCodeByTeamId(final TeamManager self, long handle,
                                                         String teamId) {
        Store.Session session = Store.get().sessionOfManager(handle);
        Store.Grant grant = session == null || teamId == null ? null
                : Store.get().grantOf(session.uid, Store.TARGET_TEAM, teamId);
        final boolean ok = grant != null && (grant.permission
                & com.solrevia.core.base.Permission.Team.ACCESS_MEMBER.getValue()) != 0;
        final String code = ok ? Store.get().joinCode(teamId) : "";
        Store.reply(() ->
                self.onGetTeamLinkJoinCodeByTeamId(ok, ok ? "" : WebApiError.PERMISSION_DENIED,
                        code));
    }

    /** The stored item of a team, or null. */
    public static Store.Item item(String teamId) {
        for (Store.Item item : Store.get().itemsOfKind(Store.KIND_TEAM)) {
            if (((Team) item.value).getTeamId().equals(teamId)) {
                return item;
            }
        }
        return null;
    }

    /** Replaces a stored team by a changed copy, seen by the same users. */
    static Team replace(Store.Item item, Team team) {
        Store.get().replaceItem(item, team);
        return team;
    }

    /** A named team with its creator as admin. */
    public static void nativeCreateTeam(final TeamManager self, long handle, String teamName,
                                        String phone, String description, boolean needSupport,
                                        int industry) {
        Store store = Store.get();
        Team team = null;
        synchronized (store) {
            Store.Session session = store.sessionOfManager(handle);
            if (session != null && teamName != null && !teamName.trim().isEmpty()) {
                team = addTeam(teamName.trim(), session.uid);
                team = replace(item(team.getTeamId()), new Team(team.getTeamId(),
                        Store.bytes(team.getName()), Store.bytes(description),
                        Store.bytes(team.getLogoUri()), team.getCreatedAt(), Store.text(phone),
                        session.uid, new byte[0]));
            }
        }
        final Team created = team;
        Store.reply(() -> self.onCreateTeam(created != null,
                created != null ? "" : WebApiError.INVALID_INPUT, created));
    }

    /** Name, owner's phone and description of a team; only those who may edit its settings. */
    public static void nativeEditTeamInfo(final TeamManager self, long handle, String teamId,
                                          String teamName, String ownerPhoneNumber,
                                          String description) {
        Store store = Store.get();
        String error = null;
        Team team = null;
        synchronized (store) {
            Store.Item item = teamId == null ? null : item(teamId);
            if (item == null || !com.solrevia.core.user.UserManagerStandIn.mayEdit(handle,
                    com.solrevia.core.user.Membership.TYPE_TEAM, teamId)) {
                error = WebApiError.PERMISSION_DENIED;
            } else if (teamName == null || teamName.trim().isEmpty()) {
                error = WebApiError.INVALID_INPUT;
            } else {
                Team old = (Team) item.value;
                team = replace(item, new Team(teamId, Store.bytes(teamName.trim()),
                        Store.bytes(description), Store.bytes(old.getLogoUri()), old.getCreatedAt(),
                        Store.text(ownerPhoneNumber), old.getOwnerUid(),
                        Store.bytes(old.getLinkJoinCode())));
            }
        }
        final String failure = error;
        final Team edited = team;
        Store.reply(() ->
                self.onEditTeamInfo(failure == null, failure == null ? "" : failure, edited));
    }

    /**
     * A new logo of a team, from those who may edit its settings: the image is kept under a new
     * name, served in each size folder that Team.getLogoUrlByLength names (the stand-in does not
     * scale it), and the team's logo becomes that name.
     */
    public static void nativeUploadTeamLogo(final TeamManager self, long handle, String teamId,
                                            byte[] imgDatas, String imgType) {
        Store store = Store.get();
        String error = null;
        synchronized (store) {
            Store.Item item = teamId == null ? null : item(teamId);
            if (item == null || !com.solrevia.core.user.UserManagerStandIn.mayEdit(handle,
                    com.solrevia.core.user.Membership.TYPE_TEAM, teamId)) {
                error = WebApiError.PERMISSION_DENIED;
            } else if (imgDatas.length == 0) {
                error = WebApiError.INVALID_INPUT;
            } else {
                String logo = store.newId() + "." + (imgType == null || imgType.isEmpty()
                        ? "png" : imgType);
                String path = java.net.URI.create(
                        com.solrevia.core.base.ElnoniaObject.URL_TEAM_LOGO).getPath();
                for (String size : new String[]{"40", "80"}) {
                    store.addDownload(path + "/" + size + "/" + logo, imgDatas);
                }
                Team old = (Team) item.value;
                store.replaceItem(item, new Team(teamId, Store.bytes(old.getName()),
                        Store.bytes(old.getDescription()), Store.bytes(logo), old.getCreatedAt(),
                        old.getOwnerPhoneNumber(), old.getOwnerUid(),
                        Store.bytes(old.getLinkJoinCode())));
            }
        }
        final String failure = error;
        Store.reply(() -> self.onUploadTeamLogo(failure == null, failure == null ? "" : failure));
    }
}
