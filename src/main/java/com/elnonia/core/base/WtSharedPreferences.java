/*
 * Static helpers over one preference file, "elnonia_preference", which is opened once and cached
 * in a static field. The file holds the theme index, a quiet-hours window for push, recent search
 * words, an ongoing flag, the XMPP server and port, a new-version string, the IMEI, screen metrics
 * and the reminder ring. Some setters use commit, which writes synchronously on the calling
 * thread, while others use apply, which writes in the background. Because the handle is cached,
 * the Context passed to any later call is ignored.
 */
package com.elnonia.core.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.text.TextUtils;

import com.elnonia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * @Description 用来存储一些个人的信息或者系统的配置
 */
public class WtSharedPreferences {
	private static SharedPreferences mSharePreferences = null;

	/**
	 * The lazy creation is not synchronized; the first caller's context opens the file.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		if (mSharePreferences == null)
			mSharePreferences = context.getSharedPreferences("elnonia_preference", Context.MODE_PRIVATE);

		return mSharePreferences;
	}

	public static int getThemeIndexPreference(Context context) {
        //默认使用主题1
		return getSharedPreferences(context).getInt("themeIndex", 1);
	}

	public static void setThemeIndexPreference(Context context, int curIndex) {
		getSharedPreferences(context).edit().putInt("themeIndex", curIndex).apply();
	}

	/**
	 * The four values are written in one commit, so readers see either all of them or none.
	 */
	public static void setNotifyTime_no(Context context, int startHour, int startM, int endHour, int endM) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putInt("startHour", startHour);
		editor.putInt("startM", startM);
		editor.putInt("endHour", endHour);
		editor.putInt("endM", endM);
		editor.commit();
	}

	// 22点
	public static long pushEndTime(Context c) {
		// Returns today's timestamp at the stored startHour:startM, or 22:00 by default. Seconds
		// are zeroed, but milliseconds keep the current time's value; for example, a stored 23:30
		// gives today 23:30:00 plus a few milliseconds.
		SharedPreferences sharedPreferences = getSharedPreferences(c);
		int startHour = sharedPreferences.getInt("startHour", 22);
		int startM = sharedPreferences.getInt("startM", 0);
		Calendar c_start = Calendar.getInstance();
		c_start.set(Calendar.HOUR_OF_DAY, startHour);
		c_start.set(Calendar.MINUTE, startM);
		c_start.set(Calendar.SECOND, 0);
		return c_start.getTimeInMillis();
	}

	//7点
	public static long pushStartTime(Context c) {
		// Works the same way from endHour and endM, defaulting to 07:00 today.
		SharedPreferences sharedPreferences = getSharedPreferences(c);
		int endHour = sharedPreferences.getInt("endHour", 7);
		int endM = sharedPreferences.getInt("endM", 0);
		Calendar c_end = Calendar.getInstance();
		c_end.set(Calendar.HOUR_OF_DAY, endHour);
		c_end.set(Calendar.MINUTE, endM);
		c_end.set(Calendar.SECOND, 0);
		return c_end.getTimeInMillis();
	}

	public static String getNoPushTime(Context c) {
		// With the defaults this yields "22:00-07:00", with the start of the quiet period printed
		// first.
		String endTime = new SimpleDateFormat("HH:mm").format(new Date(pushEndTime(c)));
		String startTime = new SimpleDateFormat("HH:mm").format(new Date(pushStartTime(c)));
		return endTime + "-" + startTime;
	}

	public static final String RECENT_ACTIVE_PROJECTID = "recent_active_project_id";
	public static final String DASHBOARD_TASKS_SORT_TYPE = "dashboard_tasks_sort_type";

	/**
	 * Keeps at most five words, newest first, stored as a comma-joined string with a trailing
	 * comma. For example, stored "a,b,c,d,e," plus "f" drops "e" and becomes "f,a,b,c,d,".
	 */
	public static void addWord_search(Context c, String key) {
		String[] words = getWord_search(c);
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(",");
        ArrayList<String> array = new ArrayList<String>();
        for (String s : words) {
            array.add(s);
        }
        // A word already in the list returns early, leaving the order unchanged rather than moving
        // it to the front.
        if (!array.contains(key)) {
            if (array.size() == 5) {
                // Removing index 4 drops the oldest word, so the new word makes the count five
                // again.
                array.remove(4);// 去除最后一个
            }
            for (String s : array) {
                sb.append(s);
                sb.append(",");
            }
        } else {
            return;
        }
        getSharedPreferences(c).edit().putString("searchwords", sb.toString())
                .commit();
    }

    public static String[] getWord_search(Context c) {
        String words = getSharedPreferences(c).getString("searchwords", "");
        // A missing or empty value gives an empty array instead of splitting "".
        if (TextUtils.isEmpty(words)) {
            return new String[] {};
        }
        // split drops the trailing empty piece left by the final comma, so the array holds only
        // the words.
        String[] words_before = words.split(",");
        return words_before;
    }

    public static boolean isOngoing(Context c) {
        // Defaults to true when the flag has never been set.
        return getSharedPreferences(c).getBoolean("ongoing", true);
    }

    public static void setOngoing(Context c, boolean ongoing) {
        getSharedPreferences(c).edit().putBoolean("ongoing", ongoing).commit();
    }

    public static void setXMPP(Context c, String server, int port) {
        SharedPreferences sharedPreferences = getSharedPreferences(c);
        Editor editor = sharedPreferences.edit();
        editor.putString("xmpp_server", server);
        editor.putInt("xmpp_port", port);
        editor.commit();
    }

    public static String getXMPP(Context c) {
        // Joins the two values as "server:port", giving ":5588" when nothing has been stored.
        return getXMPP_server(c) + ":" + getXMPP_port(c);
    }

    public static String getNewVersion(Context c) {
        return getSharedPreferences(c).getString("newVersion", "");
    }

    public static void setNewVersion(Context c, String newVersion) {
        SharedPreferences sharedPreferences = getSharedPreferences(c);
        Editor editor = sharedPreferences.edit();
        editor.putString("newVersion", newVersion);
        editor.commit();
    }

    public static String getXMPP_server(Context c) {
        return getSharedPreferences(c).getString("xmpp_server", "");
    }

    public static int getXMPP_port(Context c) {
        return getSharedPreferences(c).getInt("xmpp_port", 5588);
    }

    public static void setIMEI(Context c, String imei) {
        SharedPreferences sharedPreferences = getSharedPreferences(c);
        Editor editor = sharedPreferences.edit();
        editor.putString("imei", imei);
        editor.commit();
    }

    public static String getIMEI() {
        // Takes its context from HbApplication instead of a parameter, and returns "-1" when no
        // IMEI has been saved.
        return getSharedPreferences(HbApplication.getContext()).getString(
                "imei", "-1");
    }

    public static void setAttr(Context c, int screenHeight, int screenWidth,
                               float screenDensity, int statusBarHeight) {
        SharedPreferences sharedPreferences = getSharedPreferences(c);
        Editor editor = sharedPreferences.edit();
        editor.putInt("screenHeight", screenHeight);
        editor.putInt("screenWidth", screenWidth);
        editor.putFloat("screenDensity", screenDensity);
        editor.putInt("statusBarHeight", statusBarHeight);
        editor.commit();
    }

    public static boolean getAttr(Context c) {
        SharedPreferences sharedPreferences = getSharedPreferences(c);
        // Copies the stored metrics into AttrAboutPhone's static fields, using zero for each value
        // never saved.
        AttrAboutPhone.screenHeight = sharedPreferences.getInt("screenHeight",
                0);
        AttrAboutPhone.screenWidth = sharedPreferences
                .getInt("screenWidth", 0);
        AttrAboutPhone.screenDensity = sharedPreferences.getFloat(
                "screenDensity", 0);
        AttrAboutPhone.statusBarHeight = sharedPreferences.getInt(
                "statusBarHeight", 0);
        // Returns true only when a nonzero status bar height was saved, so false means setAttr has
        // not stored usable metrics.
        return AttrAboutPhone.statusBarHeight != 0;
    }

    public static String getRemindRing(Context context) {
        return getSharedPreferences(context).getString("remindring", "");
    }

    public static void setRemindRing(Context context, Uri uri) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        if (uri == null) {
            // A null uri stores the localized mute text rather than a uri, so getRemindRing may
            // return either form.
            editor.putString("remindring", context.getString(R.string.mute));
        } else {
            editor.putString("remindring", uri.toString());
        }
        editor.apply();
    }

}
