/*
 * Java front end for user, team and project membership requests that are carried out by native
 * methods. Each request method stores the caller's callback in a field kept for that one
 * operation, then passes the inherited mNativeHandler and its arguments to a private native
 * method. The matching public on-method reads that same field and calls onSuccess with the result
 * or onFailure with the message. Cache lookups and cache edits skip the callback fields and return
 * the native result straight away. Other code reaches the shared instance through Director rather
 * than by constructing its own.
 */
package com.solrevia.core.user;

import android.support.annotation.Nullable;

import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.director.Director;

public class UserManager extends CoreObject {
    /**
     * Returns whatever instance Director holds, so every caller of getInstance shares one set of
     * callback fields.
     */
    public static UserManager getInstance() {
        return Director.getInstance().getUserManager();
    }
    /**
     * One callback slot per operation, from here down to the invite fields. A second request of
     * the same kind overwrites the slot before the first completes, so the first caller's callback
     * is not reached by any later completion. Slots are never cleared after delivery, so another
     * completion call reaches the same callback again.
     */
    private @Nullable WebApiWithObjectsResponse mGetTeamsUsersResponse;
    private @Nullable WebApiWithObjectsResponse mGetTeamMembersByTeamIdResponse;
    private @Nullable WebApiWithObjectsResponse mGetProjectMembersByProjectIdResponse;
    private @Nullable WebApiResponse mRemoveMemberFromProjectResponse;
    private @Nullable WebApiResponse mRemoveMemberFromTeamResponse;
    private @Nullable WebApiResponse mRemoveMembersFromProjectResponse;
    private @Nullable WebApiResponse mRemoveMembersFromTeamResponse;
    private @Nullable WebApiWithObjectResponse mAddUserToProjectByUidResponse;
    private @Nullable WebApiWithObjectsResponse mAddMembersToProjectByUidsrResponse;

    /**
     * Slots for single-object invites and preference calls, plus the settings calls whose
     * completion only reports success or failure.
     */
    private @Nullable WebApiWithObjectResponse mInviteUserToProjectByEmailResponse;
    private @Nullable WebApiWithObjectResponse mGetMyPreferenceResponse;
    private @Nullable WebApiResponse mSetShowNotificationPreviewTextResponse;
    private @Nullable WebApiResponse mSetMembershipResponse;

    /**
     * Slots for the three bulk team invites, each answered with an array of objects.
     */
    private @Nullable WebApiWithObjectsResponse mInviteUsersToTeamByEmailsResponse;
    private @Nullable WebApiWithObjectsResponse mInviteUsersToTeamByPhoneNumbersResponse;
    private @Nullable WebApiWithObjectsResponse mInviteUsersToTeamByUidsResponse;

    public UserManager() {
    }

    @Override
    public void dispose() {
    }

    /**
     * Synchronous cache lookup with no callback. It may return null when the native side yields no
     * user for the uid.
     */
    public @Nullable User fetchUserFromCacheByUid(String uid) {
        return nativeFetchUserFromCacheByUid(mNativeHandler, uid);
    }

    private native @Nullable User nativeFetchUserFromCacheByUid(long handler, String uid);

    /**
     * Returns the native array directly; unlike the single lookup, this method does not mark its
     * result as nullable.
     */
    public User[] fetchUsersFromCache() {
        return nativeFetchUsersFromCache(mNativeHandler);
    }

    private native User[] nativeFetchUsersFromCache(long handler);

    //GetTeamsUsers
    public void getTeamsUsers(@Nullable WebApiWithObjectsResponse response) {
        // The slot is assigned before the native call, so a completion that arrives during or
        // after that call finds this response.
        mGetTeamsUsersResponse = response;
        nativeGetTeamsUsers(mNativeHandler);
    }

    private native void nativeGetTeamsUsers(long handler);

    /**
     * Completion handler for getTeamsUsers. On success it forwards users unchanged. On failure it
     * passes only message, so users is ignored; for example (false, "msg", users) results in
     * onFailure("msg"). If no response was stored, nothing happens.
     */
    public void onGetTeamsUsers(boolean success, String message, Object[] users) {
        if (mGetTeamsUsersResponse != null) {
            if (success) {
                mGetTeamsUsersResponse.onSuccess(users);
            } else {
                mGetTeamsUsersResponse.onFailure(message);
            }
        }
    }

    //GetTeamMembersByTeamId
    public void getTeamMembersByTeamId(String teamId, @Nullable WebApiWithObjectsResponse response) {
        // Only the response is kept in Java; teamId goes straight to native and is not remembered
        // here.
        mGetTeamMembersByTeamIdResponse = response;
        nativeGetTeamMembersByTeamId(mNativeHandler, teamId);
    }

    private native void nativeGetTeamMembersByTeamId(long handler, String teamId);

    /**
     * Same dispatch as onGetTeamsUsers, using the slot set by getTeamMembersByTeamId.
     */
    public void onGetTeamMembersByTeamId(boolean success, String message, Object[] members) {
        if (mGetTeamMembersByTeamIdResponse != null) {
            if (success) {
                mGetTeamMembersByTeamIdResponse.onSuccess(members);
            } else {
                mGetTeamMembersByTeamIdResponse.onFailure(message);
            }
        }
    }

    //GetProjectMembersByProjectId
    public void getProjectMembersByProjectId(String projectId, @Nullable WebApiWithObjectsResponse response) {
        // A later call with a different projectId replaces this callback, so a completion cannot
        // be matched back to a particular project from Java.
        mGetProjectMembersByProjectIdResponse = response;
        nativeGetProjectMembersByProjectId(mNativeHandler, projectId);
    }

    private native void nativeGetProjectMembersByProjectId(long handler, String projectId);

    /**
     * Forwards members on success or message on failure to the callback set by
     * getProjectMembersByProjectId.
     */
    public void onGetProjectMembersByProjectId(boolean success, String message, Object[] members) {
        if (mGetProjectMembersByProjectIdResponse != null) {
            if (success) {
                mGetProjectMembersByProjectIdResponse.onSuccess(members);
            } else {
                mGetProjectMembersByProjectIdResponse.onFailure(message);
            }
        }
    }

    //RemoveMemberFromProject
    public void removeMemberFromProject(String projectId, String userId, @Nullable WebApiResponse response) {
        // Removal requests use WebApiResponse, whose success call carries no payload.
        mRemoveMemberFromProjectResponse = response;
        nativeRemoveMemberFromProject(mNativeHandler, projectId, userId);
    }

    private native void nativeRemoveMemberFromProject(long handler, String projectId, String userId);

    /**
     * The success path calls onSuccess with no arguments; message is used only on failure.
     */
    public void onRemoveMemberFromProject(boolean success, String message) {
        if (mRemoveMemberFromProjectResponse != null) {
            if (success) {
                mRemoveMemberFromProjectResponse.onSuccess();
            } else {
                mRemoveMemberFromProjectResponse.onFailure(message);
            }
        }
    }

    //RemoveMemberFromTeam
    public void removeMemberFromTeam(String teamId, String userId, @Nullable WebApiResponse response) {
        // Single-member team removal; it has its own slot, separate from the bulk removal below.
        mRemoveMemberFromTeamResponse = response;
        nativeRemoveMemberFromTeam(mNativeHandler, teamId, userId);
    }

    private native void nativeRemoveMemberFromTeam(long handler, String teamId, String userId);

    /**
     * Dispatches to the slot set by removeMemberFromTeam. It does not read the bulk-removal slot.
     */
    public void onRemoveMemberFromTeam(boolean success, String message) {
        if (mRemoveMemberFromTeamResponse != null) {
            if (success) {
                mRemoveMemberFromTeamResponse.onSuccess();
            } else {
                mRemoveMemberFromTeamResponse.onFailure(message);
            }
        }
    }

    //RemoveMembersFromProject
    public void removeMembersFromProject(String projectId, String[] userIds, @Nullable WebApiResponse response) {
        // The userIds array is passed to native as given, with no check in Java for null or empty.
        mRemoveMembersFromProjectResponse = response;
        nativeRemoveMembersFromProject(mNativeHandler, projectId, userIds);
    }

    private native void nativeRemoveMembersFromProject(long handler, String projectId, String[] userIds);

    /**
     * Completion for the bulk project removal. Like the single removal, it returns no payload.
     */
    public void onRemoveMembersFromProject(boolean success, String message) {
        if (mRemoveMembersFromProjectResponse != null) {
            if (success) {
                mRemoveMembersFromProjectResponse.onSuccess();
            } else {
                mRemoveMembersFromProjectResponse.onFailure(message);
            }
        }
    }

    //RemoveMembersFromTeam
    public void removeMembersFromTeam(String teamId, String[] userIds, @Nullable WebApiResponse response) {
        // Bulk team removal; shares no state with removeMemberFromTeam.
        mRemoveMembersFromTeamResponse = response;
        nativeRemoveMembersFromTeam(mNativeHandler, teamId, userIds);
    }

    private native void nativeRemoveMembersFromTeam(long handler, String teamId, String[] userIds);

    /**
     * Dispatches to the slot set by removeMembersFromTeam.
     */
    public void onRemoveMembersFromTeam(boolean success, String message) {
        if (mRemoveMembersFromTeamResponse != null) {
            if (success) {
                mRemoveMembersFromTeamResponse.onSuccess();
            } else {
                mRemoveMembersFromTeamResponse.onFailure(message);
            }
        }
    }

    //AddUserToProjectByUid
    public void addUserToProjectByUid(String projectId, String userId, int role, @Nullable WebApiWithObjectResponse response) {
        // The role integer is handed to native unchanged; its meaning is not interpreted here.
        mAddUserToProjectByUidResponse = response;
        nativeAddUserToProjectByUid(mNativeHandler, projectId, userId, role);
    }

    private native void nativeAddUserToProjectByUid(long handler, String projectId, String userId, int role);

    /**
     * Delivers a single member object, not an array, because this slot holds a
     * WebApiWithObjectResponse.
     */
    public void onAddUserToProjectByUid(boolean success, String message, Object member) {
        if (mAddUserToProjectByUidResponse != null) {
            if (success) {
                mAddUserToProjectByUidResponse.onSuccess(member);
            } else {
                mAddUserToProjectByUidResponse.onFailure(message);
            }
        }
    }

    public void inviteUserToProjectByEmail(String projectId, String emailstr, int role, @Nullable WebApiWithObjectResponse response) {
        // Stores the callback, then sends the email string and role to native as given, with no
        // format check in Java.
        mInviteUserToProjectByEmailResponse = response;
        nativeInviteUserToProjectByEmail(mNativeHandler, projectId, emailstr, role);
    }

    private native void nativeInviteUserToProjectByEmail(long handler, String projectId, String emailstr, int role);

    /**
     * On success passes member through; on failure passes message.
     */
    public void onInviteUserToProjectByEmail(boolean success, String message, Object member) {
        if (mInviteUserToProjectByEmailResponse != null) {
            if (success) {
                mInviteUserToProjectByEmailResponse.onSuccess(member);
            } else {
                mInviteUserToProjectByEmailResponse.onFailure(message);
            }
        }
    }

    public void getMyPreference(@Nullable WebApiWithObjectResponse response) {
        // Takes no arguments beyond the handler; the preference object comes back through
        // onGetMyPreference.
        mGetMyPreferenceResponse = response;
        nativeGetMyPreference(mNativeHandler);
    }

    private native void nativeGetMyPreference(long handler);

    /**
     * Forwards the preference object on success, or message on failure, to the slot set by
     * getMyPreference.
     */
    public void onGetMyPreference(boolean success, String message, Object preference) {
        if (mGetMyPreferenceResponse != null) {
            if (success) {
                mGetMyPreferenceResponse.onSuccess(preference);
            } else {
                mGetMyPreferenceResponse.onFailure(message);
            }
        }
    }

    public void setShowNotificationPreviewText(boolean show, @Nullable WebApiResponse response) {
        // Fire-and-acknowledge setting; the result carries no payload.
        mSetShowNotificationPreviewTextResponse = response;
        nativeSetShowNotificationPreviewText(mNativeHandler, show);
    }

    private native void nativeSetShowNotificationPreviewText(long handler, boolean show);

    /**
     * Calls the no-argument onSuccess or onFailure(message) on the slot set by
     * setShowNotificationPreviewText.
     */
    public void onSetShowNotificationPreviewText(boolean success, String message) {
        if (mSetShowNotificationPreviewTextResponse != null) {
            if (success) {
                mSetShowNotificationPreviewTextResponse.onSuccess();
            } else {
                mSetShowNotificationPreviewTextResponse.onFailure(message);
            }
        }
    }

    /**
     * The response parameter is not annotated nullable, but the completion handler still checks
     * the slot for null. The native method and the completion handler both spell the name as
     * MemberShip, so a lookup by exact name must use that spelling.
     */
    public void setMembership(String uid, int membership_type, String identifier, int role, int state, int permission, WebApiResponse response) {
        mSetMembershipResponse = response;
        nativeSetMemberShip(mNativeHandler, uid, membership_type, identifier, role, state, permission);
    }

    private native void nativeSetMemberShip(long handler, String uid, int membership_type, String identifier, int role, int state, int permission);

    /**
     * Completion for setMembership; it reads mSetMembershipResponse despite the different casing
     * of its own name.
     */
    public void onSetMemberShip(boolean success, String message) {
        if (mSetMembershipResponse != null) {
            if (success) {
                mSetMembershipResponse.onSuccess();
            } else {
                mSetMembershipResponse.onFailure(message);
            }
        }
    }

    /**
     * emailstrs and userRoles are passed as separate parallel arrays with no length check in Java;
     * for example, three emails with two roles reach native unchanged.
     */
    public void inviteUsersToTeamByEmails(String teamId, String invite_message, String[] emailstrs, int[] userRoles, WebApiWithObjectsResponse response) {
        mInviteUsersToTeamByEmailsResponse = response;
        nativeInviteUsersToTeamByEmails(mNativeHandler, teamId, invite_message, emailstrs, userRoles);
    }

    private native void nativeInviteUsersToTeamByEmails(long handler, String teamId, String invite_message, String[] emailstrs, int[] userRoles);

    /**
     * On success forwards the objects array as received; on failure passes only message.
     */
    public void onInviteUsersToTeamByEmails(boolean success, String message, Object[] objects) {
        if (mInviteUsersToTeamByEmailsResponse != null) {
            if (success) {
                mInviteUsersToTeamByEmailsResponse.onSuccess(objects);
            } else {
                mInviteUsersToTeamByEmailsResponse.onFailure(message);
            }
        }
    }

    /**
     * Same shape as the email invite: parallel phone-number and role arrays plus a shared invite
     * message.
     */
    public void inviteUsersToTeamByPhoneNumbers(String teamId, String invite_message, String[] phonenumstrs, int[] userRoles, WebApiWithObjectsResponse response) {
        mInviteUsersToTeamByPhoneNumbersResponse = response;
        nativeInviteUsersToTeamByPhoneNumbers(mNativeHandler, teamId, invite_message, phonenumstrs, userRoles);
    }

    private native void nativeInviteUsersToTeamByPhoneNumbers(long handler, String teamId, String invite_message, String[] phonenumstrs, int[] userRoles);

    /**
     * Dispatches to the phone-number invite slot, separate from the email and uid slots.
     */
    public void onInviteUsersToTeamByPhoneNumbers(boolean success, String message, Object[] objects) {
        if (mInviteUsersToTeamByPhoneNumbersResponse != null) {
            if (success) {
                mInviteUsersToTeamByPhoneNumbersResponse.onSuccess(objects);
            } else {
                mInviteUsersToTeamByPhoneNumbersResponse.onFailure(message);
            }
        }
    }

    /**
     * Uid-based team invite; it keeps its own slot, so it can run alongside the email and phone
     * invites without their callbacks overwriting each other.
     */
    public void inviteUsersToTeamByUids(String teamId, String invite_message, String[] uidstrs, int[] userRoles, WebApiWithObjectsResponse response) {
        mInviteUsersToTeamByUidsResponse = response;
        nativeInviteUsersToTeamByUids(mNativeHandler, teamId, invite_message, uidstrs, userRoles);
    }

    private native void nativeInviteUsersToTeamByUids(long handler, String teamId, String invite_message, String[] uidstrs, int[] userRoles);

    /**
     * Delivers the objects array or message to the slot set by inviteUsersToTeamByUids.
     */
    public void onInviteUsersToTeamByUids(boolean success, String message, Object[] objects) {
        if (mInviteUsersToTeamByUidsResponse != null) {
            if (success) {
                mInviteUsersToTeamByUidsResponse.onSuccess(objects);
            } else {
                mInviteUsersToTeamByUidsResponse.onFailure(message);
            }
        }
    }

    /**
     * Synchronous cache edit that returns the native boolean directly; no callback or server round
     * trip is visible from Java.
     */
    public boolean updateUserDisplayNameInCache(String userId, String displayname) {
        return nativeUpdateUserDisplayName(mNativeHandler, userId, displayname);
    }

    private native boolean nativeUpdateUserDisplayName(long handler, String userId, String displayname);

    /**
     * Same pattern as the display-name update, applied to the description.
     */
    public boolean updateUserDescriptionInCache(String userId, String description) {
        return nativeUpdateUserDescription(mNativeHandler, userId, description);
    }

    private native boolean nativeUpdateUserDescription(long handler, String userId, String description);

    /**
     * Same pattern again, applied to the avatar URL.
     */
    public boolean updateUserAvatarUrlInCache(String userId, String avatar) {
        return nativeUpdateUserAvatarUrl(mNativeHandler, userId, avatar);
    }

    private native boolean nativeUpdateUserAvatarUrl(long handler, String userId, String avatar);

    public void addMembersToProjectByUids(String pid, String[] uids, int[] roles, WebApiWithObjectsResponse response) {
        // Uses the field named mAddMembersToProjectByUidsrResponse. The uids and roles arrays go
        // to native as parallel arrays, as in the team invites.
        mAddMembersToProjectByUidsrResponse = response;
        nativeAddMembersToProjectByUids(mNativeHandler, pid, uids, roles);
    }

    private native void nativeAddMembersToProjectByUids(long handler, String pid, String[] uids, int[] roles);

    /**
     * Forwards the objects array on success, or message on failure, to the slot set by
     * addMembersToProjectByUids.
     */
    public void onAddMembersToProjectByUids(boolean success, String message, Object[] objects) {
        if (mAddMembersToProjectByUidsrResponse != null) {
            if (success) {
                mAddMembersToProjectByUidsrResponse.onSuccess(objects);
            } else {
                mAddMembersToProjectByUidsrResponse.onFailure(message);
            }
        }
    }
}
