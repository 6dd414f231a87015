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

    /** The members of a project: every user with a role on it. */
    public static Object[] nativeFetchProjectMembersFromCache(Class<?> cls, String cid) {
        Store store = Store.get();
        java.util.List<Member> members = new java.util.ArrayList<>();
        synchronized (store) {
            for (Store.UserRecord user : store.users()) {
                Object member = nativeFetchProjectMemberFromCacheByUid(cls, cid, user.uid);
                if (member != null) {
                    members.add((Member) member);
                }
            }
        }
        return members.toArray(new Member[0]);
    }
}
