package com.elnonia.core.base;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;
import com.elnonia.R;

import com.elnonia.core.utils.Logger;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.ResidentNotifyHandler;
import com.elnonia.lib.imageloader.ImageLoaderUtils;
import com.elnonia.ui.gesturecode.GestureLockerController;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's Application class (declared in the manifest). It restores the signed-in session and
 * sets up the shared services before the first screen starts.
 */
public class HbApplication extends Application {
    private static final String TAG = "HbApplication";

    private static HbApplication sInstance;

    /**
     * Images of task detail texts by URL. Soft references let the system reclaim them; the
     * loaders fill it from background threads, hence the concurrent map.
     */
    public static Map<String, SoftReference<Bitmap>> sTaskDetailMap = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    private ConnectivityChangeReceiver mConnectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // The session comes first: most helpers read the signed-in user from it.
        HbSessionContext.getInstance().init(this);

        // Screen measures saved by an earlier run; the current display fills them when none were
        // saved yet.
        if (!WtSharedPreferences.getAttr(this)) {
            AttrAboutPhone.initScreen(this);
        }

        // The remaining services are optional for start-up: a failure is logged and the app goes
        // on without that service.
        try {
            ProjectUtil.initAppLanguage();
        } catch (RuntimeException e) {
            Logger.error(TAG, "language setup failed: " + e);
        }
        try {
            ImageLoaderUtils.configImageLoader(this);
        } catch (RuntimeException e) {
            Logger.error(TAG, "image loader setup failed: " + e);
        }
        try {
            JPushInterface.init(this);
        } catch (RuntimeException e) {
            Logger.error(TAG, "push setup failed: " + e);
        }
        try {
            ResidentNotifyHandler.initResidentNotify(this);
            // its content (with the add button), shown or not as the settings keep it
            ResidentNotifyHandler.update(this, getString(R.string.app_name));
        } catch (RuntimeException e) {
            Logger.error(TAG, "ongoing notification setup failed: " + e);
        }

        mConnectivityReceiver = new ConnectivityChangeReceiver();
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A user who turned the gesture lock on is asked for the gesture when the app starts.
        if (HbSessionContext.getInstance().isSignedin()) {
            GestureLockerController.getInstance().init();
        }
    }

    /**
     * The application context. It is null before onCreate has run.
     */
    public static Context getContext() {
        return sInstance;
    }

    /**
     * The versionName of the installed package, or "" when it cannot be read.
     */
    public static String getClientVersionName() {
        if (sInstance == null) {
            return "";
        }
        try {
            PackageInfo info = sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
