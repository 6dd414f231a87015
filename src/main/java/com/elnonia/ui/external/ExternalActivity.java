/*
 * Signed-out entry screen: five splash images cycle on a timer with an indicator, above login and
 * sign-up buttons. A button press stops the cycling, registers a receiver that closes this screen
 * on a "finish_activity" broadcast, and opens the sign-in or phone sign-up screen. When started
 * with the SIGNIN_TIMEOUT extra set, it first shows a signed-out toast. On restart the cycling
 * timer is started again, and onDestroy unregisters the receiver.
 */
package com.elnonia.ui.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.lib.viewflow.CircleFlowIndicator;
import com.elnonia.lib.viewflow.ViewFlow;

public class ExternalActivity extends BaseActivity {
    public Button btn_login, btn_signup;
    int[] data_images;
    /**
     * Three times one thousand, handed to setTimeSpan as the time between automatic page changes.
     */
    long period = 3 * 1000;
    private ViewFlow view_viewflow;
    private CircleFlowIndicator view_indicator;
    /**
     * Registered only in onClick, so this screen listens for the close broadcast only after a
     * button has been pressed.
     */
    BroadcastReceiver broadcast_reciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity")) {
                finish();
            }
        }
    };
    private ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_external);

        // The extra defaults to false, so the toast appears only when the launcher sets it.
        if (getIntent().getBooleanExtra(HbResultCode.SIGNIN_TIMEOUT, false)) {
            Toast.makeText(mActivity, R.string.error_signin_out, Toast.LENGTH_SHORT).show();
        }
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_signup = (Button) findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(this);

        data_images = new int[]{R.drawable.splash_01, R.drawable.splash_02, R.drawable.splash_03, R.drawable.splash_04, R.drawable.splash_05};
        view_viewflow = (ViewFlow) findViewById(R.id.viewflow);
        mContainer = (ViewGroup) findViewById(R.id.layout_main);
        view_indicator = (CircleFlowIndicator) findViewById(R.id.indicator);
        view_viewflow.setAdapter(new ViewFlowAdapter(mActivity, data_images), 0);
        view_viewflow.setFlowIndicator(view_indicator);
        view_viewflow.setTimeSpan(period);
        // The side buffer is set to the image count, five here.
        view_viewflow.setmSideBuffer(data_images.length);
        view_viewflow.setSelection(3000);
        view_viewflow.startAutoFlowTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Moves focus to the main container whenever the screen stops.
        mContainer.requestFocus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Stops, then starts the timer, so cycling resumes after a click handler stopped it before
        // opening another screen.
        view_viewflow.stopAutoFlowTimer();
        view_viewflow.startAutoFlowTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Device attributes are saved on every focus change, before the superclass handles it.
        AttrAboutPhone.saveAttr(mActivity);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Registration runs on every click, before the button check; onDestroy calls unregister
        // once.
        registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));
        switch (v.getId()) {
            case R.id.btn_login:
                view_viewflow.stopAutoFlowTimer();
                startActivityAnim(new Intent(mActivity, SigninActivity.class));
                // Calls the focus handler directly, which saves device attributes again as the
                // next screen opens.
                mActivity.onWindowFocusChanged(false);
                break;
            case R.id.btn_signup:
                view_viewflow.stopAutoFlowTimer();
                startActivityAnim(new Intent(mActivity, SignUpByPhoneNumberActivity.class));
                mActivity.onWindowFocusChanged(false);

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to ProjectUtil.backKeyAction and is reported as handled; other keys reach the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ProjectUtil.backKeyAction(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is the case if no button was pressed; that exception is swallowed
            // here.
            unregisterReceiver(broadcast_reciever);
        } catch (IllegalArgumentException e) {
        }
    }
}
