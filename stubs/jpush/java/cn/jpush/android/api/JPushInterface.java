/*
 * Stand-in for the push SDK's cn.jpush.android.api.JPushInterface (the Android SDK is not served
 * on Maven Central; the io.github.jpush:jiguang-sdk there is a server-side client). Written from
 * the app's callers: init registers the device once and tells the app's receivers the
 * registration id, keeps the stop/resume switch, and names the actions and extras that push
 * broadcasts carry.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {

    /** broadcast after registration; EXTRA_REGISTRATION_ID holds the id */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** broadcast for a custom message; EXTRA_MESSAGE, EXTRA_TITLE and EXTRA_EXTRA hold it */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** broadcast after a notification was shown; EXTRA_NOTIFICATION_ID names it */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** broadcast when a rich push page calls back */
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** JSON text that the sender attached to the push */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "push_service";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";

    /** The app whose registration is under way; a new app (a test's) is not held up by one lost. */
    private static Context sRegistering;

    private JPushInterface() {
    }

    /**
     * Starts the push service: a device without a registration id registers; that ends a moment
     * later with an ACTION_REGISTRATION_ID broadcast to the app.
     */
    public static void init(Context context) {
        if (prefs(context).getString(KEY_REGISTRATION_ID, "").isEmpty()) {
            register(context);
        }
    }

    /**
     * The id the push service gave this device, or "" while it is not registered yet.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * An activity came to the front.
     */
    public static void onResume(Context context) {
        Log.d(TAG, "resumed: " + context.getClass().getName());
    }

    /**
     * An activity left the front.
     */
    public static void onPause(Context context) {
        Log.d(TAG, "paused: " + context.getClass().getName());
    }

    /**
     * Turns pushes off for this device until resumePush; the switch is kept across restarts.
     */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    private static void register(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sRegistering == app) {
            return;
        }
        sRegistering = app;
        // The reply comes after the call returns, as it would from the service.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = prefs(app).getString(KEY_REGISTRATION_ID, "");
                if (id.isEmpty()) {
                    byte[] bytes = new byte[10];
                    new SecureRandom().nextBytes(bytes);
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        sb.append(String.format("%02x", b & 0xff));
                    }
                    id = sb.toString();
                    prefs(app).edit().putString(KEY_REGISTRATION_ID, id).apply();
                }
                sRegistering = null;
                Log.i(TAG, "registered: " + id);
                Intent intent = new Intent(ACTION_REGISTRATION_ID);
                intent.setPackage(app.getPackageName());
                intent.putExtra(EXTRA_REGISTRATION_ID, id);
                app.sendBroadcast(intent);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
