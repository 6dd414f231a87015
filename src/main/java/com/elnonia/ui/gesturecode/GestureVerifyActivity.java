/*
 * Asks for the gesture before the app can be used again, or before the lock is switched off from
 * settings. The "type" extra picks the mode: the controller's launch carries none and so runs as
 * VERIFY_TYPE_NORMAL. Each wrong drawing lowers the remaining-attempt count stored by
 * GestureLockerController. When the count reaches zero, or the user taps forget, the user is
 * signed out and the gesture data is wiped. In normal mode the back key sends the user to the home
 * screen instead of closing the lock.
 */
package com.elnonia.ui.gesturecode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.BitmapUtils;
import com.solrevia.core.user.User;

import java.text.MessageFormat;

/**
 * @ClassName GestureVerifyActivity
 * @Description 手势密码验证
 */
public class GestureVerifyActivity extends Activity {

    /**
     * The controller's verify() intent uses this action to open this screen.
     */
    public static final String GESTURE_VERIFY_ACTION = "elnonia.android.gestureverifyactivity";

    /**
     * Values of the "type" extra; FROM_SET means a correct drawing switches the lock off.
     */
    public static final int VERIFY_TYPE_FROM_SET = 111;
    public static final int VERIFY_TYPE_NORMAL = 112;

    /**
     * Read once in onCreate; it decides how the back key behaves.
     */
    private int mGetIntentType;

    private User user;
    private GestureLockerView mGestureLockerView;

    /**
     * A field initializer, so the persisted count is loaded when the activity is constructed.
     * Closing and reopening the screen therefore does not restore the attempts.
     */
    private int errorCount = GestureLockerController.getInstance().getErrorCount();

    private TextView unlocker_info;
    private TextView unlocker_forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);

        // Defaults to VERIFY_TYPE_NORMAL when the extra is absent, as with the controller's
        // intent, which sets only an action and flags.
        mGetIntentType = getIntent().getIntExtra("type", VERIFY_TYPE_NORMAL);

        ImageView avatar = (ImageView)findViewById(R.id.img_head);
        user = HbSessionContext.getInstance().getUserMe();
        int diameter  =  (int) getResources().getDimension(R.dimen.avatar_setting);
        BitmapUtils.showAvatarLarge(this,avatar, user.getDisplayName(), user.getAvatarUrl(), diameter);

        unlocker_info = (TextView) findViewById(R.id.unlocker_info);
        unlocker_forget = (TextView) findViewById(R.id.unlocker_forget);
        // 5 means no stored failures; any other value shows the remaining attempts at once, for
        // example 3 after two failures.
        if (errorCount != 5) {
            unlocker_info.setTextColor(getResources().getColor(R.color.gesture_error));
            unlocker_info.setText(MessageFormat.format(getResources().getString(R.string.wrong_password_can_try), errorCount));
        }
        unlocker_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });

        mGestureLockerView = (GestureLockerView) findViewById(R.id.gesture_locker);
        mGestureLockerView.setHolo(true);
        mGestureLockerView.setOnDrawCodeListener(new GestureLockerView.OnDrawCodeListener() {
            @Override
            public void onComplete(String password) {
                // Whether the drawing matches is decided by the view, not by this screen.
                boolean flagRight = mGestureLockerView.verifyPassword(password);
                if (flagRight) {
                    onVerifyPasswordSuccess();
                } else {
                    onVerifyPasswordfailed();
                }
            }
        });

    }

    private void onVerifyPasswordSuccess() {
        unlocker_info.setTextColor(Color.WHITE);
        unlocker_info.setText(R.string.password_is_right);
        // A correct drawing restores the full count of 5 for the next prompt.
        GestureLockerController.getInstance().setErrorCount(5);
        // Reads the same extra and default as mGetIntentType.
        int type = getIntent().getIntExtra("type", VERIFY_TYPE_NORMAL);
        if (type == VERIFY_TYPE_FROM_SET) {
            GestureLockerController.getInstance().setLockStatus(false);
        }
        finishAnim();

    }

    /**
     * Example: a count of 5 becomes 4, is stored, and "4" is shown with a shake. From 1 the count
     * drops to 0 and logOut runs. The new count is stored before the branch, and logOut's wipe
     * then removes it.
     */
    private void onVerifyPasswordfailed() {
        errorCount--;
        GestureLockerController.getInstance().setErrorCount(errorCount);
        if (errorCount > 0) {
            mGestureLockerView.markError();
            mGestureLockerView.clearPassword(500);
            unlocker_info.setTextColor(getResources().getColor(R.color.gesture_error));
            unlocker_info.setText(MessageFormat.format(getResources().getString(R.string.wrong_password_can_try), errorCount));
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.gesture_password_wrong_shake);
            unlocker_info.startAnimation(animation);
        } else {
            logOut();
        }
    }


    /**
     * Shared by the forget link and the last failed attempt. clearGesturePassword runs after
     * signout and relies on the file name cached for the user just signed out.
     */
    private void logOut() {
        Toast.makeText(this, R.string.forget_password_relogin, Toast.LENGTH_SHORT).show();
        BaseActivity.cancelAuth(0);
        HbSessionContext.getInstance().signout();
        GestureLockerController.getInstance().clearGesturePassword();
        GestureLockerController.getInstance().setIsLostPassword(true);
        // not a BaseActivity, so cancelAuth does not close this screen
        finish();
    }

    @Override
    public void onBackPressed() {
        // In normal mode back does nothing, so the prompt cannot be dismissed this way.
        if (mGetIntentType != VERIFY_TYPE_NORMAL) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true for every key, not only back, so all key-down events are consumed here. In
     * normal mode back starts the home screen and leaves this prompt in place; otherwise it closes
     * with the exit animation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGetIntentType == VERIFY_TYPE_NORMAL) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            } else {
               finishAnim();
            }
        }
        return true;//用true 禁掉关键按键
    }

    /**
     * The slide transition is set right after finish so that it applies to this close.
     */
    public void finishAnim() {
        finish();
        overridePendingTransition(R.anim.activity_enter_left, R.anim.activity_exit_right);
    }

    @Override
    public void finish() {
        super.finish();
    }

}
