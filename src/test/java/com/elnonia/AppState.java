package com.elnonia;

import android.os.AsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.external.SigninActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.main.ProjectsFragment;
import com.solrevia.core.director.Director;
import com.solrevia.standin.Store;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts each test from a fresh install: an empty store in the native core's stand-in, and none
 * of the app's static screen state left over from an earlier test (Robolectric resets the
 * preferences, but not static fields).
 */
public final class AppState {
    private AppState() {
    }

    public static void reset() {
        // web API requests of an earlier test (AsyncTask) finish first: their replies act on the
        // session, which is static
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < end) {
            AppRunner.waitFor(20);
        }
        Store.reset();
        // the app keeps its preferences object in a static field: empty it as a new install has it
        WtSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear()
                .commit();
        BaseActivity.activitis.clear();
        MainActivity.mainActivity_ = null;
        ProjectsFragment.ifRefresh = true;
        ProjectUtil.mToast = null;
        forgetFileProviderRoots();
    }

    /**
     * Forgets the storage roots that the support FileProvider keeps in a static cache: they name
     * an earlier test's folders, as the sandbox outlives a test.
     */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache =
                    android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app, signs in on the sign-in screen and returns the main screen it opens. */
    public static MainActivity signInFromLauncher(String username, String password) {
        AppRunner.startFromLauncher();
        ExternalActivity landing = AppRunner.until(ExternalActivity.class, 6000);
        landing.findViewById(R.id.btn_login).performClick();
        SigninActivity signin = AppRunner.until(SigninActivity.class, 2000);
        ((EditText) signin.findViewById(R.id.et_username)).setText(username);
        ((EditText) signin.findViewById(R.id.et_password)).setText(password);
        signin.findViewById(R.id.btn_login).performClick();
        return AppRunner.until(MainActivity.class, 3000);
    }

    /**
     * Builds the activity while the stand-in's replies come 100 ms late, as over a network (after
     * the screen has laid out), and lets them come.
     */
    public static Activity buildWithLateReplies(Intent intent) {
        Store.setReplies(reply -> new Handler(Looper.getMainLooper()).postDelayed(reply, 100));
        try {
            Activity activity = AppRunner.build(intent);
            AppRunner.waitFor(500);
            return activity;
        } finally {
            Store.setReplies(null);
        }
    }

    /**
     * Ends the app's process as the system would, short of a new class loader: every screen goes,
     * and what a new process would start with is set up again (the session read from the stored
     * preferences, a new uninitialised director). The stand-in's store, the server, keeps its
     * sessions.
     */
    public static void restartProcess() {
        for (Activity activity : new ArrayList<>(BaseActivity.activitis)) {
            activity.finish();
        }
        AppRunner.idle();
        BaseActivity.activitis.clear();
        MainActivity.mainActivity_ = null;
        ProjectUtil.mToast = null;
        Director.setInstance(new Director());
        HbSessionContext.getInstance().init(RuntimeEnvironment.getApplication());
    }
}
