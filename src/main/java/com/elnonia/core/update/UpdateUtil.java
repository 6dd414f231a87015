/*
 * Drives the update flow for one activity: it asks the server for the latest release or beta
 * version, compares it with the installed versionCode, shows an update dialog, and, once the
 * permission request succeeds, starts UpdateDownloadService. Server callbacks move their UI work
 * onto the main thread with runOnUiThread. checkConnectInfo separately records the current
 * connection type in conType and conType_str. checkElnoniaStaffIdentity reports through a callback
 * whether the user has a fixed email or belongs to a team with a fixed id.
 */
package com.elnonia.core.update;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.data.entity.AppInfo_Update;
import com.elnonia.ui.external.settings.AboutActivity;
import com.solrevia.core.api.WebApiCheckVersionResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.director.Director;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

import java.util.List;

public class UpdateUtil {

    BaseActivity mActivity;
    /**
     * Possible values of conType, written by checkConnectInfo; NULL means neither network is
     * connected.
     */
    public final int WIFI = 1;
    public final int MOBILE = 0;
    public final int NULL = -1;
    public int conType = -1;
    /**
     * Values of AppInfo_Update.type that choose the buttons in promptUpdate.
     */
    public final int FORCE = 2;
    public final int IMPORTANT = 1;
    /**
     * Installed versionCode, refreshed by update and updateBeta; it stays 0 if the package lookup
     * fails, and then any server version above 0 counts as newer.
     */
    int versionCode = 0;
    public String conType_str;

    public UpdateUtil(BaseActivity ctx) {
        mActivity = ctx;
    }

    /**
     * Wi-Fi wins when both networks are connected, and mobile is only checked otherwise; a null
     * NetworkInfo counts as not connected. The type is stored in conType and returned, and
     * conType_str gets a readable description.
     */
    public int checkConnectInfo() {
        String str = "当前网络连接状态为：";
        ConnectivityManager conMng = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = conMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifi = wifiInfo == null ? State.UNKNOWN : wifiInfo.getState();
        NetworkInfo networkInfo = conMng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State mobile = null;
        if (networkInfo != null) {
            mobile = networkInfo.getState();
        }
        if (wifi.equals(State.CONNECTED)) {
            conType = WIFI;
            str += "wifi连接";
        } else if ((mobile == null ? ""
                : mobile.toString()).equals(State.CONNECTED.toString())) {
            conType = MOBILE;
            str += "GPRS网络连接";
        } else {
            conType = NULL;
            str += "没有检查到网络连接";
        }
        conType_str = str;
        return conType;
    }

    public void updateBeta(final boolean showNoNewVersionToast) {
        // 比较版本，加载 更新信息
        try {
            PackageInfo pkginfo = mActivity.getPackageManager().getPackageInfo("com.elnonia", PackageManager.GET_CONFIGURATIONS);
            versionCode = pkginfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Director.getInstance().checkAndroidBetaVersion(new WebApiCheckVersionResponse() {
            @Override
            public void onSuccess(final int version, final String versionName, final String desc, final String downLoadUrl) {
                // Strictly greater, so an equal server version counts as no update; a newer one
                // has its name stored in preferences and opens the dialog with the beta title.
                if (version > versionCode) {
                    WtSharedPreferences.setNewVersion(mActivity, versionName);
                    final AppInfo_Update info_update = new AppInfo_Update();
                    info_update.type = IMPORTANT;
                    info_update.url_path = downLoadUrl;
                    info_update.versionCode = version;
                    info_update.versionName = versionName;
                    info_update.desc = desc;
                    info_update.date = System.currentTimeMillis();
                    /**
                     * 更新信息变更 升级提示
                     */
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            promptUpdate(info_update, true);
                        }
                    });
                } else {
                    // Unlike update, the stored version name is cleared only when the toast is
                    // requested.
                    if (showNoNewVersionToast) {
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ProjectUtil.showToast(mActivity, R.string.no_new_beta, Toast.LENGTH_SHORT);
                                WtSharedPreferences.setNewVersion(mActivity, "");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 从服务器获取对应于自己的心版本信息
     */
    public void update(final boolean shownonew) {

        // 比较版本，加载 更新信息
        try {
            PackageInfo pkginfo = mActivity.getPackageManager().getPackageInfo("com.elnonia", PackageManager.GET_CONFIGURATIONS);
            versionCode = pkginfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // shownonew may be true only when mActivity is an AboutActivity, since its progress dialog
        // is reached through that cast; both result branches dismiss it.
        if (shownonew) {
            ((AboutActivity) mActivity).getProgress().show();
        }

        Director.getInstance().checkAndroidReleaseVersion(new WebApiCheckVersionResponse() {
            @Override
            public void onSuccess(final int version, final String versionName, final String desc, final String downLoadUrl) {
                if (version > versionCode) {
                    WtSharedPreferences.setNewVersion(mActivity, versionName);
                    final AppInfo_Update info_update = new AppInfo_Update();
                    info_update.type = IMPORTANT;
                    info_update.url_path = downLoadUrl;
                    info_update.versionCode = version;
                    info_update.versionName = versionName;
                    info_update.desc = desc;
                    info_update.date = System.currentTimeMillis();
                    /**
                     * 更新信息变更 升级提示
                     */
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (shownonew) {
                                ((AboutActivity) mActivity).getProgress().dismiss();
                            }
                            promptUpdate(info_update, false);
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (shownonew) {
                                ((AboutActivity) mActivity).getProgress().dismiss();
                                ProjectUtil.showToast(mActivity, R.string.noNewVersion, Toast.LENGTH_SHORT);
                            }
                            // The stored version name is cleared whenever no newer release exists,
                            // whether or not the toast is shown.
                            WtSharedPreferences.setNewVersion(mActivity, "");
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新提示对话框
     */
    public void promptUpdate(final AppInfo_Update appInfo, boolean isBeta) {
        String name = mActivity.getResources().getString(R.string.app_name);
        String content = "";
        // Without a versionName the message is the app name and the version label only, and desc
        // is left out as well.
        if (appInfo.versionName != null) {
            content = name + "\n版本：" + appInfo.versionName + "\n" + appInfo.desc;
        } else {
            content = name + "\n版本：";
        }

        AlertDialog.Builder dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog);
        dialog.setIconAttribute(android.R.attr.alertDialogIcon).setMessage(content);
        if (isBeta) {
            dialog.setTitle(R.string.update_title_beta);
        } else {
            dialog.setTitle(R.string.update_title);
        }
        dialog.create();
        // FORCE makes the dialog non-cancelable, offering a download or finishing the activity;
        // IMPORTANT allows dismissal with a later button; any other type gets no buttons. update
        // and updateBeta both pass IMPORTANT.
        switch (appInfo.type) {
            case FORCE:
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.update_now, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downloadNew(appInfo.url_path);
                        dialog.cancel();
                    }
                })
                        .setNegativeButton(R.string.update_exitapp, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                mActivity.finish();
                            }
                        });
                break;
            case IMPORTANT:
                dialog.setCancelable(true);
                dialog.setPositiveButton(R.string.update_now, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downloadNew(appInfo.url_path);
                        ProjectUtil.showToast(mActivity, mActivity.getResources().getString(R.string.start_download_new_version), Toast.LENGTH_SHORT);
                        dialog.cancel();
                    }
                })
                        .setNegativeButton(R.string.update_later, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                break;
        }
        // A dialog cannot attach its window to a finishing activity, so it is not shown then.
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    // 启动下载更新.
    public void downloadNew(final String url) {
        // A running UpdateDownloadService means a download is already under way, so only a toast
        // appears and no second start is issued.
        if (isServiceRunning(UpdateDownloadService.class.getName())) {
            ProjectUtil.showToast(mActivity, R.string.update_downloading, Toast.LENGTH_SHORT);
        } else {
            // 500 is the request code given to requestPermission. On grant the URL goes into the
            // static Constants.update_filepath before startService, because the service reads it
            // from there and the Intent carries no extras.
            mActivity.requestPermission(500, new RequestPermissionCallback() {
                @Override
                public void granted() {
                    Constants.update_filepath = url;
                    Intent updateIntent = new Intent(mActivity, UpdateDownloadService.class);
                    mActivity.startService(updateIntent);
                }

                @Override
                public void denied() {
                    ProjectUtil.showToast(mActivity, R.string.no_extornal_storage_permission,Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Scans every running service that ActivityManager reports for an exact class-name match,
     * returning false at once on an empty list; from Android O the list covers only the caller's
     * own services, which still includes UpdateDownloadService.
     */
    public boolean isServiceRunning(String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 检查是否worktile员工
     */
    public void checkElnoniaStaffIdentity(@NonNull final CheckStaffIdentityCallback callback) {
        // The teams are fetched first, and each successful response calls callback.onFinish once.
        TeamManager.getInstance().getTeams(new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] responseObjects) {
                String meEmail = HbSessionContext.getInstance().getUserMe().getEmail();
                // A user whose email equals the fixed string passes without the team check;
                // otherwise the result is true as soon as one team has the fixed id, and false
                // when none does, including an empty team array.
                if (!"company.example".equals(meEmail)) {
                    // responseObjects has to be a Team[]; any other array type throws
                    // ClassCastException here.
                    Team[] teams = (Team[]) responseObjects;
                    for (Team team : teams) {
                        if ("5138f9e5a5e678".equals(team.getTeamId())) {
                            callback.onFinish(true);
                            return;
                        }
                    }
                    callback.onFinish(false);
                } else {
                    callback.onFinish(true);
                }
            }
        });
    }

    public interface CheckStaffIdentityCallback {
        @WorkerThread
        void onFinish(boolean isElnoniaStaff);
    }
}
