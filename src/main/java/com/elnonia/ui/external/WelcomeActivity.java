/*
 * Splash screen that waits two seconds and then routes the user. A signed-in user goes to the ad
 * screen if a current cached ad with a downloaded image exists, otherwise to MainActivity. Anyone
 * else is set up as a stranger and sent to ExternalActivity. Each resume also updates
 * version-related preference flags, and onDestroy stores the current version code. The route
 * subscription is disposed in onPause, so leaving before the delay ends cancels navigation until
 * the next onResume starts a new timer.
 */
package com.elnonia.ui.external;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.elnonia.R;
import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbApplication;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.uipublic.AdvertisementActivity;
import com.solrevia.core.ad.AD;
import com.solrevia.core.ad.ADManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    private Intent intent_goto;
    /**
     * Set by saveToSharedPreferences and later saved by onDestroy; stays 0 if the package lookup
     * throws.
     */
    private int current_version = 0;
    private Disposable routeDisposable;

    private SharedPreferences sharedPreferences;
    /**
     * Created in saveToSharedPreferences and reused by onDestroy, so onDestroy relies on onResume
     * having run first.
     */
    private SharedPreferences.Editor edit;

    static {
        // Loads the native library when the class is first initialized, before any instance
        // exists.
        System.loadLibrary("solrevia");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        sharedPreferences = WtSharedPreferences.getSharedPreferences(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String imei = AttrAboutPhone.getIMEI(this);
        // Stores the device IMEI in preferences on every start.
        WtSharedPreferences.setIMEI(this, imei);
    }

    @Override
    protected void onResume() {
        
        super.onResume();

        JPushInterface.onResume(this);
        saveToSharedPreferences();
        // 判断用户是否已经登录
        if ((HbSessionContext.getInstance().isSignedin())) {
            ProjectUtil.initCache(HbApplication.getContext());
            // The ad bundle is built once per resume, before the timer starts, so a later change
            // to the ad cache does not affect this route.
            Bundle adBundle = getAdDatas();
            // The timer emits once after two seconds; observeOn moves the branch to the main
            // thread, where the activities are started.
            routeDisposable = Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(time -> Observable.just(adBundle == null))
                    .subscribe(isNullAdBundle -> {
                        if (isNullAdBundle) {
                            intent_goto = new Intent(this, MainActivity.class);
                            intent_goto.putExtra(MainActivity.TYPE_FROM, true);
                            startActivity(intent_goto);
                            finish();
                        } else {
                            intent_goto = new Intent(this, AdvertisementActivity.class);
                            intent_goto.putExtras(adBundle);
                            startActivity(intent_goto);
                            finish();
                            overridePendingTransition(R.anim.activity_enter_right,
                                    R.anim.activity_exit_left);
                        }
                    });
        } else {
            // Not signed in: prepares the stranger state right away, then goes to ExternalActivity
            // after the same two-second delay.
            ProjectUtil.initAsStranger();
            intent_goto = new Intent(this, ExternalActivity.class);
            routeDisposable = Observable.just(1)
                    .delay(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    aVoid -> {
                        startActivity(intent_goto);
                        finish();
                        overridePendingTransition(R.anim.activity_enter_right,
                                R.anim.activity_exit_left);
                    });
        }
    }

    /**
     * Returns null unless the cache has an ad for the current time with at least one image URL and
     * an image file already saved under SAVE_IMAGE_FILE_PATH plus the ad id. Otherwise it returns
     * the link, local image path and display duration under fixed keys.
     */
    private Bundle getAdDatas() {
        AD adData = ADManager.getInstance().fetchCurrentTimeADFromCache();
        if (adData != null) {
            String[] imageUrls = adData.getImageUrls();
            if (imageUrls.length > 0) {
                String linkUrl = adData.getLinkUrl();
                long adDuration = adData.getDisplayDuration();
                String adImagePath = Constants.SAVE_IMAGE_FILE_PATH + adData.getAdId();

                File file = new File(adImagePath);
                if (file.exists()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("linkUrl", linkUrl);
                    bundle.putString("imagePath", adImagePath);
                    bundle.putLong("adDuration", adDuration);
                    return bundle;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    public void saveToSharedPreferences() {

        edit = sharedPreferences.edit();

        // 检查版本
        int sp_version = sharedPreferences.getInt("VersionCode", 0);

        try {
            current_version = this.getPackageManager()
                    .getPackageInfo("com.elnonia", PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // A new or first-run version turns on showguide and commits it before the update flags are
        // written.
        if (current_version != sp_version) {
            edit.putBoolean("showguide", true);
        }
        edit.commit();

        // 检查本版本项目更新
        edit.putBoolean("ischeckupdate", true);

        if (current_version != sp_version) {
            // On a version change, useTime is set back 45 days minus 20 minutes: 1000L*60*60*24*45
            // is 3,888,000,000 ms and 1000*60*20 is 1,200,000 ms, so the value is 3,886,800,000 ms
            // before now.
            edit.putLong("useTime", System.currentTimeMillis() - 1000L * 60
                    * 60 * 24 * 45 + 1000 * 60 * 20);
        }

        edit.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so the splash cannot be left before routing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        if (routeDisposable != null) {
            // Cancels a pending route so no activity is started after this screen leaves the
            // foreground.
            routeDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recording the version here means the next launch sees matching codes and skips the
        // version-change resets.
        edit.putBoolean("showguide", false);
        edit.putInt("VersionCode", current_version);
        edit.commit();

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one.
        setIntent(intent);
    }
}
