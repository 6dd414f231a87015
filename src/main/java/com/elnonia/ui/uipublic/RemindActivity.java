/*
 * Shows a full-screen reminder for an event or task and can wake the device and appear over the
 * lock screen. onCreate picks a ringtone from the saved setting and starts looping it. It then
 * reads the "data" bundle from the launching intent to fill the title and text, and schedules the
 * screen to close after one minute. Both buttons, Back and the timer all end in finish().
 * onDestroy then stops and releases the player and cancels the timer that onCreate created.
 */
package com.elnonia.ui.uipublic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.task.TaskDetailsActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 事件和任务的提醒界面
 */
public class RemindActivity extends Activity implements View.OnClickListener {

    public static final int TYPE_EVENT = 1;
    public static final int TYPE_TASK = 2;

    private RemindActivity mActivity;
    private MediaPlayer mp;
    private boolean isRing = true;
    private Bundle bundle;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 锁屏时使用对话框主题
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            // setTheme is called before super.onCreate and setContentView, so the dialog style is
            // in place before any view is built.
            setTheme(R.style.activity_dialog_remind);
        }
        super.onCreate(savedInstanceState);

        mActivity = this;

        // 播放设置的铃声，未设置时播放系统默认闹钟铃声
        try {
            mp = new MediaPlayer();

            // An empty value means no ring was chosen. A value equal to the localized mute string
            // means silence. Anything else is parsed as a ringtone Uri.
            String ring = WtSharedPreferences.getRemindRing(mActivity);

            if (TextUtils.isEmpty(ring)) {
                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_ALARM);

                // 没有默认铃声则不响铃
                if (uri == null) {
                    isRing = false;
                } else {
                    mp.setDataSource(mActivity, uri);
                }
            } else if (getString(R.string.mute).equals(ring)) {
                isRing = false;
            } else {
                mp.setDataSource(mActivity, Uri.parse(WtSharedPreferences.getRemindRing(mActivity)));
            }

            // isRing starts true and is cleared only in the mute and no-default branches, so
            // prepare and start are never called on a player that has no data source.
            if (isRing) {
                mp.prepare();
                mp.setLooping(true);
                mp.start();
            }

        } catch (IllegalArgumentException e) {
            // Any of these failures only logs; the reminder is still shown, just without sound.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 显示窗口
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The lock-screen and screen-on flags are added before the layout is set.
        setContentView(R.layout.activity_remind);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_go).setOnClickListener(this);

        // 设置显示的内容
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        // The rest of onCreate and onClick expect this bundle to hold "name", "type", "xid",
        // "repeat" and, for the details screens, "projectId".
        bundle = getIntent().getBundleExtra("data");
        tv_content.setText(bundle.getString("name"));

        // 只提醒一次的，取消该item的提醒
        if (bundle.getInt("repeat") == 0) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without "repeat" also takes
            // this path.
            ProjectUtil.unRemind(mActivity, bundle.getString("xid"));
        }
        
        // 显示标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        String str = "";
        switch (bundle.getInt("type")) {
        case TYPE_EVENT:
            str = getResources().getString(R.string.event);
            break;
        case TYPE_TASK:
            str = getResources().getString(R.string.task);
            break;
        }
        // For a type other than 1 or 2, str stays empty and the title shows only the remind word.
        str = str + getResources().getString(R.string.remind);
        tv_title.setText(str);

        // 一分钟后自动关闭
        timer = new Timer();
        // TimerTask.run executes on the Timer's own thread, not the UI thread; cancelling the
        // timer in onDestroy drops the task if the screen closes first.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, 60 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;

        case R.id.btn_go:

            // 打开对应的详情页
            Intent intent = new Intent();
            // Any type other than TYPE_EVENT opens task details. Event: EventDetailsActivity with
            // type 3 and "eId". Otherwise: TaskDetailsActivity with type 2 and "taskId". Both get
            // the same xid.
            if (bundle.getInt("type") == TYPE_EVENT) {
                intent.setClass(mActivity, EventDetailsActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("eId", bundle.getString("xid"));
            } else {
                intent.setClass(mActivity, TaskDetailsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("taskId", bundle.getString("xid"));
            }
            intent.putExtra("projectId", bundle.getString("projectId"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled; other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // stop is guarded by isPlaying, but release runs whatever happened, including the mute
        // case and a failed prepare.
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.release();
        timer.cancel();
    }
}
