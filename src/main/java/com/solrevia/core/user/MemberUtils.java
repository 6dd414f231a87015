/*
 * Static access to a native member cache keyed by team id or project id. The public fetchers call
 * native methods and cast the returned Object or Object[] to Member or Member[]. The two
 * membership checks scan a fetched array for a matching uid. The array cast succeeds only if the
 * native side builds an array whose runtime component type is Member; a plain Object[] would throw
 * ClassCastException even if it held Member instances.
 */
package com.solrevia.core.user;

public class MemberUtils {

    /**
     * Scans the project's cached members in order and stops at the first uid match, so an empty
     * array gives false. The uid argument is passed to equals, so a null uid never matches.
     */
    public static boolean isUserInProject(String uid, String cid) {
        boolean found = false;
        Member[] members = fetchProjectMembersFromCache(cid);
        for (Member member : members) {
            if (member.getUid().equals(uid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Same scan as isUserInProject, run over the team member array fetched for tid.
     */
    public static boolean isUserInTeam(String uid, String tid) {
        boolean found = false;
        Member[] members = fetchTeamMembersFromCache(tid);
        for (Member member : members) {
            if (member.getUid().equals(uid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static Member[] fetchTeamMembersFromCache(String tid) {
        return (Member[]) nativeFetchTeamMembersFromCache(tid);
    }

    private static native Object nativeProjectMemberFromTeamMember(long member, String uid, int role, int state, int time);

    private static native Object nativeFetchTeamMemberFromCacheByUid(String tid, String uid);

    private static native void nativeDeleteProjectMemberFromCache(String cid, String uid);

    private static native Object[] nativeFetchTeamMembersFromCache(String tid);

    private static native Object[] nativeFetchProjectMembersFromCache(String cid);

    private static native void nativeSaveTeamMemberToCache(long member);

    private static native void nativeSaveMemberToCache(long memberObj);

    private static native void nativeSaveMembersToCache(long[] member);

    private static native Object nativeFetchProjectMemberFromCacheByUid(String cid, String uid);

    private static native void nativeDeleteAllProjectMembersFromCache(String cid);

    private static native void nativeDeleteAllTeamMembersFromCache(String tid);

    public static Member[] fetchProjectMembersFromCache(String cid) {
        return (Member[]) nativeFetchProjectMembersFromCache(cid);
    }

    public static Member fetchProjectMemberFromCacheByUid(String cid, String uid) {
        return (Member) nativeFetchProjectMemberFromCacheByUid(cid, uid);
    }

    /**
     * The first argument is passed through as the team id of the native lookup. A null native
     * result casts to null and is returned as is.
     */
    public static Member fetchTeamMemberFromCacheByUid(String cid, String uid) {
        return (Member) nativeFetchTeamMemberFromCacheByUid(cid, uid);
    }
}
