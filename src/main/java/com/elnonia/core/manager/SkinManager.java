/*
 * Maps the app's theme index to colors and a toolbar popup style, and relays skin changes to
 * registered ISkinUpdate observers. The getCurrent color methods read the index from
 * WtSharedPreferences, while getCurrentTheme takes it as an argument. Indexes 1 to 6 each have
 * their own resource, and any other value falls back to the theme 1 resource. One shared instance,
 * created lazily through Holder, keeps the observer list.
 */
package com.elnonia.core.manager;

import android.content.Context;

import com.elnonia.R;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.ui.skin.ISkinUpdate;

import java.util.ArrayList;

/**
 * 皮肤的更新管理
 */
public class SkinManager {
    /**
     * Observers stay registered, and strongly referenced, until removeThemeObserveble is called;
     * addThemeObserveble keeps the list free of duplicates.
     */
    private ArrayList<ISkinUpdate> mUpdateActivityList = new ArrayList<>();

    private SkinManager() {
    }

    /**
     * Holder is initialized by the JVM on first access, so the instance is created once, lazily,
     * without explicit locking.
     */
    public static SkinManager getInstance() {
        return Holder.INSTANCE;
    }


    public int getCurrentThemeColor(Context context) {
        int themeIndex = WtSharedPreferences.getThemeIndexPreference(context);
        return getThemeColor(context, themeIndex);
    }

    public int getThemeColor(Context context, int themeIndex) {
        // Example: index 4 gives theme_color4, while 0, 7 or a negative index all give
        // theme_color1.
        int themeColor;
        switch (themeIndex) {
            case 1:
                themeColor = context.getResources().getColor(R.color.theme_color1);
                break;
            case 2:
                themeColor = context.getResources().getColor(R.color.theme_color2);
                break;
            case 3:
                themeColor = context.getResources().getColor(R.color.theme_color3);
                break;
            case 4:
                themeColor = context.getResources().getColor(R.color.theme_color4);
                break;
            case 5:
                themeColor = context.getResources().getColor(R.color.theme_color5);
                break;
            case 6:
                themeColor = context.getResources().getColor(R.color.theme_color6);
                break;
            default:
                themeColor = context.getResources().getColor(R.color.theme_color1);
                break;
        }
        return themeColor;
    }


    /**
     * 获取主题深色
     *
     * @param context
     * @return
     */
    public int getCurrentThemeDarkColor(Context context) {
        int themeIndex = WtSharedPreferences.getThemeIndexPreference(context);
        return getThemeDarkColor(context, themeIndex);
    }


    /**
     * 获取主题深色
     *
     * @param context
     * @return
     */
    public int getThemeDarkColor(Context context, int themeIndex) {
        // Uses the same index rules as getThemeColor but returns the dark variants, so unknown
        // indexes give theme_color1_dark.
        int themeColor;
        switch (themeIndex) {
            case 1:
                themeColor = context.getResources().getColor(R.color.theme_color1_dark);
                break;
            case 2:
                themeColor = context.getResources().getColor(R.color.theme_color2_dark);
                break;
            case 3:
                themeColor = context.getResources().getColor(R.color.theme_color3_dark);
                break;
            case 4:
                themeColor = context.getResources().getColor(R.color.theme_color4_dark);
                break;
            case 5:
                themeColor = context.getResources().getColor(R.color.theme_color5_dark);
                break;
            case 6:
                themeColor = context.getResources().getColor(R.color.theme_color6_dark);
                break;
            default:
                themeColor = context.getResources().getColor(R.color.theme_color1_dark);
                break;
        }
        return themeColor;
    }

    /**
     * 获取当前的主题风格
     *
     * @param index
     * @return
     */
    public int getCurrentTheme(int index) {
        // Starting from theme 1 lets the empty default branch return that style for any index
        // outside 1 to 6.
        int themeIndex = R.style.Toolbar_Popup_theme1;
        switch (index) {
            case 1:
                themeIndex = R.style.Toolbar_Popup_theme1;
                break;
            case 2:
                themeIndex = R.style.Toolbar_Popup_theme2;
                break;
            case 3:
                themeIndex = R.style.Toolbar_Popup_theme3;
                break;
            case 4:
                themeIndex = R.style.Toolbar_Popup_theme4;
                break;
            case 5:
                themeIndex = R.style.Toolbar_Popup_theme5;
                break;
            case 6:
                themeIndex = R.style.Toolbar_Popup_theme6;
                break;
            default:
                break;
        }
        return themeIndex;
    }

    /**
     * 注册添加皮肤更新的activity
     *
     * @param activity
     */
    public void addThemeObserveble(ISkinUpdate activity) {
        // contains compares with equals, so registering the same observer twice leaves one entry
        // and it is notified once per update.
        if (!mUpdateActivityList.contains(activity)) {
            mUpdateActivityList.add(activity);
        }
    }


    /**
     * 注销移除皮肤更新的activity
     *
     * @param activity
     */
    public void removeThemeObserveble(ISkinUpdate activity) {
        // Unregistering an observer that was never added does nothing.
        if (mUpdateActivityList.contains(activity)) {
            mUpdateActivityList.remove(activity);
        }
    }

    /**
     * 自身的皮肤更新
     *
     * @param activity
     * @param themeIndex
     */
    public void updateSelfSkin(ISkinUpdate activity, int themeIndex) {
        // Notifies only the given observer, whether or not it is registered, and leaves the list
        // untouched.
        activity.onSkinUpdate(themeIndex);
    }

    /**
     * 更新注册过的activity
     *
     * @param themeIndex
     */
    public void updateSkin(int themeIndex) {
        // Observers are called in registration order on the caller's thread; none may add or
        // remove observers from inside onSkinUpdate, because changing the ArrayList during this
        // for-each loop throws ConcurrentModificationException.
        for (ISkinUpdate activity : mUpdateActivityList) {
            activity.onSkinUpdate(themeIndex);
        }
    }

    private static class Holder {
        private static final SkinManager INSTANCE = new SkinManager();
    }

}
