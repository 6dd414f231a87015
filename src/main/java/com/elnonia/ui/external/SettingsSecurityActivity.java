/*
 * Shows whether a gesture lock is set and opens the screen that either verifies it or sets one up.
 * isOpen is read from GestureLockerController in onCreate. onStart uses it for the label and
 * onClick uses it to pick the target screen. It is read again when that screen returns.
 */
package com.elnonia.ui.external;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.ui.gesturecode.GestureLockerController;
import com.elnonia.ui.gesturecode.GestureSetupActivity;
import com.elnonia.ui.gesturecode.GestureVerifyActivity;

public class SettingsSecurityActivity extends BaseActivity{


    /**
     * Request code that onActivityResult matches to know the gesture screen has returned.
     */
    private static final int REQUEST_CODE_TO_GESTURE_ACTIVITYS=222;
    private RelativeLayout ongongLayout;
    private  TextView tv_ongoing;
    /**
     * Cached lock state. It changes only in onCreate and onActivityResult.
     */
    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_security);
        initToolBarAndSetSupportActionBar(R.string.settings_security, true);

        ongongLayout=(RelativeLayout)findViewById(R.id.layout_ongoing);
        ongongLayout.setOnClickListener(this);
        tv_ongoing=(TextView)findViewById(R.id.tv_ongoing);
        isOpen= GestureLockerController.getInstance().hasSaveUserLocked();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, showing the cached state.
        if(isOpen){
            tv_ongoing.setText(R.string.open);
        }else{
            tv_ongoing.setText(R.string.close);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finishAnim();
                break;
        }
        // After finishAnim it still passes the item to super.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_ongoing:
                Intent intent=new Intent();
                // With a lock set, the user must pass GestureVerifyActivity, started with a type
                // extra of 111. Without one, setup opens.
                if(isOpen){
                    intent.setClass(mActivity, GestureVerifyActivity.class);
                    intent.putExtra("type",111);
                }else{
                    intent.setClass(mActivity,GestureSetupActivity.class);
                }
                startActivityAnimforResult(intent,REQUEST_CODE_TO_GESTURE_ACTIVITYS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the lock state whatever the resultCode is, so a cancelled flow still shows the
        // controller's real state.
        if(requestCode==REQUEST_CODE_TO_GESTURE_ACTIVITYS){
            isOpen=GestureLockerController.getInstance().hasSaveUserLocked();
            tv_ongoing.setText(isOpen ? R.string.open : R.string.close);
        }
    }
}
