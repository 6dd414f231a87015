/*
 * Keeps the signed-in user's profile and access token and secret in a single UserCache, mirrored
 * to the private preference file "hb_user". The lazily created singleton must have init called
 * before any other method, because init creates both the cache and the preference handle. Sign-in
 * overwrites every cached field and persists them with save, updateSystemUser copies only changed
 * profile fields from UserManager's cache, and signout marks the uid as "-1" and wipes the file.
 * The same file also stores the original-image upload flag and the soft keyboard height, so
 * signout erases those as well.
 */
package com.elnonia.core.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

/***
 * 用以保存当前系统使用者的信息
 */
public class HbSessionContext extends HbContextBase {
	/**
	 * Volatile so that a thread reading a non-null instance outside the lock also sees it fully
	 * constructed.
	 */
	private static volatile HbSessionContext _instance = null;

	public static HbSessionContext getInstance() {
		if (_instance == null)
			synchronized (HbSessionContext.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from each creating an instance.
				if (_instance == null)
					_instance = new HbSessionContext();
			}
        return _instance;
	}

	/**
	 * Null until init runs, which is why isSignedin tests it for null.
	 */
	public UserCache userCache;
	private SharedPreferences preferences;
	private static final String SESSION_IMAGE_SIZE = "upload_image_size";

	private static final String store_key = "hb_user";

	public User getUserMe() {
        // Builds a fresh User from the cached strings on every call, turning several fields into
        // byte arrays with the platform default charset; changes to the returned object do not
        // reach the cache.
        return new User(userCache.uid, userCache.name.getBytes(), userCache.display_name.getBytes(), userCache.avatar.getBytes(),userCache.desc.getBytes(),userCache.email.getBytes(), userCache.pinyin, userCache.phone, 1);
    }

    @Override
    public void init(Context context) {
        _context = context;
		preferences = context.getSharedPreferences(store_key, Context.MODE_PRIVATE);
		userCache = new UserCache();
		// "-1" is the uid isSignedin treats as signed out, so a missing file means not signed in.
		userCache.uid = preferences.getString("uid", "-1");
        userCache.display_name = preferences.getString("display_name", "");
        userCache.name = preferences.getString("name", "");
        userCache.email = preferences.getString("email", "");
        userCache.avatar = preferences.getString("avatar", "");
        userCache.desc = preferences.getString("desc", "");
        userCache.phone = preferences.getString("phone", "");
        userCache.pinyin = preferences.getString("name_pinyin", "");
        userCache.access_token = preferences.getString("access_token", "");
        userCache.access_secret = preferences.getString("access_secret", "");
	}

    /**
     * 用户登陆成功后，初始化保存登陆用户的信息
     */
    public void siginInitSystemUser(User me, String token, String secret) {
        userCache.uid = me.getUid();
        userCache.name = me.getUsername();
        userCache.display_name = me.getDisplayName();
        userCache.email = me.getEmail();
        userCache.avatar = me.getAvatarUrl();
        userCache.desc = me.getDescription();
        userCache.phone = me.getPhoneNumber();
        userCache.pinyin = me.getPinyin();
        userCache.access_token = token;
        userCache.access_secret = secret;

		// Persists every field at once, including the new token and secret.
		save();
    }

    //保存用户的信息
    public void save() {
    	// apply writes to disk in the background, while the in-memory cache already holds the new
    	// values.
    	preferences.edit().
        		putString("uid", userCache.uid).
        		putString("name", userCache.name).
        		putString("email", userCache.email).
        		putString("display_name", userCache.display_name).
        		putString("avatar", userCache.avatar).
        		putString("access_token", userCache.access_token).
                putString("access_secret", userCache.access_secret).
                putString("desc", userCache.desc).
                putString("phone", userCache.phone).
                putString("name_pinyin", userCache.pinyin)
                .apply();
	}

    /**
     * 检查当前登陆用户的ui信息是否有变化，比较后如果有变化就保存。
     */
    public boolean updateSystemUser() {
        boolean TO_UPDATE_SESSION_PROFILE = false;

    	// The snapshot is built from the cached fields before any of them are changed below.
    	User me = HbSessionContext.getInstance().getUserMe();
    	User currentMe = UserManager.getInstance().fetchUserFromCacheByUid(me.getUid());
    	// No cached entry for this uid means nothing is compared or written, and the result is
    	// false.
    	if(null == currentMe){
    		return TO_UPDATE_SESSION_PROFILE;
    	}
    	// Each field is compared and written on its own, so only changed keys are persisted; for
    	// example, if only the avatar differs, one key is written and true is returned.
    	if(!me.getUsername().equals(currentMe.getUsername())){
    		userCache.name = currentMe.getUsername();
        	preferences.edit().
                putString("name", userCache.name).
                apply();
            TO_UPDATE_SESSION_PROFILE = true;
    	}
    	
    	if(!me.getDisplayName().equals(currentMe.getDisplayName())){
    		userCache.display_name = currentMe.getDisplayName();
        	preferences.edit().
                putString("display_name", userCache.display_name).
                apply();
            TO_UPDATE_SESSION_PROFILE = true;
    	}
    	
    	if(!me.getAvatarUrl().equals(currentMe.getAvatarUrl())){
    		userCache.avatar = currentMe.getAvatarUrl();
        	preferences.edit().
                putString("avatar", userCache.avatar).
                apply();
            TO_UPDATE_SESSION_PROFILE = true;
    	}
    	
    	if(!me.getDescription().equals(currentMe.getDescription())){
    		userCache.desc = currentMe.getDescription();
        	preferences.edit().
                putString("desc", userCache.desc).
                apply();
            TO_UPDATE_SESSION_PROFILE = true;
    	}

    	if(!me.getEmail().equals(currentMe.getEmail())){
    		userCache.email = currentMe.getEmail();
        	preferences.edit().putString("email", userCache.email).apply();
            TO_UPDATE_SESSION_PROFILE = true;
    	}

    	if(!me.getPinyin().equals(currentMe.getPinyin())){
    		userCache.pinyin = currentMe.getPinyin();
        	preferences.edit().putString("name_pinyin", userCache.pinyin).apply();
            TO_UPDATE_SESSION_PROFILE = true;
    	}

        if(!me.getPhoneNumber().equals(currentMe.getPhoneNumber())){
    		userCache.phone = currentMe.getPhoneNumber();
        	preferences.edit().putString("phone", userCache.phone).apply();
            TO_UPDATE_SESSION_PROFILE = true;
    	}

        return TO_UPDATE_SESSION_PROFILE;
    }

    /**
     * 用户登出，清空sharedpreference
     */
	public void signout() {
        // Resetting the uid makes isSignedin false at once; the other cached fields stay in memory
        // until the next sign-in or init.
        userCache.uid = "-1";
		// clear removes every key in this file, including the image upload flag and the soft
		// keyboard height.
		preferences.edit().clear().apply();
	}

	public boolean uploadOriginalImage() {
		// Returns false when the flag has never been set.
		return preferences.getBoolean(SESSION_IMAGE_SIZE, false);
	}

	
	public void SetUploadOriginalImage(boolean isOriginal) {
		preferences.edit().putBoolean(SESSION_IMAGE_SIZE, isOriginal).apply();
	}

    //检查当前登陆是否有效
    public boolean isSignedin() {
        // Signed in only when the cache exists and the uid is neither empty nor "-1".
        return (userCache != null) && !userCache.uid.equals("") && !userCache.uid.equals("-1");
    }

    /**
     * 保存虚拟键盘的高度
     * @param height 输入法的高度
     */
    public void saveSoftKeyHeight(int height) {
        preferences.edit().putInt("soft_key_height", height).apply();
    }

    public int getSoftKeyHeight() {
        // Returns 0 when no height has been saved.
        return preferences.getInt("soft_key_height", 0);
    }
}
