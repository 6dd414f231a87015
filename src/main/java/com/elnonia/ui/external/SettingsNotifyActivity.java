/*
 * Lets the user choose how push notifications arrive (normal, silent or off), which notification
 * types they get, and a do-not-disturb window, and saves each choice to the app's shared
 * preferences. onCreate reads the stored "notify" and "noice" flags to label the mode row and to
 * hide the do-not-disturb rows when push is off. onClick handles both the rows on this page and
 * the three mode rows inside the dialog built by showDialog_select. Checkbox changes go through
 * onCheckedChanged. Every handler writes through the one editor created in onCreate.
 */
package com.elnonia.ui.external;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.DateTimeSelector;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.WtTimePicker;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingsNotifyActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * One editor, created in onCreate and reused by every handler; each change path ends in commit
     * so the write is saved right away.
     */
    private SharedPreferences.Editor edit;
    private TextView tv_push, tv_push_no_time;
    private SharedPreferences sharedPreferences;
    /**
     * Per-type notification switches; all five use this activity's onCheckedChanged as their
     * listener.
     */
    private CheckBox cb_mytask, cb_watch, cb_me, cb_comment,cb_show_info;
    /**
     * Assigned only in showDiolg_time; the confirm callback of that dialog reads them.
     */
    private WtTimePicker picker_time_start, picker_time_end;
    /**
     * The mode dialog. showDialog_select assigns it, and the three mode rows in onClick cancel it;
     * those rows exist only inside this dialog, so it is non-null whenever they fire.
     */
    private AlertDialog dialog_selectmode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Preferences and editor are set up before any view is wired, because the listeners
        // attached below write through edit.
        sharedPreferences = WtSharedPreferences.getSharedPreferences(this);
        edit = sharedPreferences.edit();

        setContentView(R.layout.activity_settings_nofity);
        initToolBarAndSetSupportActionBar(R.string.settingnotify, true);

        ((TextView) findViewById(R.id.layout_notify_type).findViewById(R.id.tv_classify)).setText(R.string.push_type);
        ((TextView) findViewById(R.id.layout_notify_mode).findViewById(R.id.tv_classify)).setText(R.string.push_mode);
        ((TextView) findViewById(R.id.layout_notify_pushtime).findViewById(R.id.tv_classify)).setText(R.string.nobother);
        ((TextView)findViewById(R.id.layout_notify_setinfo).findViewById(R.id.tv_classify)).setText(R.string.push_info);


        cb_mytask = (CheckBox) findViewById(R.id.cb_mytask);
        cb_watch = (CheckBox) findViewById(R.id.cb_watch);
        cb_me = (CheckBox) findViewById(R.id.cb_me);
        cb_comment = (CheckBox) findViewById(R.id.cb_comment);
        cb_show_info=(CheckBox)findViewById(R.id.cb_show_info);

        // The listeners are attached before the stored values are applied at the end of onCreate.
        // A box whose stored value differs from its layout default therefore fires
        // onCheckedChanged during creation, which logs an analytics event and rewrites the same
        // preference; for cb_show_info with network, it also sends the server request.
        cb_mytask.setOnCheckedChangeListener(this);
        cb_watch.setOnCheckedChangeListener(this);
        cb_comment.setOnCheckedChangeListener(this);
        cb_me.setOnCheckedChangeListener(this);
        cb_show_info.setOnCheckedChangeListener(this);

        tv_push = (TextView) findViewById(R.id.tv_push);
        tv_push_no_time = (TextView) findViewById(R.id.tv_push_no_time);

        // Shows the stored do-not-disturb window as text.
        tv_push_no_time.setText(WtSharedPreferences.getNoPushTime(mActivity));

        // Both rows route to onClick below, which overrides the base activity's click handler.
        findViewById(R.id.layout_msgs).setOnClickListener(this);
        findViewById(R.id.layout_no_push).setOnClickListener(this);

        // The mode comes from two flags, both defaulting to true, so a fresh install shows normal.
        // notify=true with noice=true gives normal, notify=true with noice=false gives silent, and
        // notify=false gives off whatever noice holds. Only off hides the do-not-disturb rows.
        if (sharedPreferences.getBoolean("notify", true) && sharedPreferences.getBoolean("noice", true)) {
            tv_push.setText(R.string.msg_push_normal);
        } else if (sharedPreferences.getBoolean("notify", true) && !sharedPreferences.getBoolean("noice", true)) {
            tv_push.setText(R.string.msg_push_silence);
        } else {
            tv_push.setText(R.string.msg_push_no);
            findViewById(R.id.layout_notify_pushtime).setVisibility(View.GONE);
            findViewById(R.id.layout_no_push).setVisibility(View.GONE);
        }

        // Every type toggle defaults to on when it has never been stored.
        cb_mytask.setChecked(sharedPreferences.getBoolean("notify_mytask", true));
        cb_watch.setChecked(sharedPreferences.getBoolean("notify_watch", true));
        cb_me.setChecked(sharedPreferences.getBoolean("notify_me", true));
        cb_comment.setChecked(sharedPreferences.getBoolean("notify_comment", true));
        cb_show_info.setChecked(sharedPreferences.getBoolean("notify_show_info",true));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finishAnim();
                break;
        }
        // Returns true for every item and does not call super, so each menu item counts as handled
        // here.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_msgs:
            {
                AnalyticsAgent.onLogEvent(EventNames.settings_notify_mode);
                showDialog_select();
            }
            break;
            case R.id.layout_push_no: {
                // Stops the push service, then stores both flags as false. The view is left in the
                // same state as onCreate's off branch, with the do-not-disturb rows hidden.
                JPushInterface.stopPush(this.getApplicationContext());
                edit.putBoolean("notify", false);
                edit.putBoolean("noice", false);
                dialog_selectmode.cancel();
                edit.commit();
                tv_push.setText(R.string.msg_push_no);
                findViewById(R.id.layout_notify_pushtime).setVisibility(View.GONE);
                findViewById(R.id.layout_no_push).setVisibility(View.GONE);
            }
            break;

            case R.id.layout_push_normal: {
                // Resumes push and stores notify=true and noice=true. It also shows the
                // do-not-disturb rows again, because the off mode may have hidden them.
                JPushInterface.resumePush(this.getApplicationContext());
                edit.putBoolean("notify", true);
                edit.putBoolean("noice", true);
                dialog_selectmode.cancel();
                edit.commit();
                tv_push.setText(R.string.msg_push_normal);
                findViewById(R.id.layout_notify_pushtime).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_no_push).setVisibility(View.VISIBLE);
            }
            break;

            case R.id.layout_push_silence: {
                // Silent keeps push running, with notify=true and noice=false. The layout is the
                // same as in normal mode.
                JPushInterface.resumePush(this.getApplicationContext());
                edit.putBoolean("notify", true);
                edit.putBoolean("noice", false);
                dialog_selectmode.cancel();
                edit.commit();
                tv_push.setText(R.string.msg_push_silence);
                findViewById(R.id.layout_notify_pushtime).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_no_push).setVisibility(View.VISIBLE);
            }
            break;

            case R.id.layout_no_push: {
                // Two selectors are chained. The first is seeded with pushEndTime, and its result
                // is kept as timeEnd. The second, seeded with pushStartTime, opens only after the
                // first is confirmed. So the window is saved only when both are confirmed.
                AnalyticsAgent.onLogEvent(EventNames.settings_notify_nopushtime);

                new DateTimeSelector(mActivity, tv_push_no_time).selectTime(WtSharedPreferences.pushEndTime(mActivity), "免打扰开始", new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, final long timeEnd) {
                        // Formatting as HH:mm and splitting on the colon gives the 24-hour hour
                        // and minute in the default time zone. For example, a time shown as 22:30
                        // gives endHour 22 and endMin 30.
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());//设置日期格式
                        final String preDate2 = df.format(new Date(timeEnd));
                        String[] endTimeArr = preDate2.split(":");
                        final int endHour = Integer.valueOf(endTimeArr[0]);
                        final int endMin = Integer.valueOf(endTimeArr[1]);
                        new DateTimeSelector(mActivity, tv_push_no_time).selectTime(WtSharedPreferences.pushStartTime(mActivity), "免打扰结束", new DateTimeSelector.SelectedTimeListener() {
                             @Override
                             public void onDetermine(int type, long timeStart) {
                                 SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());//设置日期格式
                                 String preDate2 = df.format(new Date(timeStart));
                                 String[] startArr = preDate2.split(":");
                                 int startHour = Integer.valueOf(startArr[0]);
                                 int startMin = Integer.valueOf(startArr[1]);

                                 // Compares the full millisecond values, not just hour and minute.
                                 // When they are equal, a toast is shown and nothing is stored.
                                 if (timeEnd == timeStart) {
                                     ProjectUtil.showToast(mActivity,R.string.start_equals_end_error,0);
                                 } else {
                                     // The first hour/minute pair is the first selector's time and
                                     // the second pair is the second selector's. The label is then
                                     // re-read from storage, not built from these values.
                                     WtSharedPreferences.setNotifyTime_no(mActivity, endHour, endMin, startHour, startMin);
                                     tv_push_no_time.setText(WtSharedPreferences.getNoPushTime(mActivity));
                                 }
                             }
                        });
                    }
                });


            }

            break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog on each call. The current mode is marked with the same flag logic as
     * onCreate, and taps on the three rows go back to onClick.
     */
    private void showDialog_select() {
        View dialog_view = View.inflate(mActivity, R.layout.dialog_push_mode, null);
        dialog_view.findViewById(R.id.layout_push_normal).setOnClickListener(this);
        dialog_view.findViewById(R.id.layout_push_silence).setOnClickListener(this);
        dialog_view.findViewById(R.id.layout_push_no).setOnClickListener(this);
        if (sharedPreferences.getBoolean("notify", true) && sharedPreferences.getBoolean("noice", true)) {
            dialog_view.findViewById(R.id.img_push_normal).setSelected(true);
        } else if (sharedPreferences.getBoolean("notify", true) && !sharedPreferences.getBoolean("noice", true)) {
            dialog_view.findViewById(R.id.img_push_silence).setSelected(true);
        } else {
            dialog_view.findViewById(R.id.img_push_no).setSelected(true);
        }

        dialog_selectmode = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.settings_mode)
                .setView(dialog_view)
                .show();
        // Tapping outside the dialog cancels it without changing the mode.
        dialog_selectmode.setCanceledOnTouchOutside(true);
    }

    /**
     * A dialog with two 24-hour pickers for the window. Confirm stores the start picker's hour and
     * getIntervalM value as the first pair and the end picker's as the second, then refreshes the
     * label. Cancel does nothing.
     */
    private void showDiolg_time() {
        int str_time = R.string.nobother_time;
        View dialog = View.inflate(mActivity, R.layout.dialog_timepicker_time, null);

        picker_time_start = (WtTimePicker) dialog.findViewById(R.id.picker_time_start);
        picker_time_end = (WtTimePicker) dialog.findViewById(R.id.picker_time_end);

        final TextView tv_start = (TextView) dialog.findViewById(R.id.tv_start);
        final TextView tv_end = (TextView) dialog.findViewById(R.id.tv_end);

        picker_time_start.setIs24HourView(true);
        picker_time_end.setIs24HourView(true);

        //================set alertdialog attr=======================
        AlertDialog d = new AlertDialog.Builder(mActivity, R.style.theDialog).setTitle(str_time).setView(dialog)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                WtSharedPreferences.setNotifyTime_no(mActivity, picker_time_start.getCurrentHour(), picker_time_start.getIntervalM(), picker_time_end.getCurrentHour(), picker_time_end.getIntervalM());
                                tv_push_no_time.setText(WtSharedPreferences.getNoPushTime(mActivity));

                            }
                        })
                .setNegativeButton(R.string.cancle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).create();
        // The dialog is shown before the pickers are seeded. Seeding finishes later in this same
        // call, before any button can be tapped, so confirm always reads seeded pickers.
        d.show();

        //================set picker time=======================
        final Calendar c_start = Calendar.getInstance();
        final Calendar c_end = Calendar.getInstance();
        // The start picker is seeded from pushEndTime and the end picker from pushStartTime, the
        // same pairing the layout_no_push selectors use. Calendar reads the millis in the default
        // time zone.
        c_start.setTimeInMillis(WtSharedPreferences.pushEndTime(mActivity));
        c_end.setTimeInMillis(WtSharedPreferences.pushStartTime(mActivity));

        picker_time_start.setCurrentHour(c_start.get(Calendar.HOUR_OF_DAY));
        picker_time_start.setIntervalM(c_start.get(Calendar.MINUTE));
        picker_time_end.setCurrentHour(c_end.get(Calendar.HOUR_OF_DAY));
        picker_time_end.setIntervalM(c_end.get(Calendar.MINUTE));


        // The labels start from the seeded values, and the listeners below keep them in step as
        // the user scrolls.
        DateUtil.updateDilogtText(tv_start, picker_time_start, getResources().getString(R.string.start_time));
        DateUtil.updateDilogtText(tv_end, picker_time_end, getResources().getString(R.string.end_time));


        picker_time_start.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                DateUtil.updateDilogtText(tv_start, picker_time_start, getResources().getString(R.string.start_time));
            }
        });

        picker_time_end.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                DateUtil.updateDilogtText(tv_end, picker_time_end, getResources().getString(R.string.end_time));

            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Logs one analytics event for each change, whichever box changed.
        AnalyticsAgent.onLogEvent(EventNames.settings_notify_type);
        switch (buttonView.getId()) {
            case R.id.cb_mytask:
                // The four type boxes only queue a put; the commit at the end of the method saves
                // it.
                edit.putBoolean("notify_mytask", isChecked);
                break;
            case R.id.cb_watch:
                edit.putBoolean("notify_watch", isChecked);
                break;
            case R.id.cb_me:
                edit.putBoolean("notify_me", isChecked);
                break;
            case R.id.cb_comment:
                edit.putBoolean("notify_comment", isChecked);
                break;
            case R.id.cb_show_info:
                // This preference is stored only with network, and only once the server call
                // reports success. Its onSuccess commits on its own, after this method's commit
                // has already run. Offline, nothing is sent or stored, and the next onCreate shows
                // the old stored value.
                if (NetUtils.isNetworkAvailable()) {
                    UserManager.getInstance().setShowNotificationPreviewText(isChecked, new WebApiResponse() {
                        @Override
                        public void onSuccess() {
                            edit.putBoolean("notify_show_info", isChecked).commit();
                        }
                    });
                }
                break;
            default:
                break;
        }
        // Saves the value queued by any of the four type cases.
        edit.commit();
    }
}
