/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of MemberUtils, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.user;

import com.solrevia.standin.Store;

/**
 * MemberUtils' static natives. A project member is a stored user with a grant on the project.
 */
public final class MemberUtilsStandIn {
    private MemberUtilsStandIn() {
    }

    /** Null when the user has no role on the project. */
    public static Object nativeFetchProjectMemberFromCacheByUid(Class<?> cls, String cid,
                                                                String uid) {
        Store store = Store.get();
        synchronized (store) {
            Store.UserRecord user = store.user(uid);
            Store.Grant grant = cid == null ? null : store.grantOf(uid, Store.TARGET_PROJECT, cid);
            if (user == null || grant == null) {
                return null;
            }
            int status = store.isOnline(uid) ? User.STATUS_ONLINE : User.STATUS_OFFLINE;
            return new Member(user.uid, Store.bytes(user.username), Store.bytes(user.displayName),
                    Store.bytes(user.avatarUrl), Store.bytes(user.description),
                    Store.bytes(user.email), Store.text(user.pinyin), Store.text(user.phoneNumber),
                    status, Store.bytes(cid), grant.role, User.STATE_OK, Membership.TYPE_PROJECT,
                    grant.permission, grant.grantedAt);
        }
    }

    /** The members of a project (users with a grant on it), ordered by user name. */
    public static Object[] nativeFetchProjectMembersFromCache(Class<?> cls, String cid) {
        Store store = Store.get();
        synchronized (store) {
            java.util.List<Member> members = new java.util.ArrayList<>();
            if (cid != null) {
                java.util.List<String> uids = store.grantedUids(Store.TARGET_PROJECT, cid);
                java.util.Collections.sort(uids, new java.util.Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return store.user(a).username.compareTo(store.user(b).username);
                    }
                });
                for (String uid : uids) {
                    Object member = nativeFetchProjectMemberFromCacheByUid(cls, cid, uid);
                    if (member != null) {
                        members.add((Member) member);
                    }
                }
            }
            return members.toArray(new Member[0]);
        }
    }

    /** Null when the user has no role in the team. */
    public static Object nativeFetchTeamMemberFromCacheByUid(Class<?> cls, String tid, String uid) {
        Store store = Store.get();
        synchronized (store) {
            Store.UserRecord user = store.user(uid);
            Store.Grant grant = tid == null ? null : store.grantOf(uid, Store.TARGET_TEAM, tid);
            if (user == null || grant == null) {
                return null;
            }
            int status = store.isOnline(uid) ? User.STATUS_ONLINE : User.STATUS_OFFLINE;
            return new Member(user.uid, Store.bytes(user.username), Store.bytes(user.displayName),
                    Store.bytes(user.avatarUrl), Store.bytes(user.description),
                    Store.bytes(user.email), Store.text(user.pinyin), Store.text(user.phoneNumber),
                    status, Store.bytes(tid), grant.role, User.STATE_OK, Membership.TYPE_TEAM,
                    grant.permission, grant.grantedAt);
        }
    }

    /** The members of a team (users with a grant on it), ordered by user name. */
    public static Object[] nativeFetchTeamMembersFromCache(Class<?> cls, String tid) {
        Store store = Store.get();
        synchronized (store) {
            java.util.List<Member> members = new java.util.ArrayList<>();
            if (tid != null) {
                java.util.List<String> uids = store.grantedUids(Store.TARGET_TEAM, tid);
                java.util.Collections.sort(uids, new java.util.Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return store.user(a).username.compareTo(store.user(b).username);
                    }
                });
                for (String uid : uids) {
                    Object member = nativeFetchTeamMemberFromCacheByUid(cls, tid, uid);
                    if (member != null) {
                        members.add((Member) member);
                    }
                }
            }
            return members.toArray(new Member[0]);
        }
    }
}
