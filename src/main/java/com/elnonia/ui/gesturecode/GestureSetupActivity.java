/*
 * Lets the user set a gesture password by drawing the same pattern twice. The first complete
 * drawing is held in mPassword. The next drawing is compared with it: a match hands the pattern to
 * the locker view, switches the lock on and closes the screen one second later. A mismatch shows
 * an error and clears both views. Each drawing is also mirrored on the small ShowPointView
 * preview.
 */
package com.elnonia.ui.gesturecode;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;

/**
 * @ClassName GestureSetupActivity
 * @Description 手势密码设置
 */
public class GestureSetupActivity extends BaseActivity {

    private GestureLockerView mGestureLockerView;
    private TextView mSetupLockerInfo;
    /**
     * Holds the first drawing and is null until then. It is not cleared on a mismatch, so every
     * retry is checked against that same first pattern.
     */
    private String mPassword;
    private ShowPointView mShowPointView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gesture_setup);

        initToolBarAndSetSupportActionBar(R.string.set_password_title,true);

        mSetupLockerInfo = (TextView) findViewById(R.id.set_locker_info);
        mShowPointView = (ShowPointView) findViewById(R.id.show_point_view);
        mGestureLockerView = (GestureLockerView) findViewById(R.id.gesture_locker);
        mGestureLockerView.setOnDrawCodeListener(new GestureLockerView.OnDrawCodeListener(){
            @Override
            public void onComplete( String password) {
                // The preview mirrors every drawing, whichever branch follows.
                mShowPointView.setSelectedPointAndInvalidate(password);
                // An empty mPassword marks the first of the two drawings.
                if (TextUtils.isEmpty(mPassword)) {
                    mPassword = password;
                    mSetupLockerInfo.setText(R.string.draw_again_to_confirm);
                    // The 500 ms delay keeps the first pattern visible briefly before both grids
                    // are cleared for the confirming drawing.
                    mGestureLockerView.clearPassword(500);
                    mShowPointView.clearPassword(500);
                } else if (password.equals(mPassword)) {
                    onSetPassWordSuccess();
                } else {
                    onErrorReset();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The password is handed to the view before the lock flag is persisted as on. The screen
     * closes 1000 ms after the toast is shown.
     */
    private void onSetPassWordSuccess() {
        mGestureLockerView.resetPassWord(mPassword);
        GestureLockerController.getInstance().setLockStatus(true);
        Toast.makeText(this, getResources().getString(R.string.gesture_password_set_succ),
                Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAnim();
            }
        }, 1000);
    }

    /**
     * Only the views are reset; mPassword keeps the first drawing, so the user has to repeat that
     * pattern.
     */
    private void onErrorReset() {
        mSetupLockerInfo.setText(R.string.password_is_wrong);
        mGestureLockerView.markError();
        mGestureLockerView.clearPassword(500);
        mShowPointView.clearPassword(500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu selection reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finishAnim();
        }
        return true;
    }

}
