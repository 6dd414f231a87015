/*
 * Collects a phone number and an SMS access code, asks the server to send and then verify the
 * code, and on success passes both on to SignupActivity. Two text watchers keep the flags
 * isPhoneNumber and isAccessCode current. buttonEnable and sendAccessCodeEnable set the enabled
 * state of the next button and the send-code control from those flags. Sending a code first reads
 * the dialing prefix from the country label, which onActivityResult fills from
 * SelectCountryActivity under request code 30. A successful send locks the phone field and starts
 * a 60-second AccessCodeCountDown that unlocks it, while server failures are turned into messages
 * by onSignUpFailed.
 */
package com.elnonia.ui.external;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.StringUtils;
import com.elnonia.wxapi.WeChatUtils;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.director.Director;

import java.text.MessageFormat;

public class SignUpByPhoneNumberActivity extends BaseActivity {

    private Button next;
    private Button title;
    private EditText et_phoneNumber;
    private EditText et_accessCode;
    /**
     * Set by the phone-number watcher from StringUtils.isPhoneNumber on the trimmed text; it gates
     * both the next button and the send-code control.
     */
    private boolean isPhoneNumber = false;
    /**
     * Set by the access-code watcher from the trimmed code length; next is enabled only when this
     * and isPhoneNumber are both true.
     */
    private boolean isAccessCode = false;
    private ImageView cancel;
    /**
     * Server result codes matched in onSignUpFailed; OK is not matched there, and any code not
     * listed gets the generic message.
     */
    public static final int PASSWORD_TOO_SHORT = 2014;
    public static final int INVALID_USERNAME_FORMAT = 2020;
    public static final int EMAIL_HAS_BEEN_USED = 2021;
    public static final int USER_NAME_EXISTS = 2022;
    public static final int INVALID_EMAIL_FORMAT = 2024;
    public static final int ACCESS_CODE_NOT_MATCH = 2040;
    public static final int PHONE_NUMBER_HAS_BEEN_USED = 2041;
    public static final int OK = 200;
    public static final int OTHER_ERROR = 1;

    private TextView tv_country;
    private TextView tv_sendAccessCode;
    private TextView tv_weixin_signin;
    /**
     * Digits after the plus sign in the country label, captured when a code is sent and forwarded
     * to SignupActivity; stays empty if no send tap has seen a plus sign.
     */
    private String prefix = "";

    /**
     * Held so onDestroy can cancel a countdown that is still running.
     */
    private AccessCodeCountDown countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_phone);
        et_phoneNumber = (EditText) findViewById(R.id.et_phone_number);
        et_accessCode = (EditText) findViewById(R.id.et_access);
        addOnTextChangeListener();

        cancel = (ImageView) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);
        cancel.setImageResource(R.drawable.actionbar_up);
        title = (Button) findViewById(R.id.tv_title);
        title.setText(R.string.signup);
        findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);
        next = (Button) findViewById(R.id.btn_signup);

        next.setOnClickListener(this);
        // Starts disabled because both input flags start false and only the watchers change them.
        next.setEnabled(false);

        tv_sendAccessCode = (TextView) findViewById(R.id.btn_send_access_code);
        tv_sendAccessCode.setOnClickListener(this);

        tv_weixin_signin = (TextView) findViewById(R.id.tv_weixin_sign_in);
        tv_weixin_signin.setOnClickListener(this);

        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_country.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, so they do not update the views of
        // an activity being destroyed.
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
        super.onDestroy();
    }

    private void addOnTextChangeListener() {
        et_phoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit, so deleting a digit from a valid number turns both
                // controls off again at once.
                if (StringUtils.isPhoneNumber(s.toString().trim())) {
                    isPhoneNumber = true;
                } else {
                    isPhoneNumber = false;
                }
                // Both dependent controls are refreshed after the flag changes, since each reads
                // the flag rather than the text.
                SignUpByPhoneNumberActivity.this.buttonEnable();
                SignUpByPhoneNumberActivity.this.sendAccessCodeEnable();

            }
        });
        et_accessCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // access codes are 4 to 6 characters long
                if (s.toString().trim().length() > 3 && s.toString().trim().length() < 7) {
                    isAccessCode = true;
                } else {
                    isAccessCode = false;
                }
                SignUpByPhoneNumberActivity.this.buttonEnable();

            }
        });

    }

    /**
     * Called after either field changes, so the button always reflects the latest pair of flags.
     */
    private void buttonEnable() {
        if (isPhoneNumber && isAccessCode) {
            next.setEnabled(true);
        } else {
            next.setEnabled(false);
        }
    }
    
    /**
     * Depends only on the phone number, so a code can be requested before any code is typed.
     */
    private void sendAccessCodeEnable() {
        if (isPhoneNumber) {
            tv_sendAccessCode.setEnabled(true);
        } else {
            tv_sendAccessCode.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return leaves the country label unchanged; 30 is the request code used when
        // onClick opens SelectCountryActivity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 30:
                    // The returned text is shown as is; the plus sign in it is what the send-code
                    // handler parses to get the prefix.
                    String countryInfo = data.getStringExtra("country");
                    tv_country.setText(countryInfo);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishAnim();
                break;
            case R.id.btn_signup:
                // Read and trimmed once at the click and captured as finals, so later edits do not
                // change what the callback passes on.
                final String verifiedPhone = et_phoneNumber.getText().toString().trim();
                final String verifiedCode = et_accessCode.getText().toString().trim();
                Director.getInstance().verifyAccessCode(verifiedPhone,
                        verifiedCode, new WebApiResponse() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both values are the ones read at the click, which are
                                        // the pair the server verified.
                                        String phone = verifiedPhone;
                                        String ac = verifiedCode;
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, SignupActivity.class);
                                        intent.putExtra("user_phone", phone);
                                        intent.putExtra("accessCode", ac);
                                        intent.putExtra("fromPhoneAccess", true);
                                        // Carries whatever the last send-code tap parsed, or the
                                        // empty string if none did.
                                        intent.putExtra("prefix_number", prefix);
                                        startActivityAnim(intent);
                                    }
                                });
                            }
                            
                            @Override
                            public boolean onFailure(String error, int code) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSignUpFailed(code);
                                    }
                                });
                                // After queueing the message, the failure result from
                                // WebApiResponse's own handling is returned unchanged.
                                return super.onFailure(error, code);
                            }
                        });
                break;
            case R.id.tv_country:
                Intent intent = new Intent();
                intent.setClass(mActivity, SelectCountryActivity.class);
                // The result arrives in onActivityResult under this same request code.
                startActivityAnimforResult(intent, 30);
                break;
            case R.id.tv_weixin_sign_in:
                WeChatUtils wx = new WeChatUtils();
                if (wx.isWeiXinInstalled()) {
                    wx.sendWeixinRequest(2, "");
                } else {
                    ProjectUtil.showToast(mActivity, R.string.wechat_is_not_installed, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_send_access_code:
                // The flag is checked here as well as through the control's enabled state.
                if (isPhoneNumber) {
                    String text = tv_country.getText().toString().trim();
                    if (text.contains("+")) {
                        // Example: a label ending in "+86" yields prefix "86", since everything
                        // after the first plus sign is kept.
                        prefix = text.substring(text.indexOf("+") + 1, text.length());
                    }
                    // The label is parsed again on every tap, so a changed country updates the
                    // prefix; a label without a plus sign leaves the previous prefix in place.
                    Director.getInstance().requestSmsAccessCode(1, prefix, et_phoneNumber.getText().toString().trim(), new WebApiResponse() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Locking the field keeps the number that received the code
                                    // from being edited until onFinish unlocks it.
                                    et_phoneNumber.setEnabled(false);
                                    // 60000 ms in total with 1000 ms ticks gives about sixty
                                    // updates of the remaining seconds.
                                    countDown = new AccessCodeCountDown(60000, 1000);
                                    countDown.start();
                                }
                            });
                        }

                        @Override
                        public boolean onFailure(String error, int code) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onSignUpFailed(code);
                                    // Restores the control so the user can retry, undoing the
                                    // sending state set after the request was issued.
                                    tv_sendAccessCode.setText(R.string.send_sms_access_code);
                                    tv_sendAccessCode.setEnabled(true);
                                }
                            });
                            return super.onFailure(error, code);
                        }
                        
                    });
                    // Runs right after the request is issued and before any callback, so the
                    // control shows the sending label and cannot be tapped again while the request
                    // is open.
                    tv_sendAccessCode.setText(R.string.sending);
                    tv_sendAccessCode.setEnabled(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Updates the send-code control every second with the time left, then restores the phone field
     * and the control when time runs out.
     */
    private class AccessCodeCountDown extends CountDownTimer {
        public AccessCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisFinished) {
            // CountDownTimer passes the remaining milliseconds; integer division turns, for
            // example, 59400 into 59.
            tv_sendAccessCode.setText(MessageFormat.format(getResources().getString(R.string.num_seconds_after_will_send_agagin),
                    millisFinished / 1000));
            // Reapplied on every tick so the control stays disabled for the whole countdown.
            tv_sendAccessCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Undoes the lock set on a successful send, so a different number can be entered and a
            // new code requested.
            et_phoneNumber.setEnabled(true);
            tv_sendAccessCode.setText(R.string.send_sms_access_code);
            tv_sendAccessCode.setEnabled(true);
        }
    }

    /**
     * Maps a server code to a localized message and shows it as a long toast; OTHER_ERROR and any
     * code not listed, OK included, give the same generic message.
     */
    @UiThread
    private void onSignUpFailed(int code) {
        String errorStr;
        switch (code) {
            case OTHER_ERROR:
                errorStr = getString(R.string.other_error);
                break;
            case INVALID_USERNAME_FORMAT:
                errorStr = getString(R.string.invalid_username_format);
                break;
            case EMAIL_HAS_BEEN_USED:
                errorStr = getString(R.string.email_has_been_used);
                break;
            case ACCESS_CODE_NOT_MATCH:
                errorStr = getString(R.string.access_code_not_match);
                break;
            case INVALID_EMAIL_FORMAT:
                errorStr = getString(R.string.invalid_email_format);
                break;
            case USER_NAME_EXISTS:
                errorStr = getString(R.string.user_name_exists);
                break;
            case PASSWORD_TOO_SHORT:
                errorStr = getString(R.string.password_too_short);
                break;
            case PHONE_NUMBER_HAS_BEEN_USED:
                errorStr = getString(R.string.phone_number_has_been_used);
                break;
            default:
                errorStr = getString(R.string.other_error);
                break;
        }
        ProjectUtil.showToast(mActivity,errorStr, Toast.LENGTH_LONG);
    }
}
