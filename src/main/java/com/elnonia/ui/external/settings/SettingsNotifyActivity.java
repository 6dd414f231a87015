/*
 * Shows and edits notification preferences kept in the shared preferences returned by
 * WtSharedPreferences. onCreate reads the stored flags to label the push mode and tick the
 * category checkboxes. Checkbox changes and row clicks are written back through the one Editor
 * held in a field. The push mode is stored as two booleans, "notify" and "noice". Both true means
 * normal, "notify" alone means silent, and "notify" false means no push, which also hides the
 * push-time and do-not-disturb rows. The mode dialog's rows route back into onClick, which stops
 * or resumes JPush, commits the pair of flags and closes the dialog.
 */
package com.elnonia.ui.external.settings;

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
import android.widget.Toast;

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
     * Each checkbox mirrors one boolean key, and every key defaults to true when it is unset.
     */
    private CheckBox                cb_watch, cb_me, cb_comment, cb_mytask, cb_show_info;
    private SharedPreferences       sharedPreferences;
    /**
     * One Editor is reused for every write, and values reach storage only when commit() runs,
     * which onClick and onCheckedChanged each do after putting values.
     */
    private SharedPreferences.Editor edit;

    /**
     * Set only by showDialog_select; the three mode rows in onClick cancel it, and those rows live
     * inside this dialog's view.
     */
    private AlertDialog             dialog_selectmode;  // dialog
    /**
     * Assigned by showDiolg_time and read in its positive-button callback.
     */
    private WtTimePicker            picker_time_start, picker_time_end; // dialog时间选择器

    private TextView tv_push, tv_push_no_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and editor are created first because the setChecked calls at the end run
        // after the checkbox listeners are registered, and onCheckedChanged writes through edit
        // whenever a checkbox's state actually changes.
        sharedPreferences = WtSharedPreferences.getSharedPreferences(this);
        edit = sharedPreferences.edit();
        setContentView(R.layout.activity_settings_nofity);
        initToolBarAndSetSupportActionBar(R.string.settingnotify, true);

        cb_mytask = (CheckBox) findViewById(R.id.cb_mytask);
        cb_watch = (CheckBox) findViewById(R.id.cb_watch);
        cb_me = (CheckBox) findViewById(R.id.cb_me);
        cb_comment = (CheckBox) findViewById(R.id.cb_comment);
        cb_show_info = (CheckBox) findViewById(R.id.cb_show_info);

        cb_mytask.setOnCheckedChangeListener(this);
        cb_watch.setOnCheckedChangeListener(this);
        cb_comment.setOnCheckedChangeListener(this);
        cb_me.setOnCheckedChangeListener(this);
        cb_show_info.setOnCheckedChangeListener(this);

        tv_push = (TextView) findViewById(R.id.tv_push);
        tv_push_no_time = (TextView) findViewById(R.id.tv_push_no_time);
        // Shows the stored do-not-disturb range as text built by WtSharedPreferences.
        tv_push_no_time.setText(WtSharedPreferences.getNoPushTime(mActivity));
        
        // Both rows are handled by the switch in onClick.
        findViewById(R.id.layout_msgs).setOnClickListener(this);
        findViewById(R.id.layout_no_push).setOnClickListener(this);

        //初始化推送模式
        if (sharedPreferences.getBoolean("notify", true) && sharedPreferences.getBoolean("noice", true)) {
            // Both flags default to true, so with nothing stored the screen shows normal mode.
            tv_push.setText(R.string.msg_push_normal);
        } else if (sharedPreferences.getBoolean("notify", true) && !sharedPreferences.getBoolean("noice", true)){
            // "notify" on with "noice" off is the silent mode.
            tv_push.setText(R.string.msg_push_silence);
        } else {
            // The remaining case is "notify" false; the same two rows are hidden here as in the
            // no-push branch of onClick, so the screen matches whichever path set the mode.
            tv_push.setText(R.string.msg_push_no);
            findViewById(R.id.layout_notify_pushtime).setVisibility(View.GONE);
            findViewById(R.id.layout_no_push).setVisibility(View.GONE);
        }

        //初始化推送复选框
        cb_mytask.setChecked(sharedPreferences.getBoolean("notify_mytask", true));
        cb_watch.setChecked(sharedPreferences.getBoolean("notify_watch", true));
        cb_me.setChecked(sharedPreferences.getBoolean("notify_me", true));
        cb_comment.setChecked(sharedPreferences.getBoolean("notify_comment", true));
        cb_show_info.setChecked(sharedPreferences.getBoolean("notify_show_info", true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen with finishAnim, and true is returned for every
        // item, so nothing falls through to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No push: stops JPush, clears both flags and hides the push-time and do-not-disturb
            // rows.
            case R.id.layout_push_no: // 不接收通知
                JPushInterface.stopPush(this.getApplicationContext());
                edit.putBoolean("notify", false);
                edit.putBoolean("noice", false);
                dialog_selectmode.cancel();
                edit.commit();
                tv_push.setText(R.string.msg_push_no);
                findViewById(R.id.layout_notify_pushtime).setVisibility(View.GONE);
                findViewById(R.id.layout_no_push).setVisibility(View.GONE);
                break;

            // Silent: resumes JPush and keeps "notify" on with the sound flag cleared. The rows
            // are made visible again in case the no-push choice had hidden them.
            case R.id.layout_push_silence:
                JPushInterface.resumePush(this.getApplicationContext());
                edit.putBoolean("notify", true);
                edit.putBoolean("noice", false);
                dialog_selectmode.cancel();
                edit.commit();
                tv_push.setText(R.string.msg_push_silence);
                findViewById(R.id.layout_notify_pushtime).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_no_push).setVisibility(View.VISIBLE);
                break;
            // Normal: resumes JPush with both flags on and shows the rows again.
            case R.id.layout_push_normal:
                JPushInterface.resumePush(this.getApplicationContext());
                edit.putBoolean("notify", true);
                edit.putBoolean("noice", true);
                dialog_selectmode.cancel();
                edit.commit();
                tv_push.setText(R.string.msg_push_normal);
                findViewById(R.id.layout_notify_pushtime).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_no_push).setVisibility(View.VISIBLE);
                break;

            case R.id.layout_msgs: // 更改通知模式
                AnalyticsAgent.onLogEvent(EventNames.settings_notify_mode);
                showDialog_select();
                break;
            case R.id.layout_no_push: // 免打扰时间
                AnalyticsAgent.onLogEvent(EventNames.settings_notify_nopushtime);
                // Two chained selectors are used here. The first picks the quiet-period start,
                // seeded from pushEndTime, and only confirming it opens the second selector.
                final DateTimeSelector startTimeDialog = new DateTimeSelector(mActivity, tv_push_no_time);
                startTimeDialog.selectTime(WtSharedPreferences.pushEndTime(mActivity), "免打扰开始", new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, final long timeEnd) {
                        // Only the hour and minute of the chosen millis are kept, formatted in the
                        // default time zone. For example, a time shown as 22:30 gives endHour 22
                        // and endMin 30, which hold the first selector's value.
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        String[] endTimeArr = simpleFormat.format(new Date(timeEnd)).split(":");
                        final int endHour = Integer.valueOf(endTimeArr[0]);
                        final int endMin = Integer.valueOf(endTimeArr[1]);

                        final DateTimeSelector endTimeDialog = new DateTimeSelector(mActivity, tv_push_no_time);
                        // The second selector opens seeded from pushStartTime. The first
                        // selector's hour and minute are final so that this nested callback can
                        // read them.
                        endTimeDialog.selectTime(WtSharedPreferences.pushStartTime(mActivity), "免打扰结束", new DateTimeSelector.SelectedTimeListener() {
                            @Override
                            public void onDetermine(int type, long timeStart) {
                                SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                String[] startArr = simpleFormat.format(new Date(timeStart)).split(":");
                                int startHour = Integer.valueOf(startArr[0]);
                                int startMin = Integer.valueOf(startArr[1]);

                                // Equal millisecond values are rejected with a toast and nothing
                                // is saved. Otherwise the first selector's pair and then the
                                // second's are passed to setNotifyTime_no in that order, and the
                                // label is refreshed.
                                if (timeEnd == timeStart) {
                                    ProjectUtil.showToast(mActivity, R.string.start_equals_end_error, Toast.LENGTH_SHORT);
                                } else {
                                    WtSharedPreferences.setNotifyTime_no(mActivity, endHour, endMin, startHour, startMin);
                                    tv_push_no_time.setText(WtSharedPreferences.getNoPushTime(mActivity));
                                }
                            }
                        });
                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * Builds the push-mode chooser. Each row routes back to this activity's onClick, and the row
     * matching the two stored flags is marked selected using the same three-way test as onCreate.
     */
    private void showDialog_select() {

        View dialog_view = View.inflate(mActivity, R.layout.dialog_push_mode, null);
        dialog_view.findViewById(R.id.layout_push_normal).setOnClickListener(this);
        dialog_view.findViewById(R.id.layout_push_silence).setOnClickListener(this);
        dialog_view.findViewById(R.id.layout_push_no).setOnClickListener(this);

        //初始化状态
        if (sharedPreferences.getBoolean("notify", true) && sharedPreferences.getBoolean("noice", true)) {
            dialog_view.findViewById(R.id.img_push_normal).setSelected(true);
        } else if (sharedPreferences.getBoolean("notify", true) && !sharedPreferences.getBoolean("noice", true)) {
            dialog_view.findViewById(R.id.img_push_silence).setSelected(true);
        } else {
            dialog_view.findViewById(R.id.img_push_no).setSelected(true);
        }

        // The shown dialog is kept in dialog_selectmode so the row handlers in onClick can close
        // it.
        dialog_selectmode = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.settings_mode)
                .setView(dialog_view)
                .show();
        // Tapping outside dismisses the dialog without changing the mode.
        dialog_selectmode.setCanceledOnTouchOutside(true);
    }

    /**
     * Two 24-hour pickers edit the do-not-disturb range. Confirm saves start and end hour and
     * minute through setNotifyTime_no and refreshes the label, while cancel does nothing.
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
        AlertDialog d = new AlertDialog.Builder(mActivity, R.style.theDialog).setTitle(str_time).setView(dialog).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WtSharedPreferences.setNotifyTime_no(mActivity, picker_time_start.getCurrentHour(), picker_time_start.getIntervalM(), picker_time_end.getCurrentHour(), picker_time_end.getIntervalM());
                tv_push_no_time.setText(WtSharedPreferences.getNoPushTime(mActivity));
            }

        }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create();

        d.show();

        // 初始化时间值
        Calendar c_start = Calendar.getInstance();
        Calendar c_end = Calendar.getInstance();
        // The pickers are seeded after show(): start from pushEndTime and end from pushStartTime,
        // each taking hour of day and minute from the stored millis.
        c_start.setTimeInMillis(WtSharedPreferences.pushEndTime(mActivity));
        c_end.setTimeInMillis(WtSharedPreferences.pushStartTime(mActivity));
        picker_time_start.setCurrentHour(c_start.get(Calendar.HOUR_OF_DAY));
        picker_time_start.setIntervalM(c_start.get(Calendar.MINUTE));
        picker_time_end.setCurrentHour(c_end.get(Calendar.HOUR_OF_DAY));
        picker_time_end.setIntervalM(c_end.get(Calendar.MINUTE));

        // Each heading shows its picker's time through DateUtil, once now and again on every
        // change through the listeners below.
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
        // Every checkbox change logs the same analytics event before its key is chosen.
        AnalyticsAgent.onLogEvent(EventNames.settings_notify_type);
        switch (buttonView.getId()) {
            case R.id.cb_mytask:
                edit.putBoolean("notify_mytask", isChecked);
                break;

            case R.id.cb_me:
                edit.putBoolean("notify_me", isChecked);
                break;

            case R.id.cb_comment:
                edit.putBoolean("notify_comment", isChecked);
                break;

            case R.id.cb_watch:
                edit.putBoolean("notify_watch", isChecked);
                break;

            case R.id.cb_show_info:
                // The preview-text flag goes through the server. With no network, nothing is sent
                // and the key is not written here; otherwise it is stored only in the success
                // callback, which commits on its own.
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

        // A single commit covers the four local keys; for cb_show_info it runs before any server
        // reply.
        edit.commit();

    }
}
