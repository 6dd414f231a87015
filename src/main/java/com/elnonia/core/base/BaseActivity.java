/*
 * Base screen for the app's activities: onCreate records the instance in the static activitis
 * list, registers it for connectivity and skin changes and picks the theme index, and onDestroy
 * undoes those registrations. onResume reapplies the skin when refreshTheme is set, and
 * onSkinUpdate recolors the toolbar. Runtime permission requests store one callback per request
 * code, and onRequestPermissionsResult routes the first grant result back to it. Navigation
 * helpers pair startActivity or finish with slide or bottom transitions, and many one-line aliases
 * forward to them. cancelAuth signs out, finishes every tracked activity and restarts at
 * ExternalActivity through MainActivity.
 */
package com.elnonia.core.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.elnonia.core.view.LoadingDialog;
import com.elnonia.R;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.ui.external.ExternalActivity;
import com.elnonia.ui.gesturecode.GestureLockerController;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.skin.ISkinUpdate;
import com.solrevia.core.director.Director;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * onClick is declared through View.OnClickListener but not defined here, so each concrete subclass
 * must provide it; onSkinUpdate and updateConnectState come from this class.
 */
public abstract class BaseActivity extends AppCompatActivity implements
        View.OnClickListener, ISkinUpdate, ConnectObserver {
    static {
        // Loads the native library solrevia once, when the class is first initialized; if it
        // cannot be found, loading any subclass fails with UnsatisfiedLinkError.
        System.loadLibrary("solrevia");
    }

    /**
     * Request codes for the start-for-result helpers below.
     */
    public static final int CODE_FORRESULT_PROJECT_TEAM = 0x6;
    public static final int CODE_FORRESULT_TASK_MEMBER = 0x7;
    public static final int CODE_FORRESULT_TASK_ENTRY = 0x8;
    public static final int CODE_FORRESULT_TOPIC_WATCHER = 0x9;
    public static final int CODE_FORRESULT_DOCUMENT_VIEWINGMEMBER = 0xA;
    public static final int CODE_FORRESULT_PROJECT_MEMBER = 0xB;
    public static final int CODE_FORRESULT_PROJECT_ADD = 0xC;
    /**
     * Has the same value, 0xC, as CODE_FORRESULT_PROJECT_ADD, so a result for one cannot be told
     * from the other by request code.
     */
    public static final int CODE_FORRESULT_FILE_WATCHER = 0xC;
    public static final int CODE_FORRESULT_TASK_PROJECT = 0x13;
    public static final int CODE_FORRESULT_PROJECT_VISIBILITY = 0x12;
    public static final int CODE_FORRESULT_EVENT_PROJECT = 0x10;
    public static final int CODE_FORRESULT_EVENT_MEMBERS = 0x11;
    public static final int CODE_FORRESULT_EVENT_REPEAT = 0x14;
    public static final int CODE_FORRESULT_PICTURE_PROJECT = 0x15;
    public static final int CODE_FORRESULT_PICTURE_FOLDER = 0x16;
    public static final int CODE_FORRESULT_PROJECT_SETTING = 0x17;
    public static final int CODE_FORRESULT_AT_MEMBERS = 0x18;
    public static final int CODE_FORRESULT_AT_MEMBERS_TODO = 0x19;
    public static final int CODE_FORRESULT_ADD_MEMBERS = 0x1A;
    public static final int CODE_FORRESULT_PROJECT_TEMPLATE = 0x1B;
    public static final int CODE_FORRESULT_ADDMEMBER_SEARCH = 0x1C;
    public static final int CODE_FORRESULT_SELECT_TEAM_LOGO = 0x1D;
    public static final int CODE_FORRESULT_SELECT_COUNTRY = 0x1E;
    /**
     * RC_NAME is 0, the same code that launchForResult(Intent) uses.
     */
    public static final int RC_ATTACHMENT = 0x5;
    public static final int RC_ENTRY = 0xF;
    public static final int RC_MEMBER = 0x2;
    public static final int RC_NAME = 0x0;
    public static final int RC_WATCHER = 0x3;
    public static final int CORE_SUCCESS_RESPONSE=200;
    public static final int CORE_FAILERURE_RESPONSE=400;

    /**
     * Set to this in onCreate, so it is null before onCreate runs; the permission methods pass it
     * to the system permission calls.
     */
    public BaseActivity mActivity;
    /** The older screens' names for mActivity. */
    public BaseActivity activity, context;
    /**
     * Starts at 0, and onCreate treats 0 as unset: it becomes 1 with a refresh flagged, and then
     * the saved index replaces it if different. Example: a saved index of 3 goes 0 to 1 to 3 with
     * refreshTheme true, and a saved index of 1 still leaves refreshTheme true.
     */
    protected int mCurrentThemeIndex = 0;
    /**
     * Set by onCreate, read in onResume to reapply the skin, and cleared by onSkinUpdate.
     */
    protected boolean refreshTheme = false;
    /**
     * Fully qualified class name of the concrete subclass, set in onCreate.
     */
    public String mTag_activityName;
    /**
     * Filled by the toolbar setup methods or by the fallback in initActionBar; onSkinUpdate
     * recolors it only when it is non-null.
     */
    protected Toolbar mToolBar;
    /**
     * Holds every BaseActivity between its onCreate and onDestroy; cancelAuth finishes each one.
     * Because the list is static, it keeps these activities referenced until their onDestroy runs.
     */
    public static ArrayList<Activity> activitis = new ArrayList<Activity>();

    public static final int EXTERNAL_STORAGE_REQUEST_CODE = 0x1F4;
    public static final int REQUEST_SYSTEM_UPLOAD = 0x6F;

    /**
     * Used only by requestAllNeedPermissions; onRequestPermissionsResult has no case for it, so
     * that result reaches only super.
     */
    public static final int ALL_PERMISSIONS_REQUEST_CODE = 0x1F3;


    /**
     * Callback for the storage group, kept until the result arrives; a newer storage request
     * replaces it, and the older callback is then never called.
     */
    private RequestPermissionCallback mRequestStoragePermissionCallback;
    /**
     * CAMERA and PICTURE are plain request codes 0xD and 0xE, separate from the permission group
     * codes.
     */
    public static final int CAMERA = 0xD;
    public static final int PICTURE = 0xE;
    private RequestPermissionCallback mRequestCameraPermissionCallback;
    /**
     * Asked for together by requestAllNeedPermissions: the union of the contact, storage and
     * camera groups.
     */
    private static final String[] allNeedPermissions = {

            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,

            Manifest.permission.CAMERA};
    /**
     * Wrapped in an ArrayList because the fixed-size list from Arrays.asList throws on
     * iterator.remove(). The list is static and shared by every activity, so an entry removed once
     * granted stays removed for the life of the process.
     */
    private static final List<String> needPermissionList = new ArrayList<String>(Arrays.asList(allNeedPermissions));


    /**
     * 请求权限
     */
    public void requestPermission(int idPermission, @NonNull RequestPermissionCallback callback) {
        // Below Android 6.0, grants happen at install time, so the callback gets granted() at once
        // and nothing is stored. onCreate must already have run, because mActivity has to be set.
        // An idPermission outside the three group codes matches no case, and its callback is never
        // called.
        if (!isNeedRunTimeCheckPermission()) {
            callback.granted();
            return;
        }

        switch (idPermission) {
            case EXTERNAL_STORAGE_REQUEST_CODE:
                mRequestStoragePermissionCallback = callback;
                // Only the first permission of each group is checked: if WRITE_EXTERNAL_STORAGE is
                // granted, the whole group counts as granted without a request.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Asks for the whole group; the answer comes back in
                    // onRequestPermissionsResult under the same code.
                    ActivityCompat.requestPermissions(mActivity, storagePermissions, idPermission);
                } else {
                    mRequestStoragePermissionCallback.granted();
                }
                break;

            case CAMERA_REQUEST_CODE:
                mRequestCameraPermissionCallback = callback;
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, cameraPermissions, idPermission);
                } else {
                    mRequestCameraPermissionCallback.granted();
                }
                break;
            case CONTACT_REQUEST_CODE:
                mRequestContactPermissionCallback = callback;
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, contactsPermissions, idPermission);
                } else {
                    mRequestContactPermissionCallback.granted();
                }
                break;
        }
    }

    /**
     * Group request codes and permission arrays used by requestPermission; because they are static
     * finals, declaring them after that method has no effect.
     */
    public static final int CONTACT_REQUEST_CODE = 0x1F6;
    public static final int CAMERA_REQUEST_CODE = 0x1F5;
    public static final String[] contactsPermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    private RequestPermissionCallback mRequestContactPermissionCallback;


    /**
     * app需要的所有权限
     */
    public void requestAllNeedPermissions() {

        // On API 23 and above, drops permissions already granted and, if any remain, asks for them
        // all in one request; below API 23 it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //移除已经被允许过的权限
            Iterator<String> iterator = needPermissionList.iterator();
            while (iterator.hasNext()) {
                String permission = iterator.next();
                if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                    iterator.remove();
                }
            }

            if (needPermissionList.size() != 0) {

                ActivityCompat.requestPermissions(mActivity, needPermissionList.toArray(new String[needPermissionList.size()]), ALL_PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Routes each group result to its stored callback using only grantResults[0]; for storage,
     * WRITE granted with READ denied still calls granted(). An empty grantResults array, as when
     * the request is interrupted, calls denied(). Callbacks stay stored after they are used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQUEST_CODE:
                if (mRequestStoragePermissionCallback != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mRequestStoragePermissionCallback.granted();

                    } else {
                        mRequestStoragePermissionCallback.denied();
                    }
                }
                break;

            case CAMERA_REQUEST_CODE:

                if (mRequestCameraPermissionCallback != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mRequestCameraPermissionCallback.granted();
                    } else {
                        mRequestCameraPermissionCallback.denied();
                    }
                }
                break;
            case CONTACT_REQUEST_CODE:
                if (mRequestContactPermissionCallback != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mRequestContactPermissionCallback.granted();

                    } else {
                        mRequestContactPermissionCallback.denied();
                    }
                }
                break;

        }
    }

    public void showProgress(boolean show) {

    }

    /**
     * Registers this screen with the activity list, the connectivity receiver and SkinManager;
     * onDestroy undoes all three, so an override must call super in both methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        activity = context = this;
        ProjectUtil.initCache(mActivity);
        ConnectivityChangeReceiver.attach(this);
        activitis.add(mActivity);
        mTag_activityName = mActivity.getClass().getName();

        SkinManager.getInstance().addThemeObserveble(this);
        int newIndex = WtSharedPreferences.getThemeIndexPreference(this);

        if (mCurrentThemeIndex == 0) {
            mCurrentThemeIndex = 1;
            refreshTheme = true;
        }

        if (mCurrentThemeIndex != newIndex) {
            mCurrentThemeIndex = newIndex;
            refreshTheme = true;
        }

    }

    /**
     * Gesture lock tracking runs only while signed in and pairs with onStop. The offline banner,
     * on layouts that have tv_unconnect, is set here from the current network state;
     * updateConnectState changes it afterwards.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (HbSessionContext.getInstance().isSignedin()) {
            GestureLockerController.getInstance().onActivityStart();
        }

        View tv_unconnect = findViewById(R.id.tv_unconnect);
        if (tv_unconnect != null) {
            if (NetUtils.isNetworkAvailable()) {
                tv_unconnect.setVisibility(View.GONE);
            } else {
                tv_unconnect.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reapplies the saved theme when onCreate flagged a change; the JPush resume call pairs with
     * the pause call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        if (refreshTheme) {
            SkinManager.getInstance().updateSelfSkin(this, mCurrentThemeIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Mirrors onStart; a screen finished by cancelAuth stops after signout, so it skips
     * onActivityStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (HbSessionContext.getInstance().isSignedin()) {
            GestureLockerController.getInstance().onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activitis.remove(mActivity);
        ConnectivityChangeReceiver.detach(this);
        SkinManager.getInstance().removeThemeObserveble(this);
    }

    /**
     * Back runs finishAnim first, to set the exit transition, and still passes the key on to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAnim();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当需要改变toolbar的title的时候需要调用此方法
     */
    @Nullable
    public Toolbar initToolBarAndSetSupportActionBar(int titleId, boolean showHomeAsUp) {
        // A missing string resource gives an empty title instead of throwing.
        String title;
        try {
            title = getResources().getString(titleId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            title = "";
        }

        return initToolBarAndSetSupportActionBar(title, showHomeAsUp);
    }

    /**
     * Set by initActionBar; stays null if there is neither a theme action bar nor a view with id
     * toolbar.
     */
    private ActionBar mActionBar;

    /**
     * 初始化ActionBar
     */
    public void initActionBar(String title) {
        // Needs either an action bar from the theme or a view with id toolbar, because the title
        // is set on mActionBar directly; a null title becomes empty.
        initActionBar();
        if (title == null) {
            mActionBar.setTitle("");
        } else {
            mActionBar.setTitle(title);
        }
    }

    /**
     * Prefers the theme's action bar and installs the layout's toolbar only when there is none. It
     * always turns on the home-as-up arrow and applies the popwindow_elevation dimension.
     */
    private void initActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            mToolBar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolBar == null) {
                return;
            }
            setSupportActionBar(mToolBar);
            mActionBar = getSupportActionBar();
        }
        mActionBar.setElevation(getResources().getDimension(R.dimen.popwindow_elevation));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    /**
     * 初始化Toolbar
     *
     * @param showHomeAsUp 当为true时，显示左上角的返回箭头
     */
    @Nullable
    public Toolbar initToolBarAndSetSupportActionBar(String title, boolean showHomeAsUp) {
        // Returns null when the layout has no view with id toolbar; otherwise sets the title,
        // installs the toolbar as the action bar and sets the up arrow from showHomeAsUp.
        mToolBar = (Toolbar) this.findViewById(R.id.toolbar);
        if (mToolBar != null) {
            mToolBar.setTitle(title);
            setSupportActionBar(mToolBar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(showHomeAsUp);
            }
        }
        return mToolBar;
    }

    /**
     * overridePendingTransition takes effect only straight after startActivity or finish, which is
     * why each helper pairs the two calls. A push slides in from the right, and finishAnim
     * reverses it.
     */
    public void startActivityAnim(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
    }

    /**
     * Modal style: the new screen enters from the bottom while the old one fades; finishAnim2
     * reverses it.
     */
    public void startActivityAnim2(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_enter_bottom, R.anim.activity_exit_alpha);
    }

    public void startActivityAnimforResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
    }

    public void startActivityAnim2forResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_enter_bottom, R.anim.activity_exit_alpha);
    }

    /**
     * Slides back out to the right, reversing startActivityAnim.
     */
    public void finishAnim() {
        finish();
        overridePendingTransition(R.anim.activity_enter_left,
                R.anim.activity_exit_right);
    }

    public void finishAnim2() {
        finish();
        overridePendingTransition(R.anim.activity_enter_alpha,
                R.anim.activity_exit_bottom);
    }

    /**
     * Does nothing when not signed in. Otherwise it signs out, finishes every tracked activity,
     * then uses MainActivity.mainActivity_ to open ExternalActivity; type 1 adds SIGNIN_TIMEOUT
     * set to true, and other types add no extra. If mainActivity_ is null, no screen is opened.
     */
    public static void cancelAuth(int type){
        if (HbSessionContext.getInstance().isSignedin()) {
            HbSessionContext.getInstance().signout();
            for (Activity activity : activitis) {
                activity.finish();
            }
            if (MainActivity.mainActivity_ != null) {
                Intent intent = new Intent(MainActivity.mainActivity_, ExternalActivity.class);
                switch (type) {
                    case 1:
                        intent.putExtra(HbResultCode.SIGNIN_TIMEOUT, true);
                        break;
                }
                MainActivity.mainActivity_.startActivityAnim(intent);
                MainActivity.mainActivity_.finish();
            }
        }
    }

    /**
     * 是否需要运行时检查权限
     */
    public boolean isNeedRunTimeCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   //6.0才用动态权限
            return true;
        }
        return false;
    }

    /**
     * ConnectObserver callback: hides the tv_unconnect banner when valid, shows it otherwise, and
     * does nothing on layouts without that view.
     */
    @Override
    public void updateConnectState(boolean valid) {
        View tv_unconnect = findViewById(R.id.tv_unconnect);
        if (tv_unconnect != null) {
            if (valid) {
                tv_unconnect.setVisibility(View.GONE);
            } else {
                tv_unconnect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears refreshTheme even when Director is not yet inited or there is no toolbar. Values 1 to
     * 6 pick the matching theme color and popup style, and any other value leaves the toolbar
     * unchanged. A toolbar reached only through an existing theme action bar is not held in
     * mToolBar, so it is not recolored.
     */
    @Override
    public void onSkinUpdate(int which) {
        refreshTheme = false;
        if (!Director.getInstance().isInited()) {
            return;
        }
        if (mToolBar != null) {
            switch (which) {
                case 1:
                    mToolBar.setBackgroundColor(getResources().getColor(R.color.theme_color1));
                    mToolBar.setPopupTheme(R.style.Toolbar_Popup_theme1);
                    break;
                case 2:
                    mToolBar.setBackgroundColor(getResources().getColor(R.color.theme_color2));
                    mToolBar.setPopupTheme(R.style.Toolbar_Popup_theme2);
                    break;
                case 3:
                    mToolBar.setBackgroundColor(getResources().getColor(R.color.theme_color3));
                    mToolBar.setPopupTheme(R.style.Toolbar_Popup_theme3);
                    break;
                case 4:
                    mToolBar.setBackgroundColor(getResources().getColor(R.color.theme_color4));
                    mToolBar.setPopupTheme(R.style.Toolbar_Popup_theme4);
                    break;
                case 5:
                    mToolBar.setBackgroundColor(getResources().getColor(R.color.theme_color5));
                    mToolBar.setPopupTheme(R.style.Toolbar_Popup_theme5);
                    break;
                case 6:
                    mToolBar.setBackgroundColor(getResources().getColor(R.color.theme_color6));
                    mToolBar.setPopupTheme(R.style.Toolbar_Popup_theme6);
                    break;

            }
        }


    }

    // The older screens' names for the navigation and title calls above.

    private LoadingDialog mLoadingDialog;

    /**
     * Created on the first call and reused by this activity afterwards.
     */
    public LoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        return mLoadingDialog;
    }

    /**
     * openActivity, launchActivity and launch give the slide push; openActivityModal gives the
     * bottom entry.
     */
    public void openActivity(Intent intent) {
        startActivityAnim(intent);
    }

    public void launchActivity(Intent intent) {
        startActivityAnim(intent);
    }

    public void openActivityModal(Intent intent) {
        startActivityAnim2(intent);
    }

    /**
     * Uses the same slide transition as startActivityAnim, with a request code.
     */
    public void launchForResult(Intent intent, int requestCode) {
        startActivityAnimforResult(intent, requestCode);
    }

    /**
     * goBack, navigateBack, closePage and finishActivity all finish with the slide-out transition;
     * cancel uses the modal one.
     */
    public void goBack() {
        finishAnim();
    }

    public void navigateBack() {
        finishAnim();
    }

    public void closePage() {
        finishAnim();
    }

    public void finishActivity() {
        finishAnim();
    }

    /**
     * These title setters all forward to Activity.setTitle.
     */
    public void setActionBarTitle(CharSequence title) {
        setTitle(title);
    }

    public void setActionBarTitle(int titleRes) {
        setTitle(titleRes);
    }

    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    // group F: the older task screens' one-argument start calls
    public void launch(Intent intent) {
        startActivityAnim(intent);
    }

    /**
     * Uses request code 0, the same value as RC_NAME, so its result arrives under that code.
     */
    public void launchForResult(Intent intent) {
        startActivityAnimforResult(intent, 0);
    }

    // Group E: older screens' names (feed, page, post and combined detail screens).

    public final BaseActivity aContext = this;

    public void setHeaderTitle(int titleRes) {
        setTitle(titleRes);
    }

    /**
     * Unlike initToolBarAndSetSupportActionBar(int), a missing string resource throws here,
     * because getString is not guarded.
     */
    public ActionBar setupActionBar(int titleRes) {
        return setupActionBar(getString(titleRes));
    }

    public void cancel() {
        finishAnim2();
    }

    // group D: the older chat screens' action bar call.

    /** Shows the layout's toolbar as the action bar with this title; returns that action bar. */
    public ActionBar setupActionBar(String title) {
        // Returns the action bar that initActionBar has just titled.
        initActionBar(title);
        return getSupportActionBar();
    }
}
