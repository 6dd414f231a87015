/*
 * Shows a full-screen ad image with a skip label that counts down, then moves on to the main
 * screen or to sign-in. The image path, link and duration come from the launching intent. The
 * countdown timer exists only once the storage permission is granted; it is started in onResume
 * and cancelled in onPause. The end of the countdown, a tap on skip and a denied permission all go
 * through goToNextActivity. Tapping the image opens the link and clears goAdFlag, so the next
 * resume moves on instead of replaying the ad.
 */
package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.external.SigninActivity;
import com.elnonia.ui.main.MainActivity;

import java.text.MessageFormat;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {

    private AdCountDownTimer mCountDownTimer;
    private TextView mTv_skip;
    private String mAdImagePath;
    private String mLinkUrl;
    private ImageView mAdImageShow;
    private long mAdDuration = 0;
    /**
     * Cleared only when the image is tapped; while it is false, onResume skips the ad and leaves.
     */
    private boolean goAdFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initView());
        // getExtras returns null when the intent carries no extras, so the caller must supply
        // them.
        Bundle bundle = getIntent().getExtras();
        mLinkUrl = bundle.getString("linkUrl");
        mAdImagePath = bundle.getString("imagePath");
        mAdDuration = bundle.getLong("adDuration");
        requestPermission(500, new RequestPermissionCallback() {
            @Override
            public void granted() {
                mAdImageShow.setImageBitmap(BitmapFactory.decodeFile(mAdImagePath));
                // Ticks every 10 ms; the timer is created only here, so after a denial it stays
                // null and the null checks elsewhere skip it.
                mCountDownTimer = new AdCountDownTimer(mAdDuration, 10);
            }

            @Override
            public void denied() {
                ProjectUtil.showToast(mActivity, R.string.no_extornal_storage_permission, Toast.LENGTH_SHORT);
                goToNextActivity();
            }
        });
    }

    /**
     * Builds the layout in code; the ids img1 and tv1 let onClick tell the image from the skip
     * label.
     */
    private View initView() {
        FrameLayout layoutAdMain = new FrameLayout(this);
        FrameLayout.LayoutParams lpLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutAdMain.setLayoutParams(lpLayout);

        mAdImageShow = new ImageView(this);
        mAdImageShow.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL);
        mAdImageShow.setLayoutParams(lpImage);
        mAdImageShow.setId(R.id.img1);
        mAdImageShow.setOnClickListener(this);
        layoutAdMain.addView(mAdImageShow);

        mTv_skip = new TextView(this);
        FrameLayout.LayoutParams lpTv = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // Sits 30 px in from the top and right edges.
        lpTv.setMargins(0, 30, 30, 0);
        mTv_skip.setPadding(((int) getResources().getDimension(R.dimen.margin_small)), ((int) getResources().getDimension(R.dimen.margin_xsmall)), ((int) getResources().getDimension(R.dimen.margin_small)), ((int) getResources().getDimension(R.dimen.margin_xsmall)));
        mTv_skip.setLayoutParams(lpTv);
        mTv_skip.setTextColor(getResources().getColor(R.color.text_grey_btn));
        mTv_skip.setId(R.id.tv1);
        mTv_skip.setOnClickListener(this);
        layoutAdMain.addView(mTv_skip);
        return layoutAdMain;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (goAdFlag) {
            if (mCountDownTimer != null) {
                // CountDownTimer.start counts from the full duration, so a pause followed by a
                // resume restarts the ad from the beginning rather than from where it stopped.
                mCountDownTimer.start();
            }
        } else {
            goToNextActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (mCountDownTimer != null) {
            // Any click stops the countdown first, so onFinish cannot also fire after the user has
            // chosen.
            mCountDownTimer.cancel();
        }
        switch (v.getId()) {
            case R.id.img1:
                Intent intentAdWebview = new Intent();
                intentAdWebview.setClass(this, WebViewActivity.class);
                intentAdWebview.putExtra("title", "");
                intentAdWebview.putExtra("url", mLinkUrl);
                startActivity(intentAdWebview);
                // Because the flag is now false, onResume goes straight to the next screen when
                // the user comes back from the web page.
                goAdFlag = false;
                break;
            case R.id.tv1:
                goToNextActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and ignored, so the user can leave the ad only by skipping, tapping
            // the image or waiting.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToNextActivity() {
        // Signed-in users go to MainActivity with TYPE_FROM set to true, and others go to
        // SigninActivity; both branches finish this screen before setting the slide transition.
        if (HbSessionContext.getInstance().isSignedin()) {
            Intent intentNext = new Intent(this, MainActivity.class);
            intentNext.putExtra(MainActivity.TYPE_FROM, true);
            startActivity(intentNext);
            this.finish();
            overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
        } else {
            Intent intentNext = new Intent(this, SigninActivity.class);
            startActivity(intentNext);
            this.finish();
            overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
        }
    }

    private class AdCountDownTimer extends CountDownTimer {

        /*
         * @param millisInFuture The number of millis in the future from the call to start() until the countdown is done and onFinish() is called.
         *  @param countDownInterval The interval along the way to receive onTick(long) callbacks.
         */
        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2999 ms left shows as 2.
            int seconds = (int) (millisUntilFinished / 1000);
            // MessageFormat puts the seconds into the ad_skip pattern on every tick.
            mTv_skip.setText(MessageFormat.format(getResources().getString(R.string.ad_skip), seconds));
        }

        @Override
        public void onFinish() {
            goToNextActivity();
        }
    }
}
