/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the one in-memory store that plays both the server and the client cache for every stand-in.
 */
package com.solrevia.standin;

import android.os.Handler;
import android.os.Looper;

import com.elnonia.ui.external.SignUpByPhoneNumberActivity;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.ProjectManagerStandIn;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Users, sessions, SMS access codes, native handles (directors, managers, configurations,
 * permissions), permission grants, the teams, projects, tasks, events and notifications that
 * users see, app releases and ads, kept in memory for the life of the process. Every
 * method is synchronized on the store; a stand-in that needs several steps to be atomic holds the
 * store's lock around them. {@link #reset()} starts over with an empty store (for tests).
 */
public final class Store {
    /**
     * Result codes the app names for account requests (Director and SignUpByPhoneNumberActivity).
     */
    public static final int NO_ERROR = Director.NO_ERROR;
    public static final int OTHER_ERROR = Director.UNKOWN_ERROR;
    public static final int USER_NOT_FOUND = Director.USER_NOT_FOUND;
    public static final int INCORRECT_USERNAME_OR_PASSWORD = Director.INCORRECT_USERNAME_OR_PASSWORD;
    public static final int PASSWORD_TOO_SHORT = SignUpByPhoneNumberActivity.PASSWORD_TOO_SHORT;
    public static final int INVALID_USERNAME_FORMAT =
            SignUpByPhoneNumberActivity.INVALID_USERNAME_FORMAT;
    public static final int USER_NAME_EXISTS = SignUpByPhoneNumberActivity.USER_NAME_EXISTS;
    public static final int ACCESS_CODE_NOT_MATCH =
            SignUpByPhoneNumberActivity.ACCESS_CODE_NOT_MATCH;
    public static final int PHONE_NUMBER_HAS_BEEN_USED =
            SignUpByPhoneNumberActivity.PHONE_NUMBER_HAS_BEEN_USED;

    /** SMS use. */
    public static final int SMS_SIGN_UP = Director.SIGN_UP;
    public static final int SMS_FORGOT_PASSWORD = Director.FORGOT_PASSWORD;

    /** Permission target types, as Permission.Type. */
    public static final int TARGET_TEAM = 1;
    public static final int TARGET_PROJECT = 2;

    public static final String DEFAULT_AVATAR = "default_avatar.png";

    private static Store sStore = new Store();
    private static volatile Executor sReplies;

    private final SecureRandom mRandom = new SecureRandom();
    private long mNextHandle = 1;

    private final Map<String, UserRecord> mUsers = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    /** Last session signed in under a root directory: what the native cache there remembers. */
    private final Map<String, String> mRootSessions = new HashMap<>();
    /** Keyed by the mobile number as typed (verifyAccessCode gets no prefix). */
    private final Map<String, SmsCode> mSmsCodes = new HashMap<>();
    private final Map<Long, DirectorState> mDirectors = new HashMap<>();
    private final Map<Long, DirectorState> mManagerOwners = new HashMap<>();
    private long mSharedDirector;
    private final Map<Long, Configuration> mConfigurations = new HashMap<>();
    private final Map<Long, PermissionRecord> mPermissions = new HashMap<>();
    /** Role and permission bits of a user on a team or project, keyed by grantKey. */
    private final Map<String, Grant> mGrants = new HashMap<>();
    private final List<AdRecord> mAds = new ArrayList<>();

    private Store() {
    }

    public static synchronized Store get() {
        return sStore;
    }

    /** Drops everything: a new empty store, handles counted from 1 again. */
    public static synchronized void reset() {
        sStore = new Store();
    }

    /**
     * Sets how replies are delivered; null (the default) posts them to the main looper. A test
     * outside the Android runtime may set its own.
     */
    public static void setReplies(Executor replies) {
        sReplies = replies;
    }

    /** Delivers a reply after the request has returned, as an answer from the network would. */
    public static void reply(Runnable reply) {
        Executor replies = sReplies;
        if (replies != null) {
            replies.execute(reply);
        } else {
            new Handler(Looper.getMainLooper()).post(reply);
        }
    }

    /** Never null, for the byte[] arguments of the core objects' constructors. */
    public static byte[] bytes(String value) {
        return value == null ? new byte[0] : value.getBytes();
    }

    public static String text(String value) {
        return value == null ? "" : value;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ids and handles
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public synchronized long newHandle() {
        return mNextHandle++;
    }

    public synchronized String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit(mRandom.nextInt(16), 16));
        }
        return sb.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // users
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class UserRecord {
        public final String uid;
        public String username;
        public String password;
        public String displayName;
        public String avatarUrl = DEFAULT_AVATAR;
        public String description = "";
        public String email = "";
        public String pinyin;
        public String prefix = "";
        public String phoneNumber = "";

        UserRecord(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.displayName = username;
            this.pinyin = username.toLowerCase();
        }
    }

    /**
     * Creates a user, or returns null when the user name is taken (user names are compared
     * ignoring case, as sign-in does).
     */
    public synchronized UserRecord addUser(String username, String password, String prefix,
                                           String phoneNumber) {
        if (userByName(username) != null) {
            return null;
        }
        UserRecord user = new UserRecord(newId(), username, password);
        user.prefix = text(prefix);
        user.phoneNumber = text(phoneNumber);
        mUsers.put(user.uid, user);
        return user;
    }

    public synchronized UserRecord user(String uid) {
        return uid == null ? null : mUsers.get(uid);
    }

    public synchronized List<UserRecord> users() {
        return new ArrayList<>(mUsers.values());
    }

    public synchronized UserRecord userByName(String username) {
        for (UserRecord user : mUsers.values()) {
            if (user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user whose mobile number this is; a null prefix matches any prefix, and a user who
     * signed up without one matches any prefix.
     */
    public synchronized UserRecord userByPhone(String prefix, String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        for (UserRecord user : mUsers.values()) {
            if (user.phoneNumber.equals(phoneNumber) && (prefix == null || prefix.isEmpty()
                    || user.prefix.isEmpty() || user.prefix.equals(prefix))) {
                return user;
            }
        }
        return null;
    }

    /** Finds the user that signs in with this login: a user name, an email or a mobile number. */
    public synchronized UserRecord userByLogin(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        String name = login.trim();
        UserRecord user = userByName(name);
        if (user != null) {
            return user;
        }
        for (UserRecord u : mUsers.values()) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(name)) {
                return u;
            }
        }
        String digits = name.startsWith("+") ? name.substring(1) : name;
        for (UserRecord u : mUsers.values()) {
            if (!u.phoneNumber.isEmpty()
                    && (u.phoneNumber.equals(digits) || (u.prefix + u.phoneNumber).equals(digits))) {
                return u;
            }
        }
        return null;
    }

    /** True while the user has a session open. */
    public synchronized boolean isOnline(String uid) {
        for (Session session : mSessions.values()) {
            if (session.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The users the cache of this user holds: the user and everyone who shares a team or project
     * with them.
     */
    public synchronized List<UserRecord> knownUsers(String uid) {
        Set<String> targets = new HashSet<>();
        for (Grant grant : mGrants.values()) {
            if (grant.uid.equals(uid)) {
                targets.add(grantKey(grant.targetType, grant.targetId));
            }
        }
        Set<String> uids = new HashSet<>();
        uids.add(uid);
        for (Grant grant : mGrants.values()) {
            if (targets.contains(grantKey(grant.targetType, grant.targetId))) {
                uids.add(grant.uid);
            }
        }
        List<UserRecord> users = new ArrayList<>();
        for (UserRecord user : mUsers.values()) {
            if (uids.contains(user.uid)) {
                users.add(user);
            }
        }
        return users;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // sessions
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class Session {
        public final String uid;
        public final String accessToken;
        public final String accessSecret;
        public final long createdAt;

        Session(String uid, String accessToken, String accessSecret, long createdAt) {
            this.uid = uid;
            this.accessToken = accessToken;
            this.accessSecret = accessSecret;
            this.createdAt = createdAt;
        }
    }

    /** Issues a new access token and secret for the user. */
    public synchronized Session openSession(String uid) {
        Session session = new Session(uid, randomHex(32), randomHex(40), System.currentTimeMillis());
        mSessions.put(session.accessToken, session);
        return session;
    }

    /** The session this token belongs to, or null when the store never issued it or it ended. */
    public synchronized Session session(String accessToken) {
        return accessToken == null ? null : mSessions.get(accessToken);
    }

    /** Ends a session: its token no longer opens anything. */
    public synchronized void closeSession(String accessToken) {
        if (accessToken == null) {
            return;
        }
        mSessions.remove(accessToken);
        Iterator<Map.Entry<String, String>> it = mRootSessions.entrySet().iterator();
        while (it.hasNext()) {
            if (accessToken.equals(it.next().getValue())) {
                it.remove();
            }
        }
        for (DirectorState director : mDirectors.values()) {
            if (director.session != null && accessToken.equals(director.session.accessToken)) {
                director.session = null;
            }
        }
    }

    /** Remembers the session signed in under a root directory (the native cache lives there). */
    public synchronized void rememberSession(String root, Session session) {
        if (root != null && session != null) {
            mRootSessions.put(root, session.accessToken);
        }
    }

    /** The live session last signed in under this root directory, or null. */
    public synchronized Session rememberedSession(String root) {
        return root == null ? null : session(mRootSessions.get(root));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // SMS access codes
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class SmsCode {
        public final int type;
        public final String prefix;
        public final String phoneNumber;
        public final String code;
        public final long createdAt;

        SmsCode(int type, String prefix, String phoneNumber, String code, long createdAt) {
            this.type = type;
            this.prefix = prefix;
            this.phoneNumber = phoneNumber;
            this.code = code;
            this.createdAt = createdAt;
        }
    }

    /**
     * Makes a new 6-digit code for the number, replacing any earlier one. Returns null when
     * sign-up asks for a number already in use, or a reset for a number nobody uses; see
     * {@link #smsRefusal}.
     */
    public synchronized SmsCode requestSmsCode(int type, String prefix, String phoneNumber) {
        if (smsRefusal(type, prefix, phoneNumber) != NO_ERROR) {
            return null;
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        SmsCode sms = new SmsCode(type, text(prefix), phoneNumber, code, System.currentTimeMillis());
        mSmsCodes.put(phoneNumber, sms);
        return sms;
    }

    /** Why a code cannot be sent for this use and number, or NO_ERROR. A null prefix is any. */
    public synchronized int smsRefusal(int type, String prefix, String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return OTHER_ERROR;
        }
        UserRecord owner = userByPhone(prefix, phoneNumber);
        if (type == SMS_SIGN_UP) {
            return owner == null ? NO_ERROR : PHONE_NUMBER_HAS_BEEN_USED;
        } else if (type == SMS_FORGOT_PASSWORD) {
            return owner == null ? USER_NOT_FOUND : NO_ERROR;
        }
        return OTHER_ERROR;
    }

    /** The code last sent to this number, or null. */
    public synchronized SmsCode smsCode(String phoneNumber) {
        return phoneNumber == null ? null : mSmsCodes.get(phoneNumber);
    }

    /** NO_ERROR when this is the code last sent to the number, else ACCESS_CODE_NOT_MATCH. */
    public synchronized int checkSmsCode(String phoneNumber, String code) {
        SmsCode sms = smsCode(phoneNumber);
        return sms != null && sms.code.equals(code) ? NO_ERROR : ACCESS_CODE_NOT_MATCH;
    }

    /**
     * Signs a user up with a code sent for SIGN_UP: the code is checked again and used up, and the
     * user name must be free. Returns NO_ERROR or the code the app names for the refusal.
     */
    public synchronized int signUpViaPhoneNumber(String prefix, String phoneNumber, String code,
                                                 String username, String password) {
        SmsCode sms = smsCode(phoneNumber);
        if (checkSmsCode(phoneNumber, code) != NO_ERROR || sms.type != SMS_SIGN_UP) {
            return ACCESS_CODE_NOT_MATCH;
        }
        if (userByPhone(prefix, phoneNumber) != null) {
            return PHONE_NUMBER_HAS_BEEN_USED;
        }
        if (username == null || username.trim().isEmpty()) {
            return INVALID_USERNAME_FORMAT;
        }
        if (password == null || password.isEmpty()) {
            return PASSWORD_TOO_SHORT;
        }
        String thePrefix = prefix == null || prefix.isEmpty() ? sms.prefix : prefix;
        if (addUser(username.trim(), password, thePrefix, phoneNumber) == null) {
            return USER_NAME_EXISTS;
        }
        mSmsCodes.remove(phoneNumber);
        return NO_ERROR;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // directors and their managers
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class DirectorState {
        public final long handle;
        public String rootDirectory;
        public Configuration configuration;
        /** The signed-in session, or null for a stranger. */
        public Session session;
        /** Permissions the app saved into this director's cache, keyed by grantKey with no uid. */
        public final Map<String, Integer> savedPermissions = new HashMap<>();
        final Map<String, Long> managers = new HashMap<>();

        DirectorState(long handle) {
            this.handle = handle;
        }

        /** The signed-in user's uid, or null. */
        public String uid() {
            return session == null ? null : session.uid;
        }
    }

    public synchronized DirectorState newDirector() {
        DirectorState director = new DirectorState(newHandle());
        mDirectors.put(director.handle, director);
        return director;
    }

    public synchronized DirectorState director(long handle) {
        return mDirectors.get(handle);
    }

    public synchronized void releaseDirector(long handle) {
        DirectorState director = mDirectors.remove(handle);
        if (director != null) {
            for (Long manager : director.managers.values()) {
                mManagerOwners.remove(manager);
            }
        }
        if (mSharedDirector == handle) {
            mSharedDirector = 0;
        }
    }

    public synchronized void setSharedDirector(long handle) {
        mSharedDirector = handle;
    }

    /** The director registered by nativeSetAsSharedInstance, or null. */
    public synchronized DirectorState sharedDirector() {
        return mDirectors.get(mSharedDirector);
    }

    /**
     * The handle of one kind of manager ("user", "team", ...) of a director: the same handle each
     * time it is asked for, 0 for an unknown director.
     */
    public synchronized long managerHandle(long director, String kind) {
        DirectorState state = mDirectors.get(director);
        if (state == null) {
            return 0;
        }
        Long handle = state.managers.get(kind);
        if (handle == null) {
            handle = newHandle();
            state.managers.put(kind, handle);
            mManagerOwners.put(handle, state);
        }
        return handle;
    }

    /** The director a manager handle belongs to, or null. */
    public synchronized DirectorState directorOfManager(long manager) {
        return mManagerOwners.get(manager);
    }

    /** The session of the director a manager handle belongs to, or null when not signed in. */
    public synchronized Session sessionOfManager(long manager) {
        DirectorState director = mManagerOwners.get(manager);
        return director == null ? null : director.session;
    }

    /** The uid of the user signed in to the director a manager handle belongs to, or null. */
    public static String uidOf(long manager) {
        DirectorState director = get().directorOfManager(manager);
        return director == null ? null : director.uid();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // web API configurations
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class Configuration {
        public final long handle;
        public final String apiKey;
        public final String apiSecret;
        public final String version;
        public final String channelName;
        public final String apiVersion;
        public final String deviceToken;
        public final String accessToken;
        public final String accessSecret;

        Configuration(long handle, String apiKey, String apiSecret, String version,
                      String channelName, String apiVersion, String deviceToken,
                      String accessToken, String accessSecret) {
            this.handle = handle;
            this.apiKey = apiKey;
            this.apiSecret = apiSecret;
            this.version = version;
            this.channelName = channelName;
            this.apiVersion = apiVersion;
            this.deviceToken = deviceToken;
            this.accessToken = accessToken;
            this.accessSecret = accessSecret;
        }
    }

    public synchronized long addConfiguration(String apiKey, String apiSecret, String version,
                                              String channelName, String apiVersion,
                                              String deviceToken, String accessToken,
                                              String accessSecret) {
        long handle = newHandle();
        mConfigurations.put(handle, new Configuration(handle, apiKey, apiSecret, version,
                channelName, apiVersion, deviceToken, accessToken, accessSecret));
        return handle;
    }

    public synchronized Configuration configuration(long handle) {
        return mConfigurations.get(handle);
    }

    public synchronized void releaseConfiguration(long handle) {
        mConfigurations.remove(handle);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // permissions
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class PermissionRecord {
        public final int permission;
        public final int type;
        public final String targetId;

        PermissionRecord(int permission, int type, String targetId) {
            this.permission = permission;
            this.type = type;
            this.targetId = targetId;
        }
    }

    public synchronized long addPermission(int permission, int type, String targetId) {
        long handle = newHandle();
        mPermissions.put(handle, new PermissionRecord(permission, type, targetId));
        return handle;
    }

    public synchronized PermissionRecord permission(long handle) {
        return mPermissions.get(handle);
    }

    public synchronized void releasePermission(long handle) {
        mPermissions.remove(handle);
    }

    /** A user's role (User.ROLE_*) and permission bits (Permission.Team/Project) on a target. */
    public static final class Grant {
        public final String uid;
        public final int targetType;
        public final String targetId;
        public int role;
        public int permission;
        public final long grantedAt = System.currentTimeMillis();

        Grant(String uid, int targetType, String targetId, int role, int permission) {
            this.uid = uid;
            this.targetType = targetType;
            this.targetId = targetId;
            this.role = role;
            this.permission = permission;
        }
    }

    public static String grantKey(int targetType, String targetId) {
        return targetType + "/" + targetId;
    }

    /** Gives a user a role and permission bits on a team or project, replacing any earlier one. */
    public synchronized Grant grant(String uid, int targetType, String targetId, int role,
                                    int permission) {
        Grant grant = new Grant(uid, targetType, targetId, role, permission);
        mGrants.put(uid + "/" + grantKey(targetType, targetId), grant);
        return grant;
    }

    public synchronized Grant grantOf(String uid, int targetType, String targetId) {
        return mGrants.get(uid + "/" + grantKey(targetType, targetId));
    }

    public synchronized void revoke(String uid, int targetType, String targetId) {
        mGrants.remove(uid + "/" + grantKey(targetType, targetId));
    }

    /**
     * The permission bits of the director's user on a target: those the app saved into the
     * director's cache, else the user's grant, else 0 (no role there, or not signed in).
     */
    public synchronized int permissionBits(DirectorState director, int targetType, String targetId) {
        if (director == null || director.session == null || targetId == null) {
            return 0;
        }
        Integer saved = director.savedPermissions.get(grantKey(targetType, targetId));
        if (saved != null) {
            return saved;
        }
        Grant grant = grantOf(director.session.uid, targetType, targetId);
        return grant == null ? 0 : grant.permission;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // teams, projects, tasks, events and notifications
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String KIND_TEAM = "team";
    public static final String KIND_PROJECT = "project";
    public static final String KIND_TASK = "task";
    public static final String KIND_EVENT = "event";
    public static final String KIND_NOTIFICATION = "notification";

    /**
     * A team, project, task, event or notification: the core object the stand-ins hand out, the
     * uids of the users who see it (members, assignees, recipients) and when it was stored.
     */
    public static final class Item {
        public final String kind;
        public final Object value;
        public final Set<String> uids;
        public final long storedAt;

        Item(String kind, Object value, Set<String> uids, long storedAt) {
            this.kind = kind;
            this.value = value;
            this.uids = uids;
            this.storedAt = storedAt;
        }
    }

    private final List<Item> mItems = new ArrayList<>();

    /** Stores a core object of one kind for the users who see it. */
    public synchronized Item addItem(String kind, Object value, String... uids) {
        Set<String> seenBy = new HashSet<>();
        for (String uid : uids) {
            seenBy.add(uid);
        }
        Item item = new Item(kind, value, seenBy, System.currentTimeMillis());
        mItems.add(item);
        return item;
    }

    /** The items of one kind that a user sees, oldest first; none for a null uid. */
    public synchronized List<Item> items(String kind, String uid) {
        List<Item> items = new ArrayList<>();
        for (Item item : mItems) {
            if (uid != null && item.kind.equals(kind) && item.uids.contains(uid)) {
                items.add(item);
            }
        }
        return items;
    }

    /** The item of one kind that a user sees whose core object has this id (idOf reads it). */
    @SuppressWarnings("unchecked")
    public synchronized <T> Item itemById(String kind, String uid, String id,
                                          java.util.function.Function<T, String> idOf) {
        for (Item item : items(kind, uid)) {
            if (idOf.apply((T) item.value).equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The values of items, in an array of the component type that the screens cast to. */
    @SuppressWarnings("unchecked")
    public static <T> T[] values(List<Item> items, Class<T> type) {
        T[] values = (T[]) java.lang.reflect.Array.newInstance(type, items.size());
        for (int i = 0; i < values.length; i++) {
            values[i] = type.cast(items.get(i).value);
        }
        return values;
    }

    public static final String KIND_LIST = "list";
    public static final String KIND_TEMPLATE = "template";

    /** The items of one kind, whoever sees them, oldest first. */
    public synchronized List<Item> itemsOfKind(String kind) {
        List<Item> items = new ArrayList<>();
        for (Item item : mItems) {
            if (item.kind.equals(kind)) {
                items.add(item);
            }
        }
        return items;
    }

    public synchronized void removeItem(Item item) {
        mItems.remove(item);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // app releases
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class Release {
        public final int version;
        public final String versionName;
        public final String desc;
        public final String downUrl;
        public final boolean beta;

        public Release(int version, String versionName, String desc, String downUrl,
                       boolean beta) {
            this.version = version;
            this.versionName = versionName;
            this.desc = desc;
            this.downUrl = downUrl;
            this.beta = beta;
        }
    }

    private final List<Release> mReleases = new ArrayList<>();

    public synchronized void addRelease(Release release) {
        mReleases.add(release);
    }

    /** The published release (or beta) with the highest version, or null when none is. */
    public synchronized Release latestRelease(boolean beta) {
        Release latest = null;
        for (Release release : mReleases) {
            if (release.beta == beta && (latest == null || release.version > latest.version)) {
                latest = release;
            }
        }
        return latest;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ads
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final class AdRecord {
        public final String adId;
        public final long startTime;
        public final long endTime;
        public final String linkUrl;
        public final String[] imageUrls;
        public final String bgColor;
        public final long displayDuration;

        public AdRecord(String adId, long startTime, long endTime, String linkUrl,
                        String[] imageUrls, String bgColor, long displayDuration) {
            this.adId = adId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.linkUrl = linkUrl;
            this.imageUrls = imageUrls;
            this.bgColor = bgColor;
            this.displayDuration = displayDuration;
        }
    }

    public synchronized void addAd(AdRecord ad) {
        mAds.add(ad);
    }

    /** The first ad whose time span holds the given moment, or null. */
    public synchronized AdRecord adAt(long time) {
        for (AdRecord ad : mAds) {
            if (ad.startTime <= time && time <= ad.endTime) {
                return ad;
            }
        }
        return null;
    }

    // push clients registered through the web API (put_clientid), per user
    private final Map<String, Set<String>> mClients = new HashMap<>();

    public synchronized void registerClient(String uid, String clientId) {
        Set<String> ids = mClients.get(uid);
        if (ids == null) {
            ids = new HashSet<>();
            mClients.put(uid, ids);
        }
        ids.add(clientId);
    }

    public synchronized void unregisterClient(String uid, String clientId) {
        Set<String> ids = mClients.get(uid);
        if (ids != null) {
            ids.remove(clientId);
        }
    }

    public synchronized Set<String> clients(String uid) {
        Set<String> ids = mClients.get(uid);
        return ids == null ? new HashSet<String>() : new HashSet<>(ids);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // task lists, tasks, check items, labels and comments
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String KIND_CHECK_ITEM = "checkitem";
    public static final String KIND_LABEL = "label";
    public static final String KIND_COMMENT = "comment";

    /**
     * The mutable server record behind an immutable core object (task list, task, check item,
     * label, comment); the stand-ins build a fresh core object from it on every fetch.
     */
    public static class Record {
        public final String id;
        public final String projectId;
        public final long createdAt = System.currentTimeMillis();

        Record(String id, String projectId) {
            this.id = id;
            this.projectId = projectId;
        }
    }

    public static final class ListRecord extends Record {
        public String name;
        public int position;
        public boolean archived;

        public ListRecord(String id, String projectId, String name, int position) {
            super(id, projectId);
            this.name = name;
            this.position = position;
        }
    }

    public static final class TaskRecord extends Record {
        public String listId;
        public String name;
        public String description = "";
        public String createdBy;
        public int position;
        public long due;
        public long lastUpdatedAt = System.currentTimeMillis();
        public boolean completed;
        public boolean deleted;
        public boolean archived;
        public long archivedAt;
        public boolean locked;
        /** Assignees (the core calls them subscribers) and watchers (viewing members), as uids. */
        public final List<String> subscribers = new ArrayList<>();
        public final List<String> viewingMembers = new ArrayList<>();
        /** Label ids, in the order they were added. */
        public final List<String> labels = new ArrayList<>();
        public String shareUrl;
        public String sharePassword;

        public TaskRecord(String id, String projectId, String listId, String name, String createdBy,
                          int position) {
            super(id, projectId);
            this.listId = listId;
            this.name = name;
            this.createdBy = createdBy;
            this.position = position;
        }
    }

    public static final class CheckItemRecord extends Record {
        public final String taskId;
        public String name;
        public int position;
        public boolean checked;

        public CheckItemRecord(String id, String projectId, String taskId, String name, int position) {
            super(id, projectId);
            this.taskId = taskId;
            this.name = name;
            this.position = position;
        }
    }

    public static final class LabelRecord extends Record {
        public String name;
        public String color;

        public LabelRecord(String id, String projectId, String name, String color) {
            super(id, projectId);
            this.name = name;
            this.color = color;
        }
    }

    public static final class CommentRecord extends Record {
        public final String text;
        public final String creatorUid;
        public final String[] attachments;
        public final int type;
        public final int appType;
        public final String appId;

        public CommentRecord(String id, String projectId, String text, String creatorUid,
                             String[] attachments, int type, int appType, String appId) {
            super(id, projectId);
            this.text = text;
            this.creatorUid = creatorUid;
            this.attachments = attachments;
            this.type = type;
            this.appType = appType;
            this.appId = appId;
        }
    }

    /** Stores a record of one kind (KIND_LIST, KIND_TASK, ...) for the users who see it. */
    public synchronized Item addRecord(String kind, Record record, String... uids) {
        return addItem(kind, record, uids);
    }

    /** The item that holds the record of this kind and id, or null. */
    public synchronized Item recordItem(String kind, String id) {
        for (Item item : mItems) {
            if (item.kind.equals(kind) && item.value instanceof Record
                    && ((Record) item.value).id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The record of this kind and id, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Record> T record(String kind, String id) {
        Item item = id == null ? null : recordItem(kind, id);
        return item == null ? null : (T) item.value;
    }

    /** The records of one kind in a project, oldest first; every project for a null id. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Record> List<T> records(String kind, String projectId) {
        List<T> records = new ArrayList<>();
        for (Item item : mItems) {
            if (item.kind.equals(kind) && item.value instanceof Record
                    && (projectId == null || projectId.equals(((Record) item.value).projectId))) {
                records.add((T) item.value);
            }
        }
        return records;
    }

    /** Drops the record of this kind and id; false when there was none. */
    public synchronized boolean removeRecord(String kind, String id) {
        Item item = recordItem(kind, id);
        return item != null && mItems.remove(item);
    }

    /** True when the user sees the project (is one of the uids its stored item is kept for). */
    public synchronized boolean seesProject(String uid, String projectId) {
        Item item = projectId == null ? null : ProjectManagerStandIn.item(projectId);
        return uid != null && item != null && item.uids.contains(uid);
    }

    /** The uids who see the project, or none when it is not stored. */
    public synchronized Set<String> projectUids(String projectId) {
        Item item = ProjectManagerStandIn.item(projectId);
        return item == null ? new HashSet<String>() : new HashSet<>(item.uids);
    }

    /** The name of the stored project with this id, or "". */
    public synchronized String projectName(String projectId) {
        Item item = ProjectManagerStandIn.item(projectId);
        if (item == null) {
            return "";
        }
        return item.value instanceof ProjectManagerStandIn.Record
                ? ((ProjectManagerStandIn.Record) item.value).name
                : ((com.solrevia.core.project.Project) item.value).getName();
    }

    /** The uids with a grant on a team or project, in no particular order. */
    public synchronized List<String> grantedUids(int targetType, String targetId) {
        List<String> uids = new ArrayList<>();
        for (Grant grant : mGrants.values()) {
            if (grant.targetType == targetType && grant.targetId.equals(targetId)) {
                uids.add(grant.uid);
            }
        }
        return uids;
    }

    // WeChat accounts bound to users, by union id
    public static final class WeChatBinding {
        public final String uid;
        public final String unionId;
        public final String openId;
        public final String nickName;

        WeChatBinding(String uid, String unionId, String openId, String nickName) {
            this.uid = uid;
            this.unionId = unionId;
            this.openId = openId;
            this.nickName = nickName;
        }
    }

    private final Map<String, WeChatBinding> mWeChat = new HashMap<>();

    /**
     * Binds the WeChat account to the user; null when the user is bound already or the account
     * is bound to another user.
     */
    public synchronized WeChatBinding bindWeChat(String uid, String unionId, String openId,
                                                 String nickName) {
        if (uid == null || unionId == null || unionId.isEmpty() || weChatOf(uid) != null
                || mWeChat.containsKey(unionId)) {
            return null;
        }
        WeChatBinding binding = new WeChatBinding(uid, unionId, text(openId), text(nickName));
        mWeChat.put(unionId, binding);
        return binding;
    }

    public synchronized WeChatBinding weChatOf(String uid) {
        for (WeChatBinding binding : mWeChat.values()) {
            if (binding.uid.equals(uid)) {
                return binding;
            }
        }
        return null;
    }

    public synchronized WeChatBinding weChatByUnionId(String unionId) {
        return unionId == null ? null : mWeChat.get(unionId);
    }

    // whether a user's pushed notifications show a preview of the text (true until set)
    private final Map<String, Boolean> mPreviewText = new HashMap<>();

    public synchronized void setShowPreviewText(String uid, boolean show) {
        mPreviewText.put(uid, show);
    }

    public synchronized boolean showsPreviewText(String uid) {
        Boolean show = mPreviewText.get(uid);
        return show == null || show;
    }

    // feedback sent through the web API, kept as items of this kind for the sender
    public static final String KIND_FEEDBACK = "feedback";

    public static final class Feedback {
        public final String name;
        public final String email;
        public final String desc;

        public Feedback(String name, String email, String desc) {
            this.name = name;
            this.email = email;
            this.desc = desc;
        }
    }

    // files published for download (app releases), by URL path; served without a session
    private final Map<String, byte[]> mDownloads = new HashMap<>();

    public synchronized void addDownload(String path, byte[] content) {
        mDownloads.put(path, content);
    }

    public synchronized byte[] download(String path) {
        return path == null ? null : mDownloads.get(path);
    }

    // files, documents and topics: stored as items; the bytes of uploaded files are kept by id
    public static final String KIND_FILE = "file";
    public static final String KIND_DOCUMENT = "document";
    public static final String KIND_TOPIC = "topic";

    private final Map<String, byte[]> mFileBytes = new HashMap<>();

    /** Puts a new value in the item's place, seen by the same users (the same set). */
    public synchronized Item replaceItem(Item item, Object value) {
        Item replaced = new Item(item.kind, value, item.uids, item.storedAt);
        int index = mItems.indexOf(item);
        if (index < 0) {
            mItems.add(replaced);
        } else {
            mItems.set(index, replaced);
        }
        return replaced;
    }

    public synchronized void putFileBytes(String fileId, byte[] bytes) {
        mFileBytes.put(fileId, bytes);
    }

    /** The bytes uploaded for a file, or null. */
    public synchronized byte[] fileBytes(String fileId) {
        return fileId == null ? null : mFileBytes.get(fileId);
    }

    // codes of the links that let people join a team or project, by team or project id
    private final Map<String, String> mJoinCodes = new HashMap<>();

    /** The join code of a team or project, made once. */
    public synchronized String joinCode(String targetId) {
        String code = mJoinCodes.get(targetId);
        if (code == null) {
            code = randomHex(16);
            mJoinCodes.put(targetId, code);
        }
        return code;
    }
}
