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
        return member(Store.TARGET_PROJECT, Membership.TYPE_PROJECT, cid, uid);
    }

    /** The members of a project (users with a grant on it), ordered by user name. */
    public static Object[] nativeFetchProjectMembersFromCache(Class<?> cls, String cid) {
        return members(Store.TARGET_PROJECT, Membership.TYPE_PROJECT, cid);
    }

    /** Null when the user has no role in the team. */
    public static Object nativeFetchTeamMemberFromCacheByUid(Class<?> cls, String tid, String uid) {
        return member(Store.TARGET_TEAM, Membership.TYPE_TEAM, tid, uid);
    }

    /** The members of a team (users with a grant on it), ordered by user name. */
    public static Object[] nativeFetchTeamMembersFromCache(Class<?> cls, String tid) {
        return members(Store.TARGET_TEAM, Membership.TYPE_TEAM, tid);
    }

    private static Member member(int targetType, int membershipType, String targetId, String uid) {
        Store store = Store.get();
        synchronized (store) {
            Store.UserRecord user = store.user(uid);
            Store.Grant grant = targetId == null ? null : store.grantOf(uid, targetType, targetId);
            if (user == null || grant == null) {
                return null;
            }
            int status = store.isOnline(uid) ? User.STATUS_ONLINE : User.STATUS_OFFLINE;
            return new Member(user.uid, Store.bytes(user.username), Store.bytes(user.displayName),
                    Store.bytes(user.avatarUrl), Store.bytes(user.description),
                    Store.bytes(user.email), Store.text(user.pinyin), Store.text(user.phoneNumber),
                    status, Store.bytes(targetId), grant.role, User.STATE_OK, membershipType,
                    grant.permission, grant.grantedAt);
        }
    }

    private static Member[] members(int targetType, int membershipType, String targetId) {
        final Store store = Store.get();
        synchronized (store) {
            java.util.List<Member> members = new java.util.ArrayList<>();
            if (targetId != null) {
                java.util.List<String> uids = store.grantedUids(targetType, targetId);
                java.util.Collections.sort(uids, new java.util.Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return store.user(a).username.compareTo(store.user(b).username);
                    }
                });
                for (String uid : uids) {
                    Member member = member(targetType, membershipType, targetId, uid);
                    if (member != null) {
                        members.add(member);
                    }
                }
            }
            return members.toArray(new Member[0]);
        }
    }
}
