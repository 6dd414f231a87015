/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of Director, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.director;

import android.util.Log;

import com.solrevia.core.api.WebApiError;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManagerStandIn;
import com.solrevia.standin.Store;
import com.tencent.mm.sdk.openapi.WeChatStandIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Director's natives. Requests update the store first and then post their on* reply with
 * Store.reply, so a reply always arrives after the request method has returned.
 */
public final class DirectorStandIn {
    private DirectorStandIn() {
    }

    public static long nativeCreateDirector(Director self) {
        return Store.get().newDirector().handle;
    }

    public static void nativeReleaseDirector(Director self, long director) {
        Store.get().releaseDirector(director);
    }

    public static void nativeSetAsSharedInstance(Class<?> cls, long director) {
        Store.get().setSharedDirector(director);
    }

    /**
     * Without a configuration the session is the one last signed in under the root directory;
     * the user must be that session's user.
     */
    public static boolean nativeInit(Director self, long director, String root, String me) {
        Store store = Store.get();
        synchronized (store) {
            Store.DirectorState state = store.director(director);
            Store.Session session = store.rememberedSession(root);
            if (state == null || session == null || !session.uid.equals(uidOf(me))) {
                return false;
            }
            state.rootDirectory = root;
            state.session = session;
            return true;
        }
    }

    /**
     * Accepts only a user whose uid, with the configuration's access token and secret, is a
     * session the store issued.
     */
    public static boolean nativeInitWithConfig(Director self, long director, String root, String me,
                                               long configuration) {
        Store store = Store.get();
        synchronized (store) {
            Store.DirectorState state = store.director(director);
            Store.Configuration config = store.configuration(configuration);
            if (state == null || config == null) {
                return false;
            }
            Store.Session session = store.session(config.accessToken);
            if (session == null || !session.uid.equals(uidOf(me))
                    || !session.accessSecret.equals(config.accessSecret)) {
                return false;
            }
            state.rootDirectory = root;
            state.configuration = config;
            state.session = session;
            store.rememberSession(root, session);
            return true;
        }
    }

    public static void nativeInitAsStranger(Director self, long director, String rootDictionay,
                                            long configuration) {
        Store store = Store.get();
        synchronized (store) {
            Store.DirectorState state = store.director(director);
            if (state != null) {
                state.rootDirectory = rootDictionay;
                state.configuration = store.configuration(configuration);
                state.session = null;
            }
        }
    }

    public static long nativeGetTeamManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "team");
    }

    public static long nativeGetProjectManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "project");
    }

    public static long nativeGetNotificationCenterHandler(Director self, long director) {
        return Store.get().managerHandle(director, "notification");
    }

    public static long nativeGetListManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "list");
    }

    public static long nativeGetCheckItemManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "checkItem");
    }

    public static long nativeGetTaskManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "task");
    }

    public static long nativeGetUserManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "user");
    }

    public static long nativeGetFileManagerHanlder(Director self, long director) {
        return Store.get().managerHandle(director, "file");
    }

    public static long nativeGetEventManagerHanlder(Director self, long director) {
        return Store.get().managerHandle(director, "event");
    }

    public static long nativeGetDocumentManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "document");
    }

    public static long nativeGetTopicManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "topic");
    }

    public static long nativeGetCommentManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "comment");
    }

    public static long nativeGetLabelManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "label");
    }

    public static long nativeGetSearchEngineHandler(Director self, long director) {
        return Store.get().managerHandle(director, "search");
    }

    public static long nativeGetActivityManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "activity");
    }

    public static long nativeGetADManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "ad");
    }

    public static long nativeGetWechatManagerHandler(Director self, long director) {
        return Store.get().managerHandle(director, "wechat");
    }

    /**
     * Signs in by user name, email or mobile number. Success opens a new session for this
     * director and replies with the user, its access token and secret.
     */
    public static void nativeSignIn(final Director self, long director, String username,
                                    String password) {
        Store store = Store.get();
        final int code;
        final Store.Session session;
        final User me;
        synchronized (store) {
            Store.DirectorState state = store.director(director);
            Store.UserRecord user = store.userByLogin(username);
            if (state == null) {
                code = Store.OTHER_ERROR;
                session = null;
            } else if (user == null) {
                code = Director.USER_NOT_FOUND;
                session = null;
            } else if (!user.password.equals(password)) {
                code = Director.INCORRECT_USERNAME_OR_PASSWORD;
                session = null;
            } else {
                code = Director.NO_ERROR;
                session = store.openSession(user.uid);
                state.session = session;
                store.rememberSession(state.rootDirectory, session);
            }
            me = session == null ? null : UserManagerStandIn.user(user);
        }
        Store.reply(() -> {
            if (session != null) {
                self.onSignIn(true, me, Director.NO_ERROR, session.accessToken,
                        session.accessSecret);
            } else {
                self.onSignIn(false, null, code, "", "");
            }
        });
    }

    public static void nativeRequestSmsAccessCode(final Director self, long director, int type,
                                                  String mobilePhoneNumber) {
        final int code = requestSmsAccessCode(type, null, mobilePhoneNumber);
        Store.reply(() ->
                self.onRequestSmsAccessCode(code == Director.NO_ERROR, message(code), code));
    }

    public static void nativeRequestSmsAccessCode2(final Director self, long director, int type,
                                                   String prefix, String mobilePhoneNumber) {
        final int code = requestSmsAccessCode(type, Store.text(prefix), mobilePhoneNumber);
        Store.reply(() ->
                self.onRequestSmsAccessCode2(code == Director.NO_ERROR, message(code), code));
    }

    public static void nativeVerifyAccessCode(final Director self, long director,
                                              String mobilePhoneNumber, String accessCode) {
        final int code = Store.get().checkSmsCode(mobilePhoneNumber, accessCode);
        Store.reply(() -> self.onVerifyAccessCode(code == Director.NO_ERROR, message(code), code));
    }

    public static void nativeSignUpViaPhoneNumber2(final Director self, long director,
                                                   String prefix, String mobilePhoneNumber,
                                                   String accessCode, String username,
                                                   String password) {
        final int code = Store.get().signUpViaPhoneNumber(prefix, mobilePhoneNumber, accessCode,
                username, password);
        Store.reply(() ->
                self.onSignUpViaPhoneNumber2(code == Director.NO_ERROR, message(code), code));
    }

    /** Ends this director's session; with none open there is nothing to end. */
    public static void nativeLogout(final Director self, long director) {
        Store store = Store.get();
        synchronized (store) {
            Store.DirectorState state = store.director(director);
            if (state != null && state.session != null) {
                store.closeSession(state.session.accessToken);
                state.savedPermissions.clear();
            }
        }
        Store.reply(() -> self.onLogout(true, "", Director.NO_ERROR));
    }

    public static boolean nativeHasProjectPermission(Director self, long director, int type,
                                                     String targetId) {
        Store store = Store.get();
        synchronized (store) {
            return (store.permissionBits(store.director(director), Store.TARGET_PROJECT, targetId)
                    & type) != 0;
        }
    }

    public static boolean nativeHasTeamPermission(Director self, long director, int type,
                                                  String id) {
        Store store = Store.get();
        synchronized (store) {
            return (store.permissionBits(store.director(director), Store.TARGET_TEAM, id)
                    & type) != 0;
        }
    }

    /** Keeps the permission in this director's cache, where hasPermission reads it first. */
    public static void nativeSavePermission(Director self, long director, long permissionHandler) {
        Store store = Store.get();
        synchronized (store) {
            Store.DirectorState state = store.director(director);
            Store.PermissionRecord permission = store.permission(permissionHandler);
            if (state != null && state.session != null && permission != null
                    && permission.targetId != null) {
                state.savedPermissions.put(Store.grantKey(permission.type, permission.targetId),
                        permission.permission);
            }
        }
    }

    /** Replies with the latest published release; NOT_FOUND when none has been published. */
    public static void nativeCheckAndroidReleaseVersion(final Director self, long director) {
        final Store.Release release = Store.get().latestRelease(false);
        Store.reply(() -> {
            if (release == null) {
                self.onCheckAndroidReleaseVersion(false, WebApiError.NOT_FOUND,
                        Store.OTHER_ERROR, 0, "", "", "");
            } else {
                self.onCheckAndroidReleaseVersion(true, "", Director.NO_ERROR,
                        release.version, release.versionName, release.desc, release.downUrl);
            }
        });
    }

    /** Replies with the latest published beta; NOT_FOUND when none has been published. */
    public static void nativeCheckAndroidBetaVersion(final Director self, long director) {
        final Store.Release release = Store.get().latestRelease(true);
        Store.reply(() -> {
            if (release == null) {
                self.onCheckAndroidBetaVersion(false, WebApiError.NOT_FOUND,
                        Store.OTHER_ERROR, 0, "", "", "");
            } else {
                self.onCheckAndroidBetaVersion(true, "", Director.NO_ERROR,
                        release.version, release.versionName, release.desc, release.downUrl);
            }
        });
    }

    /** Makes and keeps the code, and "sends" it: the SMS goes to the app log. */
    private static int requestSmsAccessCode(int type, String prefix, String mobilePhoneNumber) {
        Store store = Store.get();
        Store.SmsCode sms;
        int refusal;
        synchronized (store) {
            refusal = store.smsRefusal(type, prefix, mobilePhoneNumber);
            sms = refusal == Director.NO_ERROR
                    ? store.requestSmsCode(type, prefix, mobilePhoneNumber) : null;
        }
        if (sms == null) {
            return refusal;
        }
        String to = sms.prefix.isEmpty() ? sms.phoneNumber : "+" + sms.prefix + " " + sms.phoneNumber;
        Log.i("sms", "access code " + sms.code + " for " + to);
        return Director.NO_ERROR;
    }

    /** The error text that goes with a result code (WebApiError names). */
    private static String message(int code) {
        switch (code) {
            case Director.NO_ERROR:
                return "";
            case Director.USER_NOT_FOUND:
                return WebApiError.USER_NOT_EXISTS;
            case Store.OTHER_ERROR:
                return WebApiError.UNKNOWN;
            default:
                return WebApiError.INVALID_INPUT;
        }
    }

    private static String uidOf(String userJson) {
        if (userJson == null) {
            return null;
        }
        try {
            return new JSONObject(userJson).optString("uid", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Redeems the code at WeChat (its stand-in) and replies with the account's profile: open id,
     * head image, nickname, union id. A code WeChat did not grant, or one used already, fails.
     */
    public static void nativeWechatAuthorizeAvaliableAccessToken(final Director self, long director,
                                                                 String code) {
        final WeChatStandIn.Account account = WeChatStandIn.redeemCode(code);
        Store.reply(() -> {
            if (account == null) {
                self.onWechatAuthorizeAvaliableAccessToken(false, WebApiError.INVALID_INPUT,
                        "", "", "", "");
            } else {
                self.onWechatAuthorizeAvaliableAccessToken(true, "", account.openId,
                        account.headImgUrl, account.nickName, account.unionId);
            }
        });
    }

    /**
     * Signs in the user the WeChat account is bound to; the first sign-in with an unbound
     * account creates a user (named after the nickname) and binds the account to it.
     */
    public static void nativeSignInWithWeChat(final Director self, long director, String unionId,
                                              String header, String nickName, String openId) {
        Store store = Store.get();
        final Store.Session session;
        final User me;
        synchronized (store) {
            Store.DirectorState state = store.director(director);
            Store.WeChatBinding binding = store.weChatByUnionId(unionId);
            Store.UserRecord user = binding == null ? null : store.user(binding.uid);
            if (state != null && user == null && unionId != null && !unionId.isEmpty()) {
                String name = nickName == null || nickName.trim().isEmpty() ? "wechat"
                        : nickName.trim();
                for (int i = 1; user == null; i++) {
                    user = store.addUser(i == 1 ? name : name + i, store.newId(), "", "");
                }
                user.displayName = name;
                user.avatarUrl = Store.text(header);
                store.bindWeChat(user.uid, unionId, openId, nickName);
            }
            if (state == null || user == null) {
                session = null;
                me = null;
            } else {
                session = store.openSession(user.uid);
                state.session = session;
                store.rememberSession(state.rootDirectory, session);
                me = UserManagerStandIn.user(user);
            }
        }
        Store.reply(() -> {
            if (session != null) {
                self.onSignInWithWeChat(true, me, Director.NO_ERROR, session.accessToken,
                        session.accessSecret);
            } else {
                self.onSignInWithWeChat(false, null, Store.OTHER_ERROR, "", "");
            }
        });
    }

    /** Kind of the store's items that keep applications for Pro: {team, contact, phone, notes}. */
    public static final String KIND_PRO_APPLICATION = "proapplication";

    /**
     * Keeps a signed-in user's application for Pro for the sales people; it upgrades nothing.
     * Team name, contact and phone are required.
     */
    public static void nativeApplyUpgradeToElnoniaPro(final Director self, long director,
                                                      String teamName, String contactName,
                                                      String contactPhone, String notes) {
        Store store = Store.get();
        Store.DirectorState state = store.director(director);
        final Store.Session session = state == null ? null : state.session;
        final boolean complete = teamName != null && !teamName.trim().isEmpty()
                && contactName != null && !contactName.trim().isEmpty()
                && contactPhone != null && !contactPhone.trim().isEmpty();
        if (session != null && complete) {
            store.addItem(KIND_PRO_APPLICATION, new String[]{teamName, contactName, contactPhone,
                    Store.text(notes)}, session.uid);
        }
        Store.reply(() -> {
            if (session == null) {
                self.onApplyUpgradeToElnoniaPro(false, WebApiError.PERMISSION_DENIED, 403);
            } else if (!complete) {
                self.onApplyUpgradeToElnoniaPro(false, WebApiError.INVALID_INPUT, 400);
            } else {
                self.onApplyUpgradeToElnoniaPro(true, "", 0);
            }
        });
    }
}
