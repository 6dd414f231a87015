/*
 * Signs a user in with a name and password, or starts a WeChat sign-in, and on success stores the
 * session and opens MainActivity. Two text watchers keep empty_name and empty_pw current and
 * enable the login button only when the name has at least 3 characters and the password at least
 * 6. A receiver is registered for the "finish_activity" action in onCreate and unregistered in
 * onDestroy, and it closes this screen. The success path sends that broadcast before starting
 * MainActivity. A progress dialog shown for WeChat sign-in is dismissed in onResume.
 */
package com.elnonia.ui.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.push.PushReceiver;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.core.view.edittextemoji.SoftKeyboardUtil;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.uipublic.WebViewActivity;
import com.elnonia.wxapi.WeChatUtils;
import com.solrevia.core.api.WebApiSignInResponse;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.User;

public class SigninActivity extends BaseActivity implements View.OnFocusChangeListener {


    public static final int TYPE_FROM_ADDTASK = 1;

    private EditText view_username;
    private EditText view_password;
    private Button view_login;
    private ImageView cancle;
    private TextView tv_foget;
    private TextView weixin_signIn;
    private Button title;
    /**
     * True while the name is shorter than 3 characters; starts true so the login button begins
     * disabled.
     */
    private boolean empty_name = true;
    /**
     * True while the password is shorter than 6 characters; starts true for the same reason as
     * empty_name.
     */
    private boolean empty_pw = true;

    /**
     * Shown while a WeChat sign-in is pending and dismissed when the activity resumes.
     */
    private TheProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_signin);
        // Registered at creation, so a finish_activity broadcast sent while this screen exists
        // closes it, including the one from its own success path.
        registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));
        mProgress = new TheProgressDialog(mActivity);
        // The dialog window's attributes are replaced with fresh layout params whose only change
        // is centered gravity.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.gravity = Gravity.CENTER;
        mProgress.getWindow().setAttributes(mLayoutParams);
        view_username = (EditText) findViewById(R.id.et_username);
        view_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is taken on the untrimmed text, so spaces count here even though the
                // login handler trims; "ab " has length 3 and passes.
                if (s.toString().length() >= 3) {
                    empty_name = false;
                } else {
                    empty_name = true;
                }
                // Both watchers run the same check, so whichever field changed last sets the
                // button state from the current pair of flags.
                if (!empty_name && !empty_pw) {
                    view_login.setEnabled(true);
                } else {
                    view_login.setEnabled(false);
                }

            }
        });
        view_password = (EditText) findViewById(R.id.et_password);
        view_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a 5-character password keeps empty_pw true and the button disabled.
                if (s.toString().length() >= 6) {
                    empty_pw = false;

                } else {
                    empty_pw = true;
                }
                if (!empty_name && !empty_pw) {
                    view_login.setEnabled(true);
                } else {
                    view_login.setEnabled(false);
                }

            }
        });
        // view_login is assigned after the watchers are attached; the watchers run only on later
        // edits, by which point the field is set.
        view_login = (Button) findViewById(R.id.btn_login);
        cancle = (ImageView) findViewById(R.id.btn_cancel);
        cancle.setOnClickListener(this);
        cancle.setImageResource(R.drawable.actionbar_up);
        findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);
        title = (Button) findViewById(R.id.tv_title);
        title.setText(R.string.login);
        view_login.setOnClickListener(this);
        view_login.setEnabled(false);

        view_username.setOnFocusChangeListener(this);
        // Focus starts in the name field.
        view_username.requestFocus();
        view_password.setOnFocusChangeListener(this);
        tv_foget = (TextView) findViewById(R.id.btn_forgetpw);
        weixin_signIn = (TextView) findViewById(R.id.tv_weixin_sign_in);
        weixin_signIn.setOnClickListener(this);
        tv_foget.setOnClickListener(this);
        findViewById(R.id.tv_weixin_sign_in).setOnClickListener(this);
        SoftKeyboardUtil.setupKeyboardLayoutWhenEdit(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A dialog shown by the WeChat branch is closed whenever the activity comes back to the
        // foreground.
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Both fields are cleared before the screen closes.
                emptyEditText();
                finishAnim();
                break;
            case R.id.btn_forgetpw:

                Intent intent_for = new Intent(mActivity, WebViewActivity.class);
                intent_for.putExtra("title", getResources().getString(R.string.forgetpw));
                intent_for.putExtra("url", "https://my.teamapp.example/forgot");
                startActivityAnim(intent_for);
                break;
            case R.id.btn_login:
                String str_username = view_username.getText().toString().trim();
                // Trimmed here, unlike the length checks in the watchers.
                String str_password = view_password.getText().toString().trim();
                // login is called only when NetUtils.canGetNetData returns true.
                if (NetUtils.canGetNetData(mActivity, true, true)) {
                    login(str_username, str_password);
                }
                break;
            case R.id.tv_weixin_sign_in:
                WeChatUtils wx = new WeChatUtils();
                if (wx.isWeiXinInstalled()) {
                    wx.sendWeixinRequest(2, "");
                    // Shown after the request is sent and left up until onResume dismisses it.
                    mProgress.show();
                } else {
                    ProjectUtil.showToast(mActivity, R.string.wechat_is_not_installed, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            switch (v.getId()) {
                default:
                    break;
            }

    }

    /**
     * Closes this activity whenever a finish_activity broadcast arrives.
     */
    BroadcastReceiver broadcast_reciever = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity")) {
                finish();
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is swallowed so teardown continues.
        try {
            unregisterReceiver(broadcast_reciever);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * A thin wrapper; all sign-in work is in httpSignIn.
     */
    private void login(String username, String password) {
        httpSignIn(username, password);

    }

    public void emptyEditText() {
        this.view_username.setText("");
        this.view_password.setText("");
    }

    private void httpSignIn(String name, String password) {
        // The button shows the in-progress label and stays disabled until onFailure restores it;
        // on success the activity finishes instead.
        view_login.setText(R.string.login_ing);
        view_login.setEnabled(false);
        Director.getInstance().signIn(name, password, new WebApiSignInResponse() {
            @Override
            public void onSuccess(Object object, String token, String secret) {
                // The user arrives as an Object and is cast to User before being stored with its
                // token and secret.
                User me = (User) object;
                HbSessionContext.getInstance().siginInitSystemUser(me, token, secret);
                // The push registration id is posted only when one has been issued, with the
                // session just stored.
                if (!"".equals(JPushInterface.getRegistrationID(mActivity))) {
                    new PushReceiver().new Http_PostId().execute(JPushInterface.getRegistrationID(mActivity));
                }
                // Closes every screen listening for finish_activity, this one included.
                Intent intent = new Intent("finish_activity");
                sendBroadcast(intent);
                Intent mainIntent = new Intent(mActivity, MainActivity.class);
                // Any extras that started this screen are forwarded to MainActivity unchanged.
                if (getIntent().getExtras() != null) {
                    mainIntent.putExtras(getIntent().getExtras());
                }
                startActivityAnim(mainIntent);
                finish();
            }

            @Override
            public boolean onFailure(String error, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view_login.setText(R.string.login);
                        view_login.setEnabled(true);
                        // Codes 2002, 2004 and 2014 share one message, and 1 and 2001 each have
                        // their own; any other code only restores the button, with no message.
                        switch (code) {
                            case 1:
                                ProjectUtil.showToast(mActivity, R.string.error_login, Toast.LENGTH_SHORT);
                                break;
                            case 2001:
                                ProjectUtil.showToast(mActivity, R.string.user_is_not_exist, Toast.LENGTH_SHORT);
                                break;
                            case 2002:
                                ProjectUtil.showToast(mActivity, R.string.error_nameorpw, Toast.LENGTH_SHORT);
                                break;
                            case 2004:
                                ProjectUtil.showToast(mActivity, R.string.error_nameorpw, Toast.LENGTH_SHORT);
                                break;
                            case 2014:
                                ProjectUtil.showToast(mActivity, R.string.error_nameorpw, Toast.LENGTH_SHORT);
                                break;
                            default:
                                break;
                        }
                    }
                });

                // The base failure result is returned once the UI work is queued.
                return super.onFailure(error, code);
            }
        });
    }
}
