/*
 * Reads the verified phone data from the intent and reuses the sign-in layout as a sign-up form. A
 * text watcher keeps the button disabled until both fields are long enough. A click runs two
 * requests in a row: signUpViaPhoneNumber creates the account, and only on its success httpSignIn
 * signs in with the same trimmed credentials. While they run, the button is disabled and its text
 * moves from "sending" to "logging in". On either failure, restoreButton brings it back and a
 * toast explains why. After sign-in the session is stored and MainActivity starts as a fresh task.
 */
package com.elnonia.ui.external;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.push.PushReceiver;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiSignInResponse;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.User;

/**
 * Last sign-up step: the phone number and SMS code were verified by the previous screen
 * ("user_phone", "accessCode", "prefix_number"). This screen asks for a user name and password,
 * creates the account and then signs the new user in as SigninActivity does. It uses the sign-in
 * layout without the forgot-password and WeChat entries.
 */
public class SignupActivity extends BaseActivity {

    /**
     * Fields of the shared sign-in layout: et_username and et_password for input, and btn_login,
     * relabelled, as the sign-up button.
     */
    private EditText view_username;
    private EditText view_password;
    private Button view_signup;

    /**
     * Filled once in onCreate and passed unchanged to signUpViaPhoneNumber.
     */
    private String mPhone;
    private String mAccessCode;
    private String mPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in layout is reused, so the views are looked up by the sign-in ids, and onClick
        // matches btn_login for the sign-up button.
        setContentView(R.layout.activity_signin);

        mPhone = getIntent().getStringExtra("user_phone");
        mAccessCode = getIntent().getStringExtra("accessCode");
        // The older phone screen sends no prefix.
        mPrefix = getIntent().getStringExtra("prefix_number");
        // A missing extra becomes an empty string, so signUpViaPhoneNumber always receives a
        // non-null prefix.
        if (mPrefix == null) {
            mPrefix = "";
        }

        ImageView cancel = (ImageView) findViewById(R.id.btn_cancel);
        // This activity is the click listener; onClick sends btn_cancel to finishAnim.
        cancel.setOnClickListener(this);
        cancel.setImageResource(R.drawable.actionbar_up);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout while hiding it.
        findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);
        ((Button) findViewById(R.id.tv_title)).setText(R.string.signup);
        findViewById(R.id.btn_forgetpw).setVisibility(View.GONE);
        findViewById(R.id.tv_weixin_sign_in).setVisibility(View.GONE);

        view_username = (EditText) findViewById(R.id.et_username);
        view_password = (EditText) findViewById(R.id.et_password);
        view_signup = (Button) findViewById(R.id.btn_login);
        view_signup.setText(R.string.signup);
        view_signup.setOnClickListener(this);
        // Stays disabled until the watcher sees a name of at least 3 and a password of at least 6
        // characters.
        view_signup.setEnabled(false);

        // Same limits as the sign-in screen, so the new account can always sign in there.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are checked after trimming. For example, name " abc " counts 3 and
                // passes; name "ab" with password "123456" keeps the button disabled.
                view_signup.setEnabled(view_username.getText().toString().trim().length() >= 3
                        && view_password.getText().toString().trim().length() >= 6);
            }
        };
        // One watcher on both fields, because a change in either must re-check both lengths.
        view_username.addTextChangedListener(watcher);
        view_password.addTextChangedListener(watcher);
        view_username.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishAnim();
                break;
            case R.id.btn_login:
                // The request goes out only when NetUtils.canGetNetData allows it; otherwise the
                // click does nothing here.
                if (NetUtils.canGetNetData(mActivity, true, true)) {
                    // Trimmed the same way as in the watcher, so the values sent are the ones
                    // whose lengths were checked.
                    httpSignUp(view_username.getText().toString().trim(), view_password.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    private void httpSignUp(final String username, final String password) {
        view_signup.setText(R.string.sending);
        // Disabled so a second tap cannot start another sign-up while this one runs; restoreButton
        // re-enables it on failure.
        view_signup.setEnabled(false);
        Director.getInstance().signUpViaPhoneNumber(mPrefix, mPhone, mAccessCode, username, password, new WebApiResponse() {
            @Override
            public void onSuccess() {
                // The callback's thread is not assumed to be the UI thread, and httpSignIn changes
                // the button, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        httpSignIn(username, password);
                    }
                });
            }

            @Override
            public boolean onFailure(String error, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button comes back before the message, so the user can correct the
                        // fields and try again.
                        restoreButton();
                        onSignUpFailed(code);
                    }
                });
                return super.onFailure(error, code);
            }
        });
    }

    /**
     * Signs the new account in, as SigninActivity does on success.
     */
    private void httpSignIn(String username, String password) {
        // The button is still disabled from httpSignUp; only its label changes for the second
        // request.
        view_signup.setText(R.string.login_ing);
        Director.getInstance().signIn(username, password, new WebApiSignInResponse() {
            @Override
            public void onSuccess(Object object, String token, String secret) {
                // The push registration ID is posted only when it is non-empty.
                if (!"".equals(JPushInterface.getRegistrationID(mActivity))) {
                    new PushReceiver().new Http_PostId().execute(JPushInterface.getRegistrationID(mActivity));
                }
                User me = (User) object;
                // The session is stored before MainActivity starts, so the main screen opens
                // signed in.
                HbSessionContext.getInstance().siginInitSystemUser(me, token, secret);
                // Tells any screen registered for the "finish_activity" action to close.
                sendBroadcast(new Intent("finish_activity"));
                // The sign-up screens below this one are closed with the rest of the task.
                Intent mainIntent = new Intent(mActivity, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityAnim(mainIntent);
                // Closes this screen too, after starting the main one.
                finish();
            }

            @Override
            public boolean onFailure(String error, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreButton();
                        // At this point the account has already been created; only the sign-in
                        // failed.
                        ProjectUtil.showToast(mActivity, R.string.error_login, Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(error, code);
            }
        });
    }

    private void restoreButton() {
        view_signup.setText(R.string.signup);
        view_signup.setEnabled(true);
    }

    /**
     * Same messages as the phone step for the server's sign-up codes.
     */
    private void onSignUpFailed(int code) {
        // Uses the error-code constants of SignUpByPhoneNumberActivity. Any code not listed, for
        // example an unrecognised server code, shows other_error.
        int errorId;
        switch (code) {
            case SignUpByPhoneNumberActivity.INVALID_USERNAME_FORMAT:
                errorId = R.string.invalid_username_format;
                break;
            case SignUpByPhoneNumberActivity.USER_NAME_EXISTS:
                errorId = R.string.user_name_exists;
                break;
            case SignUpByPhoneNumberActivity.PASSWORD_TOO_SHORT:
                errorId = R.string.password_too_short;
                break;
            case SignUpByPhoneNumberActivity.ACCESS_CODE_NOT_MATCH:
                errorId = R.string.access_code_not_match;
                break;
            case SignUpByPhoneNumberActivity.PHONE_NUMBER_HAS_BEEN_USED:
                errorId = R.string.phone_number_has_been_used;
                break;
            default:
                errorId = R.string.other_error;
                break;
        }
        // A long toast, so the longer sign-up messages stay on screen longer than the short
        // sign-in ones.
        ProjectUtil.showToast(mActivity, getString(errorId), Toast.LENGTH_LONG);
    }
}
