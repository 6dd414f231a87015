/*
 * Settings hub whose rows call the public onClick* methods, each of which opens another screen,
 * toggles a stored preference or runs a dialog. Resident-notification and reminder-ring state are
 * kept in WtSharedPreferences; setResident and setRing read them back into their labels after
 * onCreate and after each change. The ringtone picker is started with request code 0, and its
 * result is stored in onActivityResult. A language change rewrites the resource configuration,
 * saves the choice and restarts MainActivity. Sign-out unregisters the push id, logs out on the
 * server and clears notifications.
 */
package com.elnonia.ui.external.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.ResidentNotifyHandler;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.graph.ExternalDataContext;
import com.elnonia.ui.gesturecode.GestureLockerController;
import com.elnonia.ui.gesturecode.GestureSetupActivity;
import com.elnonia.ui.gesturecode.GestureVerifyActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.skin.ChangeSkinActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uipublic.WebViewActivity;
import com.elnonia.wxapi.WeChatUtils;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.director.Director;

import java.util.Locale;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolBarAndSetSupportActionBar(R.string.setting, true);

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        try {
            // Version lookup uses a fixed package name; on failure the version label keeps its
            // layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.elnonia", PackageManager.GET_CONFIGURATIONS);
            String version_str = packageInfo.versionName;
            tv_version.setText(version_str);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both labels are filled from stored preferences in onCreate, so they match the saved
        // state when the screen first appears.
        setResident();

        setRing();
    }

    /**
     * These public methods that take one View are not called from this class; that signature
     * matches layout onClick bindings.
     */
    public void onClickAccount(View view) {
        startActivityAnim(new Intent(mActivity, AccountManagementActivity.class));
    }

    public void onClickGestureLock(View view) {
        // If a gesture lock is already saved, the user must verify it first, and the verify screen
        // gets a type extra of 111. Otherwise gesture setup starts.
        boolean isOpen = GestureLockerController.getInstance().hasSaveUserLocked();
        Intent intent = new Intent();
        if(isOpen){
            intent.setClass(mActivity, GestureVerifyActivity.class);
            intent.putExtra("type", 111);
        } else {
            intent.setClass(mActivity, GestureSetupActivity.class);
        }
        startActivityAnim(intent);
    }

    public void onClickNotify(View view) {
        startActivityAnim(new Intent(mActivity, SettingsNotifyActivity.class));
    }

    public void onClickResidentNotify(View view) {
        // Flips the stored flag, then reads it back, so the label, the analytics event and the
        // notification all follow the stored value.
        boolean isResident=WtSharedPreferences.isOngoing(mActivity);
        WtSharedPreferences.setOngoing(mActivity, !isResident);
        setResident();
        if (WtSharedPreferences.isOngoing(mActivity)) {
            AnalyticsAgent.onLogEvent(EventNames.settings_advanced_ongoing_on);
            ResidentNotifyHandler.show(mActivity);
        } else {
            AnalyticsAgent.onLogEvent(EventNames.settings_advanced_ongoing_off);
            ResidentNotifyHandler.dismiss(mActivity);
        }
    }


    public void onClickRing(View view) {
        Intent in = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        String ring = WtSharedPreferences.getRemindRing(mActivity);
        // 选择默认
        Uri uri;
        // With no stored ring, the picker preselects the system default alarm sound; otherwise the
        // stored URI string is parsed.
        if (TextUtils.isEmpty(ring)) {
            uri = RingtoneManager.getActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM);
        } else {
            uri = Uri.parse(ring);
        }
        // The picker lists notification sounds and offers a default entry that points at the
        // system default notification sound.
        in.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        in.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        in.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // 设置默认铃声
        in.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Request code 0 is what onActivityResult checks for.
        startActivityForResult(in, 0);
    }

    public void onClickSkin(View view) {
        startActivityAnim(new Intent(mActivity, ChangeSkinActivity.class));
    }

    public void onClickLanguage(View view) {
        showChangeLanguageDialog();
    }

    public void onClickHelp(View view) {
        startActivityAnim2(new Intent(this,WebViewActivity.class)
                .putExtra("url", "https://my.app.example/help")
                .putExtra("title",getString(R.string.app_name)));
    }

    public void onClickSupportFeedBack(View view) {
        startActivityAnim(new Intent(mActivity, SupportAndFeedbackActivity.class));
    }

    public void onClickEvaluate(View view) {
        // The evaluated flag is saved before the store is launched, so it is set even when no
        // market app exists.
        Editor e = WtSharedPreferences.getSharedPreferences(this).edit();
        e.putBoolean("evaluated", true);
        e.apply();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(mActivity, R.string.nomarket, Toast.LENGTH_LONG).show();;
        }
    }

    public void onClickAbout(View view) {
        startActivityAnim(new Intent(mActivity , AboutActivity.class));
    }

    public void onClickRoadMap(View view) {
        // Opens the task board with a fixed project name and id rather than one of the user's
        // projects.
        startActivityAnim(new Intent(mActivity, ProjectTaskBoardActivity.class)
                .putExtra("projectName", "Product Roadmap")
                .putExtra("projectId", "142c1ba50d985b"));
    }

    public void onClickShare(View view) {
        popToShare();
    }

    public void onClickSignOut(View view) {
        // Unregisters this device's push registration id in the background while logout runs. Both
        // paths show progress and sign the session out when they finish.
        new Http_Unregister_Push().execute(JPushInterface.getRegistrationID(mActivity));
        httpLogout();
        ProjectUtil.refreshAppWidget(mActivity);
        // Every notification this app has posted is cleared at once, without waiting for either
        // request.
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * The rows on this screen use the named onClick* methods, so this override does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择铃声
        if (resultCode == RESULT_OK && requestCode == 0) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                // After saving, setRing re-reads the preference so the label shows the new
                // ringtone's title.
                WtSharedPreferences.setRemindRing(mActivity, uri);
                ProjectUtil.showToast(mActivity, R.string.set_remind_ring_success, Toast.LENGTH_SHORT);
                setRing();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示常驻通知的开关状态
     */
    private void setResident() {
        int value;
        boolean isResident = WtSharedPreferences.isOngoing(mActivity);
        if (isResident) {
            value = R.string.ongoing_open;
        } else {
            value = R.string.ongoing_close;
        }
        TextView tvResident = (TextView) findViewById(R.id.tv_resident);
        tvResident.setText(value);
    }

    /**
     * Picks the label in three cases. With no stored value, it shows the title of the system
     * default alarm ringtone. A stored value equal to the mute text is shown as is. Any other
     * value is parsed as a ringtone URI. In the first and last cases, a ringtone that cannot be
     * resolved shows the mute text.
     */
    private void setRing() {
        String uriStr = WtSharedPreferences.getRemindRing(mActivity);
        TextView tvRing = (TextView) findViewById(R.id.tv_ring);
        if(TextUtils.isEmpty(uriStr)) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM);
            if(uri == null) {
                tvRing.setText(getString(R.string.mute));
            } else {
                Ringtone r = RingtoneManager.getRingtone(this, uri);
                tvRing.setText(r == null ? getString(R.string.mute) : r.getTitle(mActivity));
            }
        } else if(getString(R.string.mute).equals(uriStr)){
            tvRing.setText(uriStr);
        } else {
            Uri uri = Uri.parse(uriStr);
            Ringtone r = RingtoneManager.getRingtone(this, uri);
            tvRing.setText(r == null ? getString(R.string.mute) : r.getTitle(mActivity));
        }
    }

    /**
     * 改变语言
     */
    private void showChangeLanguageDialog() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_language, null, false);
        final AlertDialog languageDialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.settings_language)
                .setView(dialogView).create();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on either choice, even when the chosen language is already
                // active.
                languageDialog.dismiss();
                switch (v.getId()) {
                    case R.id.layout_chinese:
                        changeAppLanguage("chinese");
                        break;
                    case R.id.layout_english:
                        changeAppLanguage("english");
                        break;
                }
            }
        };
        dialogView.findViewById(R.id.layout_chinese).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.layout_english).setOnClickListener(onClickListener);

        // An option is marked only when the current locale equals Locale.CHINA or
        // Locale.ENGLISH. Otherwise neither image is selected.
        if (Locale.CHINA.equals(getResources().getConfiguration().locale)) {
            dialogView.findViewById(R.id.img1).setSelected(true);
            dialogView.findViewById(R.id.img2).setSelected(false);
        } else if (Locale.ENGLISH.equals(getResources().getConfiguration().locale)) {
            dialogView.findViewById(R.id.img1).setSelected(false);
            dialogView.findViewById(R.id.img2).setSelected(true);
        }
        languageDialog.show();
    }

    /**
     * Acts only when the chosen language differs from the current locale. Choosing english while
     * the locale is already Locale.ENGLISH, or chinese while it is Locale.CHINA, does nothing.
     * Otherwise it changes the live configuration, saves the choice under "language", applies it
     * and restarts.
     */
    private void changeAppLanguage(String lan) {
        // 本地语言设置
        Resources resources = getResources();
        SharedPreferences sp = WtSharedPreferences.getSharedPreferences(mActivity);
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale ls = configuration.locale;
        if (!Locale.ENGLISH.equals(ls) && lan.equals("english")) {
            // 应用用户选择语言
            configuration.locale = Locale.ENGLISH;
            sp.edit().putString("language", lan).apply();
            // Applied before restart, so MainActivity is started with resources for the new
            // locale.
            resources.updateConfiguration(configuration, dm);
            restart();
        } else if (!Locale.CHINA.equals(ls) && lan.equals("chinese")) {
            configuration.locale = Locale.CHINA;
            sp.edit().putString("language", lan).apply();
            resources.updateConfiguration(configuration, dm);
            restart();
        }
    }

    private void restart() {
        Intent intent = new Intent();
        intent.setClass(mActivity, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it,
        // including this one, and brings it to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityAnim(intent);
    }

    /**
     * pop对话框
     */
    private void popToShare() {
        ScrollView main = (ScrollView) findViewById(R.id.settings_main);
        final WeChatUtils weChatUtils = new WeChatUtils();
        View popContentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_share_pop, null);
        final ImageView timeLine = (ImageView) popContentView.findViewById(R.id.share_timeline);
        final ImageView friends = (ImageView) popContentView.findViewById(R.id.share_friends);
        final ImageView email = (ImageView) popContentView.findViewById(R.id.share_email);
        // The last argument makes the popup focusable, so it takes focus while it is shown.
        final PopupWindow popupWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.share_timeline:
                        // The timeline icon passes 1 and the friends icon passes 0 to the same
                        // share call.
                        weChatUtils.shareElnoniaToWeixin(1);
                        break;
                    case R.id.share_friends:
                        weChatUtils.shareElnoniaToWeixin(0);
                        break;
                    case R.id.share_email:
                        // Appending an empty string turns the CharSequence into a String.
                        String mailContent=getResources().getText(R.string.app_share)+"";
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the choice to apps that handle
                        // email-style messages. If none exists, the failure is only printed.
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_SUBJECT,getResources().getText(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_TEXT, mailContent);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Dismisses the popup after any of the three choices, including a failed email
                // launch.
                popupWindow.dismiss();
            }
        };
        timeLine.setOnClickListener(onClickListener);
        friends.setOnClickListener(onClickListener);
        email.setOnClickListener(onClickListener);

        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.popWindow_animation);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch continue to the popup's normal handling.
                return false;
            }
        });

        // ARGB colour giving a translucent black background behind the share row.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // Anchored to the settings scroll view and shown at the bottom centre of the window.
        popupWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 退出请求
     */
    private void httpLogout() {
        // Progress stays up until the server confirms logout. Only onSuccess is overridden, so a
        // failure goes to WebApiResponse's default handling.
        showProgress(true);
        Director.getInstance().logout(new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showProgress(false);
                        // Local teardown runs only after the server confirms: auth is cancelled,
                        // the session is signed out, the director is disposed and the app is reset
                        // to an anonymous state.
                        cancelAuth(Activity.RESULT_CANCELED);
                        HbSessionContext.getInstance().signout();
                        Director.getInstance().dispose();
                        ProjectUtil.initAsStranger();
                    }
                });
            }
        });
    }

    /**
     * Runs the unregister call off the main thread. onPreExecute and onPostExecute run on the main
     * thread, so they can change the progress UI.
     */
    private class Http_Unregister_Push extends AsyncTask<String, Integer, HbExecuteResult<Void>> {

        @Override
        protected void onPreExecute() {
            showProgress(true);
            super.onPreExecute();
        }

        @Override
        protected HbExecuteResult<Void> doInBackground(String... params) {
            // Expects exactly one argument, the push registration id.
            return ExternalDataContext.getInstance().unregister_client(params[0]);
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Void> result) {
            // Tears the session down without checking the result, so it also runs when the
            // unregister call failed.
            showProgress(false);
            cancelAuth(Activity.RESULT_CANCELED);
            HbSessionContext.getInstance().signout();
        }
    }
}
