/*
 * Static helpers that check whether the app's own process is in the foreground, whether the screen
 * is on, and that run a password-protected share flow. Both checks use the context from
 * HbApplication, so they need no activity. The share flow goes from shareAppWithPassword, which
 * asks TaskManager for a link and a password, to popToShare, which shows a bottom popup on the UI
 * thread. Its only visible choice leads to showSharePasswordDialog, where confirming copies the
 * password to the clipboard and sends the link to WeChat.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.HbApplication;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.wxapi.WeChatUtils;
import com.solrevia.core.api.WebApiWithStringsResponse;
import com.solrevia.core.task.TaskManager;

import java.text.MessageFormat;
import java.util.List;

/**
 * 应用的通用操作类
 *
 */
public class AppsUtils {

    /**
     * 判断app是否在前台
     *
     * @return
     */
    public static boolean isAppOnForeground() {

        ActivityManager activityManager = (ActivityManager) HbApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = HbApplication.getContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case is reported as not in the
        // foreground.
        if (appProcesses == null) {
            return false;
        }
        // A process counts only when its name equals the package name exactly and its importance
        // is IMPORTANCE_FOREGROUND, so an extra process named with a suffix such as ":push" never
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 屏幕是否被点亮
     *
     * @return
     */
    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) HbApplication.getContext()
                .getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }


    /**
     * 分享应用
     *
     * @param activity
     * @param appType
     * @param appId
     * @param pid
     * @param appName
     * @param contentViewId
     */
    public static void shareAppWithPassword(final Activity activity, int appType, String appId, String pid,
                                            final String appName, final int contentViewId) {
        // onSuccess reads two strings by position, the share URL at index 0 and the password at
        // index 1, so the response must carry at least two values.
        TaskManager.getInstance().enableAppSharing(appType, appId, pid, new WebApiWithStringsResponse() {
            @Override
            public void onSuccess(String... strings) {
                final String url = strings[0];
                final String password = strings[1];
                // Views may only be touched on the UI thread, so building and showing the popup is
                // posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popToShare(activity, url, password, appName, contentViewId);
                    }
                });
            }
        });

    }


    /**
     * popup to share type select interface
     *
     * @param activity
     * @param shareUrl
     * @param password
     * @param contentViewId contentView的ID
     */
    private static void popToShare(final Activity activity, final String shareUrl, final String password,
                                   final String appName, int contentViewId) {

        // contentViewId only anchors the popup; if the activity has no view with that id, the
        // method returns and the fetched link and password are not shown.
        View main = activity.findViewById(contentViewId);
        if (main == null) {
            return;
        }
        View popContentView = LayoutInflater.from(activity).inflate(
                R.layout.layout_share_pop, null);
        ImageView timeLine = (ImageView) popContentView.findViewById(R.id.share_timeline);
        ImageView friends = (ImageView) popContentView.findViewById(R.id.share_friends);
        ImageView email = (ImageView) popContentView.findViewById(R.id.share_email);

        // Only the friends option stays usable; the timeline and email icons and their labels
        // become INVISIBLE, so they keep their layout space but have no click listener.
        timeLine.setVisibility(View.INVISIBLE);
        email.setVisibility(View.INVISIBLE);
        popContentView.findViewById(R.id.tv_timeline).setVisibility(View.INVISIBLE);
        popContentView.findViewById(R.id.tv_email).setVisibility(View.INVISIBLE);

        // The popup spans the full width and wraps its height, and the last argument makes it
        // focusable.
        final PopupWindow popupWindow = new PopupWindow(popContentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        //set onclick listener
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every click ends by dismissing the popup, and only the share_friends id opens
                // the password dialog.
                switch (view.getId()) {
                    case R.id.share_friends:
                        showSharePasswordDialog(activity, shareUrl, appName, password);
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        };
        friends.setOnClickListener(onClickListener);

        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popWindow_animation);
        // This is a translucent black backdrop, black with alpha 0xB0 out of 0xFF.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // Gravity BOTTOM with CENTER_HORIZONTAL and zero offsets places the popup along the bottom
        // edge of the anchor's window.
        popupWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private static void showSharePasswordDialog(final Activity activity, final String shareUrl, final String appName, final String password) {

        AlertDialog d = new CustomAlertDialogBuilder(activity, R.style.theDialog)
                .setTitle(R.string.share_dialog_title)
                .setPositiveButton(R.string.share_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //copy this password to clipboard
                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the password goes to the clipboard under the label
                        // "share_password"; the URL goes to WeChat below.
                        ClipData clipData = ClipData.newPlainText("share_password", password);
                        clipboardManager.setPrimaryClip(clipData);
                        dialog.dismiss();

                        // If WeChat is not installed, a short toast is shown instead, and the
                        // password stays on the clipboard.
                        WeChatUtils wx = new WeChatUtils();
                        if (wx.isWeiXinInstalled()) {
                            wx.shareTaskToWeChat(shareUrl, appName);
                        } else {
                            ProjectUtil.showToast(activity, R.string.wechat_is_not_installed, Toast.LENGTH_SHORT);
                        }
                    }
                }).setNegativeButton(R.string.share_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage(MessageFormat.format(activity.getString(R.string.share_info), password)).create();
        d.show();
    }
}
