/*
 * Director is the Java face of a native director object, held as a long handle created in the
 * constructor and passed as the first argument to every native call. One shared instance is
 * reached through getInstance or setInstance, and both register its handle with the native side.
 * After a successful init, or a successful password sign-in, initManagers builds one Java wrapper
 * per manager from handles fetched from the native director; until then the manager getters return
 * null. Permission queries and saves go straight to native code, either as enum values or as
 * arrays of Permission handles. Server requests work in pairs: a public method stores the caller's
 * response object in a field and starts the native request, and the matching on... method later
 * reads that field to report success or failure.
 */
package com.solrevia.core.director;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solrevia.core.ad.ADManager;
import com.solrevia.core.api.WebApiCheckVersionResponse;
import com.solrevia.core.api.WebApiConfiguration;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiSignInResponse;
import com.solrevia.core.api.WebApiWeChatUserProfileResponse;
import com.solrevia.core.api.WebApiWithCoreObjectResponse;
import com.solrevia.core.base.CoreObject;
import com.solrevia.core.base.Permission;
import com.solrevia.core.broadcast.Broadcast;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.comment.CommentManager;
import com.solrevia.core.document.DocumentManager;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.notifier.ActivityManager;
import com.solrevia.core.notifier.NotificationCenter;
import com.solrevia.core.project.LabelManager;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.search.SearchEngine;
import com.solrevia.core.task.CheckItemManager;
import com.solrevia.core.task.ListManager;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.topic.TopicManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;
import com.solrevia.core.wechat.WeChatManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Director extends CoreObject {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // constant static variables
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int NO_ERROR = 0;
    /**
     * Error code constants; nothing in this class reads them, so they are for callers to compare
     * against the errorCode values passed to response objects.
     */
    public static final int UNKOWN_ERROR = 1;
    public static final int USER_NOT_FOUND = 2001;
    public static final int INVALID_USER = 2002;
    public static final int INCORRECT_USERNAME_OR_PASSWORD = 2004;
    public static final int INVALID_PASSWORD = 2014;
    public static final int APNS_REGISTER_FAILED = 9001;
    public static final int APNS_UNREGISTER_FAILED = 9002;

    @IntDef({SIGN_UP, FORGOT_PASSWORD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SmsUseage {
    }
    public static final int SIGN_UP = 1;
    public static final int FORGOT_PASSWORD = 2;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // static variables
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static Director sSharedInstance;
    /**
     * Tracks whether sSharedInstance has been set, either lazily by getInstance or directly by
     * setInstance; once it is true, getInstance never creates another Director.
     */
    private static boolean sInitedSharedInstance = false;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // member variables
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private long mNativeHandler = 0;
    /**
     * Set only from the native result inside init; initAsStranger, signIn and logout leave it
     * unchanged.
     */
    private boolean mInited = false;

    // Web API Responses
    private WebApiSignInResponse mSignInResponse;
    /**
     * Each request kind has exactly one response slot and each new request overwrites it, so if
     * two requests of the same kind overlap, the later response object receives both results.
     */
    private WebApiSignInResponse mWeChatSignInResponse;
    private WebApiResponse mRequestSmsAccessCodeResponse;
    private WebApiResponse mRequestSmsAccessCodeResponse2;
    private WebApiResponse mVerifyAccessCodeResponse;
    private WebApiResponse mSignUpViaPhoneNumberResponse;
    private WebApiResponse mSignUpViaPhoneNumberResponse2;
    private WebApiResponse mLogoutResponse;
    private WebApiWithCoreObjectResponse mGetLatestBroadcastResponse;
    private WebApiResponse mApplyUpgradeToElnoniaProResponse;
    private WebApiCheckVersionResponse mCheckAndroidBetaVersionResponse;
    private WebApiCheckVersionResponse mCheckAndroidReleaseVersionResponse;
    private WebApiWeChatUserProfileResponse mWechatAuthorizeAvaliableAccessTokenResponse;

    // Managers
    private TeamManager mTeamManager;
    /**
     * These stay null until initManagers runs, and the getters below return them as they are,
     * including null.
     */
    private ProjectManager mProjectManager;
    private NotificationCenter mNotificationCenter;
    private ListManager mListManager;
    private CheckItemManager mCheckItemManager;
    private TaskManager mTaskManager;
    private UserManager mUserManager;
    private FileManager mFileManager;
    private EventManager mEventManager;
    private DocumentManager mDocumentManager;
    private TopicManager mTopicManager;
    private CommentManager mCommentManager;
    private LabelManager mLabelManager;
    private SearchEngine mSearchEngine;
    private ActivityManager mActivityManager;
    private ADManager mADManager;
    private WeChatManager mWeChatManager;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Director() {
       // This handle is the key for every later native call; init treats a value of 0 as "no
       // native director" and returns false without calling native code.
       mNativeHandler = nativeCreateDirector();
    }

    /**
     * Repeated calls are cheap: once an earlier call has succeeded, this returns true at once.
     * Otherwise the user is serialized with toJson and sent with the root directory, plus the
     * configuration's native handle when one is given. For example, if the first native init
     * fails, mInited stays false, so a second call tries the native init again.
     */
    public boolean init(String rootDirectory, @NonNull User me, @Nullable WebApiConfiguration configuration) {
        if (mNativeHandler == 0) {
            return false;
        }

        if (mInited) {
            return true;
        }

        boolean init = false;
        // A null configuration selects the plain native init; the two-argument overload below
        // always takes this branch.
        if (configuration == null) {
            init = nativeInit(mNativeHandler, rootDirectory, me.toJson());
        } else {
            init = nativeInitWithConfig(mNativeHandler, rootDirectory, me.toJson(), configuration.getNativeHandler());
        }

        // This records the native result, so a later call returns true at the check above only
        // after a successful init.
        mInited = init;

        // Managers are built only after native init reports success, because their handles come
        // from the initialized native director.
        if (init) {            
            initManagers();
            return true;
        }

        return false;
    }

    public boolean init(String rootDirectory, @NonNull User me) {
        return init(rootDirectory, me, null);
    }

    /**
     * Only forwards to native code: it neither sets mInited nor builds managers, so isInited and
     * the manager getters keep whatever values they had before.
     */
    public void initAsStranger(String rootDirectory, @NonNull WebApiConfiguration configuration) {
        nativeInitAsStranger(mNativeHandler, rootDirectory, configuration.getNativeHandler());
    }

    @NonNull
    public static Director getInstance() {
        // The flag, not a null check, decides whether to create: the first call creates a Director
        // and registers its handle natively, and after setInstance the Director given there is
        // returned instead.
        if (!sInitedSharedInstance) {
            sSharedInstance = new Director();
            nativeSetAsSharedInstance(sSharedInstance.mNativeHandler);
            sInitedSharedInstance = true;
        }

        return sSharedInstance;
    }

    public static void setInstance(@NonNull Director director) {
        // The Java field is updated and marked as set before the native side is told about the new
        // handle, so a later getInstance returns this object rather than creating one.
        sSharedInstance = director;
        sInitedSharedInstance = true;

        nativeSetAsSharedInstance(sSharedInstance.mNativeHandler);
    }

    @Override
    public void dispose() {      
        // Passes the handle to native release; no field in this class changes here, so isInited
        // and the manager getters report the same values as before the call.
        nativeReleaseDirector(mNativeHandler);
    }

    /**
     * Plain accessors: each returns null until initManagers has run, and a new wrapper object
     * after each later initManagers call.
     */
    public TeamManager getTeamManager() { return mTeamManager; }
    public ProjectManager getProjectManager() { return mProjectManager; }
    public NotificationCenter getNotificationCenter() { return mNotificationCenter; }
    public ListManager getListManager() { return mListManager; }
    public CheckItemManager getCheckItemManager() { return mCheckItemManager; }
    public TaskManager getTaskManager() { return mTaskManager; }
    public UserManager getUserManager() { return mUserManager; }
    public FileManager getFileManager() { return mFileManager; }
    public EventManager getEventManager() { return mEventManager; }
    public DocumentManager getDocumentManager() { return mDocumentManager; }
    public TopicManager getTopicManager() { return mTopicManager; }
    public CommentManager getCommentManager() { return mCommentManager; }
    public LabelManager getLabelManager() { return mLabelManager; }
    public SearchEngine getSearchEngine () { return mSearchEngine; }
    public ActivityManager getActivityManager() { return mActivityManager; }
    public ADManager getADManager() { return mADManager; }
    public WeChatManager getWeChatManager() { return mWeChatManager; }
    /**
     * Reflects only the outcome of init, not of sign-in.
     */
    public boolean isInited() { return mInited; }

    /**
     * Raw-int overload; the Permission.Type overload below passes getValue() to the same native
     * call, so both reach the same native logic.
     */
    @Deprecated
    public int getPermission(int targetType, String targetId) {
        return nativeGetPermission(mNativeHandler, targetType, targetId);
    }

    public int getPermission(Permission.Type targetType, String targetId) {
        return nativeGetPermission(mNativeHandler, targetType.getValue(), targetId);
    }

    /**
     * Target type and permission go to native code as raw ints, with no range check in Java.
     */
    @Deprecated
    public void setPermission(int targetType, String targetId, int permission) {
        nativeSetPermission(mNativeHandler, targetType, targetId, permission);
    }

    /**
     * Collects each Permission's native handle, in list order, into a long array, and only that
     * array crosses to native code; an empty list gives a zero-length array and the native call is
     * still made.
     */
    @Deprecated
    public void setPermissions(List<Permission> permissions) {
        int count = permissions.size();
        long[] handlers = new long[count];

        for (int i = 0; i < count; ++i) {
            handlers[i] = permissions.get(i).getNativeHandler();
        }

        nativeSetPermissions(mNativeHandler, handlers);
    }

    /**
     * The overload is picked by the enum's type: Permission.Project goes to the project check and
     * Permission.Team to the team check, each passing the enum's getValue().
     */
    public boolean hasPermission(Permission.Project type, String targetId) {
        return nativeHasProjectPermission(mNativeHandler, type.getValue(), targetId);
    }

    public boolean hasPermission(Permission.Team type, String id) {
        return nativeHasTeamPermission(mNativeHandler, type.getValue(), id);
    }

    /**
     * Only the Permission's native handle is passed to native code, not the Java object.
     */
    public void savePermission(Permission permission) {
        nativeSavePermission(mNativeHandler, permission.getNativeHandler());
    }

    public void savePermissions(List<Permission> permissions) {
        // Same handle collection as setPermissions, with the array sized from the list so the
        // index i matches the list position.
        long permissionhandlers[] = new long[permissions.size()];
        for (int i = 0; i < permissionhandlers.length; ++i) {
            permissionhandlers[i] = permissions.get(i).getNativeHandler();
        }

        nativeSavePermissions(mNativeHandler, permissionhandlers);
    }

    public void signIn(String username, String password, @Nullable WebApiSignInResponse signInResponse) {
        // The response is stored before the native sign-in starts so that onSignIn can find it; a
        // null response is allowed, and the result is then dropped.
        mSignInResponse = signInResponse;
        nativeSignIn(mNativeHandler, username, password);
    }

    /**
     * With no stored response nothing happens, not even manager setup. On success the managers are
     * rebuilt before onSuccess, so the callback can already use the getters. On failure the
     * message is an empty string and only errorCode carries the reason.
     */
    void onSignIn(boolean success, Object me, int errorCode, String accessToken, String accessSecret) {
        if (mSignInResponse != null) {
            if (success) {
                initManagers();
                mSignInResponse.onSuccess(me, accessToken, accessSecret);
            } else {
                mSignInResponse.onFailure("", errorCode);
            }
        }
    }

    public void signInWithWeChat(String unionId, String header, String nickName,
                                 String openId, @Nullable WebApiSignInResponse signInResponse) {
        // Uses its own response slot, separate from signIn, so a pending password sign-in response
        // is not overwritten.
        mWeChatSignInResponse = signInResponse;
        nativeSignInWithWeChat(mNativeHandler, unionId, header, nickName, openId);
    }

    /**
     * This callback does not call initManagers, and failure goes to the one-argument onFailure
     * with the code turned into text; for example, errorCode 2002 gives the message "error 2002".
     */
    void onSignInWithWeChat(boolean success, Object me, int errorCode, String accessToken, String accessSecret) {
        if (mWeChatSignInResponse != null) {
            if (success) {
                mWeChatSignInResponse.onSuccess(me, accessToken, accessSecret);
            } else {
                mWeChatSignInResponse.onFailure("error " + errorCode);
            }
        }
    }

    /**
     * The response is required, because onRequestSmsAccessCode calls it without checking for null.
     */
    public void requestSmsAccessCode(@SmsUseage int type,
                                     String mobilePhoneNumber, @NonNull WebApiResponse response) {
        mRequestSmsAccessCodeResponse = response;
        nativeRequestSmsAccessCode(mNativeHandler, type, mobilePhoneNumber);
    }

    /**
     * Precondition: requestSmsAccessCode must have stored a response first, or calling through the
     * null field throws NullPointerException.
     */
    void onRequestSmsAccessCode(boolean success, String error, int errorCode) {
        if (success) {
            mRequestSmsAccessCodeResponse.onSuccess();
        } else {
            mRequestSmsAccessCodeResponse.onFailure(error, errorCode);
        }
    }

    /**
     * This variant also sends prefix and has its own slot and callback, so it does not overwrite a
     * pending response of the three-argument form.
     */
    public void requestSmsAccessCode(@SmsUseage int type, String prefix,
                                     String mobilePhoneNumber, @NonNull WebApiResponse response) {
        mRequestSmsAccessCodeResponse2 = response;
        nativeRequestSmsAccessCode2(mNativeHandler, type, prefix, mobilePhoneNumber);
    }

    /**
     * Reads only the slot filled by the prefix variant, with the same non-null precondition as
     * onRequestSmsAccessCode.
     */
    void onRequestSmsAccessCode2(boolean success, String error, int errorCode) {
        if (success) {
            mRequestSmsAccessCodeResponse2.onSuccess();
        } else {
            mRequestSmsAccessCodeResponse2.onFailure(error, errorCode);
        }
    }

    /**
     * The response is required, because onVerifyAccessCode calls it without checking for null.
     */
    public void verifyAccessCode(String mobilePhoneNumber, String accessCode, @NonNull WebApiResponse response) {
        mVerifyAccessCodeResponse = response;
        nativeVerifyAccessCode(mNativeHandler, mobilePhoneNumber, accessCode);
    }

    void onVerifyAccessCode(boolean success, String error, int errorCode) {
        if (success) {
            mVerifyAccessCodeResponse.onSuccess();
        } else {
            mVerifyAccessCodeResponse.onFailure(error, errorCode);
        }
    }

    /**
     * Fills the second sign-up slot and uses the prefix-aware native call; the result arrives
     * through onSignUpViaPhoneNumber2.
     */
    public void signUpViaPhoneNumber(String prefix, String mobilePhoneNumber,
                                     String accessCode, String username, String password, @NonNull WebApiResponse response) {
        mSignUpViaPhoneNumberResponse2 = response;
        nativeSignUpViaPhoneNumber2(mNativeHandler, prefix, mobilePhoneNumber, accessCode, username, password);
    }

    /**
     * Requires that signUpViaPhoneNumber has stored a non-null response.
     */
    void onSignUpViaPhoneNumber2(boolean success, String error, int errorCode) {
        if (success) {
            mSignUpViaPhoneNumberResponse2.onSuccess();
        } else {
            mSignUpViaPhoneNumberResponse2.onFailure(error, errorCode);
        }
    }

    /**
     * Must be non-null, because onGetLatestBroadcast calls it unconditionally.
     */
    public void getLatestBroadcast(@NonNull WebApiWithCoreObjectResponse response) {
        mGetLatestBroadcastResponse = response;
        nativeGetLatestBroadcast(mNativeHandler);
    }

    void onGetLatestBroadcast(boolean success, String error, int errorCode, long broadcastHandler) {
        if (success) {
            // On success the native handle is wrapped in a new Broadcast, and that object is what
            // the response receives; on failure the handle is not used.
            Broadcast broadcast = new Broadcast(broadcastHandler);
            mGetLatestBroadcastResponse.onSuccess(broadcast);
        } else {
            mGetLatestBroadcastResponse.onFailure(error, errorCode);
        }
    }

    /**
     * A null response is accepted, because the callback checks for it before reporting.
     */
    public void applyUpgradeToElnoniaPro(String teamName, String contactName,
                                          String contactPhone, String notes, @Nullable WebApiResponse response) {
        mApplyUpgradeToElnoniaProResponse = response;
        nativeApplyUpgradeToElnoniaPro(
                mNativeHandler, teamName, contactName, contactPhone, notes);
    }

    void onApplyUpgradeToElnoniaPro(boolean success, String error, int errorCode) {
        if (mApplyUpgradeToElnoniaProResponse != null) {
            if (success) {
                mApplyUpgradeToElnoniaProResponse.onSuccess();
            } else {
                mApplyUpgradeToElnoniaProResponse.onFailure(error, errorCode);
            }
        }
    }

    /**
     * The response may be null; its callback then does nothing.
     */
    public void checkAndroidBetaVersion(@Nullable WebApiCheckVersionResponse response) {
        mCheckAndroidBetaVersionResponse = response;
        nativeCheckAndroidBetaVersion(mNativeHandler);
    }

    /**
     * On success, the version number, name, description and download address are passed on exactly
     * as received.
     */
    void onCheckAndroidBetaVersion(boolean success, String error, int errorCode,
                                   int version, String versionName, String desc, String downUrl) {
        if (mCheckAndroidBetaVersionResponse != null) {
            if (success) {
                mCheckAndroidBetaVersionResponse.onSuccess(version, versionName, desc, downUrl);
            } else {
                mCheckAndroidBetaVersionResponse.onFailure(error, errorCode);
            }
        }
    }

    /**
     * The response may be null; onCheckAndroidReleaseVersion checks for that before calling it.
     */
    public void checkAndroidReleaseVersion(@Nullable WebApiCheckVersionResponse response) {
        mCheckAndroidReleaseVersionResponse = response;
        nativeCheckAndroidReleaseVersion(mNativeHandler);
    }

    void onCheckAndroidReleaseVersion(boolean success, String error, int errorCode,
                                      int version, String versionName, String desc, String downUrl) {
        if (mCheckAndroidReleaseVersionResponse != null) {
            if (success) {
                mCheckAndroidReleaseVersionResponse.onSuccess(version, versionName, desc, downUrl);
            }
        }
    }

    /**
     * Sends the code to native code; the result comes back through
     * onWechatAuthorizeAvaliableAccessToken, which reads the response stored here.
     */
    public void wechatAuthorizeAvaliableAccessToken
            (String code, @Nullable WebApiWeChatUserProfileResponse response) {
        mWechatAuthorizeAvaliableAccessTokenResponse = response;
        nativeWechatAuthorizeAvaliableAccessToken(mNativeHandler, code);
    }

    /**
     * Failure carries only a message and no error code; a null stored response drops the result.
     */
    public void onWechatAuthorizeAvaliableAccessToken(boolean success, String error,
        String openId, String headerUrl, String nickName, String unionId) {
        if (mWechatAuthorizeAvaliableAccessTokenResponse != null) {
            if (success) {
                mWechatAuthorizeAvaliableAccessTokenResponse.onSuccess(openId, headerUrl, nickName, unionId);
            } else {
                mWechatAuthorizeAvaliableAccessTokenResponse.onFailure(error);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // private & protected methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void initManagers() {
        // Initialize main managers
        mTeamManager = new TeamManager();
        // Each call makes new wrappers and gives each one only its own handle from the native
        // director, so the steps do not depend on one another. References taken before a second
        // call, such as init followed by a successful sign-in, still point to the earlier wrapper
        // objects.
        mTeamManager.setNativeHandler(nativeGetTeamManagerHandler(mNativeHandler));

        mProjectManager = new ProjectManager();
        mProjectManager.setNativeHandler(nativeGetProjectManagerHandler(mNativeHandler));

        mNotificationCenter = new NotificationCenter();
        mNotificationCenter.setNativeHandler(nativeGetNotificationCenterHandler(mNativeHandler));

        mListManager = new ListManager();
        mListManager.setNativeHandler(nativeGetListManagerHandler(mNativeHandler));

        mCheckItemManager = new CheckItemManager();
        mCheckItemManager.setNativeHandler(nativeGetCheckItemManagerHandler(mNativeHandler));

        mTaskManager = new TaskManager();
        mTaskManager.setNativeHandler(nativeGetTaskManagerHandler(mNativeHandler));

        mUserManager = new UserManager();
        mUserManager.setNativeHandler(nativeGetUserManagerHandler(mNativeHandler));

        mFileManager = new FileManager();
        mFileManager.setNativeHandler(nativeGetFileManagerHanlder(mNativeHandler));

        mEventManager = new EventManager();
        mEventManager.setNativeHandler(nativeGetEventManagerHanlder(mNativeHandler));

        mTopicManager = new TopicManager();
        mTopicManager.setNativeHandler(nativeGetTopicManagerHandler(mNativeHandler));

        mDocumentManager = new DocumentManager();
        mDocumentManager.setNativeHandler(nativeGetDocumentManagerHandler(mNativeHandler));

        mLabelManager = new LabelManager();
        mLabelManager.setNativeHandler(nativeGetLabelManagerHandler(mNativeHandler));

        mCommentManager = new CommentManager();
        mCommentManager.setNativeHandler(nativeGetCommentManagerHandler(mNativeHandler));

        mSearchEngine = new SearchEngine();
        mSearchEngine.setNativeHandler(nativeGetSearchEngineHandler(mNativeHandler));

        mActivityManager = new ActivityManager();
        mActivityManager.setNativeHandler(nativeGetActivityManagerHandler(mNativeHandler));

        mADManager = new ADManager();
        mADManager.setNativeHandler(nativeGetADManagerHandler(mNativeHandler));

        mWeChatManager = new WeChatManager();
        mWeChatManager.setNativeHandler(nativeGetWechatManagerHandler(mNativeHandler));
    }

    /**
     * No null annotation here; onLogout checks for null. This method does not clear the managers
     * or mInited.
     */
    public void logout(WebApiResponse response) {
        mLogoutResponse = response;
        nativeLogout(mNativeHandler);
    }

    /**
     * Reports to the response stored by logout, or does nothing if that response is null.
     */
    public void onLogout(boolean success, String error, int errorCode) {
        if (mLogoutResponse != null) {
            if (success) {
                mLogoutResponse.onSuccess();
            } else {
                mLogoutResponse.onFailure(error, errorCode);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // native methods
    //////////////////////////////////////////////////////////////////////////////
    private native long nativeCreateDirector();
    /**
     * Every native method after nativeCreateDirector takes a director handle as its first
     * argument; nativeSetAsSharedInstance is static because getInstance and setInstance call it
     * from a static context.
     */
    private native void nativeReleaseDirector(long director);
    private native boolean nativeInit(long director, String root, String me);
    private native boolean nativeInitWithConfig(long director, String root, String me, long configuration);
    private native void nativeInitAsStranger(
            long director, String rootDictionay, long configuration);
    private native int nativeGetPermission(long director, int targetType, String targetId);
    private native void nativeSetPermission(long director, int targetType, String targetId,
                                            int permission);
    private native void nativeSetPermissions(long director, long[] permissionHandlers);
    private native boolean nativeHasProjectPermission(long director, int type, String targetId);
    private native boolean nativeHasTeamPermission(long director, int type, String id);
    private native void nativeSavePermission(long director, long permissionHandler);
    private native void nativeSavePermissions(long director, long[] permissionHandlers);
    private static native void nativeSetAsSharedInstance(long director);
    /**
     * Each returns the native handle of one manager; initManagers passes these handles to the
     * matching Java wrappers.
     */
    private native long nativeGetTeamManagerHandler(long director);
    private native long nativeGetProjectManagerHandler(long director);
    private native long nativeGetNotificationCenterHandler(long director);
    private native long nativeGetListManagerHandler(long director);
    private native long nativeGetCheckItemManagerHandler(long director);
    private native long nativeGetTaskManagerHandler(long director);
    private native long nativeGetUserManagerHandler(long director);
    private native long nativeGetFileManagerHanlder(long director);
    private native long nativeGetEventManagerHanlder(long director);
    private native long nativeGetDocumentManagerHandler(long director);
    private native long nativeGetTopicManagerHandler(long director);
    private native long nativeGetCommentManagerHandler(long director);
    private native long nativeGetLabelManagerHandler(long director);
    private native long nativeGetSearchEngineHandler(long director);
    private native long nativeGetActivityManagerHandler(long director);
    private native long nativeGetADManagerHandler(long director);
    private native long nativeGetWechatManagerHandler(long director);

    /**
     * These return void, so results reach callers only through the response objects that the
     * public request methods store.
     */
    private native void nativeSignIn(long director, String username, String password);
    private native void nativeRequestSmsAccessCode(long director, int type, String mobilePhoneNumber);
    private native void nativeRequestSmsAccessCode2(long director, int type, String prefix, String mobilePhoneNumber);
    private native void nativeVerifyAccessCode(long director, String mobilePhoneNumber, String accessCode);
    private native void nativeSignUpViaPhoneNumber(long director, String mobilePhoneNumber,
                                                   String accessCode, String username, String password);
    private native void nativeSignUpViaPhoneNumber2(long director, String prefix,
                                                   String mobilePhoneNumber, String accessCode, String username, String password);
    private native void nativeGetLatestBroadcast(long director);
    private native void nativeLogout(long director);
    private native void nativeApplyUpgradeToElnoniaPro(long director, String teamName,
                                                        String contactName, String contactPhone, String notes);
    private native void nativeCheckAndroidBetaVersion(long director);
    private native void nativeCheckAndroidReleaseVersion(long director);
    private native void nativeWechatAuthorizeAvaliableAccessToken(long director, String code);
    private native void nativeSignInWithWeChat(long director,
                                               String unionId, String header, String nickName, String openId);
}
