/*
 * Drives the phone-number step of sign-up, where the user enters a number and an SMS code. Text
 * watchers keep two validity flags, which enable the send-code control whenever the number is
 * valid and the next button only when both flags are true. Sending a code asks Director for an SMS
 * and shows a sending state. On success it starts a 60-second countdown that keeps the control
 * disabled and shows the seconds left. Next asks Director to verify the number and code; on
 * success it opens SignupActivity with both values, and on failure it shows a toast chosen by the
 * error code. Server callbacks are moved onto the UI thread before touching views, and onDestroy
 * cancels any running countdown.
 */
package com.elnonia.ui.external;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.elnonia.core.utils.WeChatUtils;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.director.Director;

import java.text.MessageFormat;

public class PhoneNumberAccessCodeActivity extends BaseActivity {
    private EditText et_phoneNumber, et_accessCode;
    private ImageView cancel;
    private Button title;
    private Button next;
    private TextView tv_sendAccessCode, tv_weixin_signin;
    /**
     * Changed only by the text watchers; onClick reads isPhoneNumber again before sending a code.
     */
    private boolean isPhoneNumber = false, isAccessCode = false;
    /**
     * Null until the first code is sent; each successful send replaces it.
     */
    private AccessCodeCountDown accessCodeCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_phone);

        et_phoneNumber = (EditText) findViewById(R.id.et_phone_number);
        et_accessCode = (EditText) findViewById(R.id.et_access);
        addOnTextChangeListener();

        cancel = (ImageView) findViewById(R.id.btn_cancel);
        // The activity is the click listener for every control, and onClick dispatches on the view
        // id.
        cancel.setOnClickListener(this);
        cancel.setImageResource(R.drawable.actionbar_up);
        title = (Button) findViewById(R.id.tv_title);
        title.setText(R.string.signup);
        findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);


        next = (Button) findViewById(R.id.btn_signup);
        next.setOnClickListener(this);
        // Stays disabled until both the phone and code flags are true.
        next.setEnabled(false);

        tv_sendAccessCode = (TextView) findViewById(R.id.btn_send_access_code);
        tv_sendAccessCode.setOnClickListener(this);

        tv_weixin_signin = (TextView) findViewById(R.id.tv_weixin_sign_in);
        tv_weixin_signin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching this activity's views after it is
        // destroyed.
        if (accessCodeCountDown != null) {
            accessCodeCountDown.cancel();
            accessCodeCountDown = null;
        }
        super.onDestroy();
    }

    private void addOnTextChangeListener() {
        et_phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checks the trimmed text, so leading or trailing spaces do not make a number
                // invalid.
                if (StringUtils.isPhoneNumber(editable.toString().trim())) {
                    isPhoneNumber = true;
                } else {
                    isPhoneNumber = false;
                }
                buttonEnable();
                // Any edit to a valid number re-enables the send control even during a countdown;
                // the next onTick disables it again within about a second.
                sendAccessCodeEnable();
            }
        });
        et_accessCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Accepts a trimmed code of 4 to 6 characters: "12345" passes, while "123" and
                // "1234567" fail.
                if (editable.toString().trim().length() > 3 && editable.toString().trim().length() < 7) {
                    isAccessCode = true;
                } else {
                    isAccessCode = false;
                }
                buttonEnable();
            }
        });
    }

    private void buttonEnable() {
        if (isPhoneNumber && isAccessCode) {
            next.setEnabled(true);
        } else {
            next.setEnabled(false);
        }
    }

    private void sendAccessCodeEnable() {
        if (isPhoneNumber) {
            tv_sendAccessCode.setEnabled(true);
        } else {
            tv_sendAccessCode.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finishAnim();
                break;
            case R.id.btn_signup:
                // Captured as finals so the async callbacks use the values that were actually
                // sent.
                final String sentPhone = et_phoneNumber.getText().toString().trim();
                final String sentCode = et_accessCode.getText().toString().trim();
                Director.getInstance().verifyAccessCode(sentPhone, sentCode, new WebApiResponse() {
                    @Override
                    public void onSuccess() {
                        PhoneNumberAccessCodeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both values are the ones captured when the request was
                                // sent, not read again from the fields.
                                String phone = sentPhone;
                                String ac = sentCode;
                                Log.d("MyTag", phone + " ");
                                Intent intent = new Intent();
                                // The extras are read under the keys "user_phone", "accessCode"
                                // and "fromPhoneAccess".
                                intent.setClass(mActivity, SignupActivity.class);
                                intent.putExtra("user_phone", phone);
                                intent.putExtra("accessCode", ac);
                                intent.putExtra("fromPhoneAccess", true);
                                startActivityAnim(intent);
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(final String error, final int code) {
                        PhoneNumberAccessCodeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 2040 shows the code-mismatch message and 2041 the
                                // phone-already-used message; any other code shows the error text
                                // with the code appended directly, for example "timeout" and 500
                                // give "timeout500".
                                switch (code) {
                                    case 2040:
                                        ProjectUtil.showToast(mActivity, R.string.access_code_not_match, Toast.LENGTH_LONG);
                                        break;
                                    case 2041:
                                        ProjectUtil.showToast(mActivity, R.string.this_phone_number_was_used, Toast.LENGTH_LONG);
                                        break;
                                    default:
                                        ProjectUtil.showToast(mActivity, error + code, Toast.LENGTH_LONG);
                                        break;
                                }
                            }
                        });
                        // Hands back whatever the base WebApiResponse returns for this failure.
                        return super.onFailure(error, code);
                    }
                });
                break;
            case R.id.tv_weixin_sign_in:
                WeChatUtils wx = new WeChatUtils();
                // Sign-in goes through WeChat only when its app is installed; otherwise a short
                // toast is shown.
                if (wx.isWeiXinInstalled()) {
                    wx.sendWeixinSignInRequest();
                } else {
                    ProjectUtil.showToast(mActivity, R.string.wechat_is_not_installed, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_send_access_code:
                // Guards against a click that arrives while the number is invalid, even if the
                // control is enabled.
                if (isPhoneNumber) {
                    Director.getInstance().requestSmsAccessCode(1, et_phoneNumber.getText().toString().trim(), new WebApiResponse() {
                        @Override
                        public void onSuccess() {
                            PhoneNumberAccessCodeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancels any earlier timer first, so two timers never write
                                    // the label at once.
                                    if (accessCodeCountDown != null) {
                                        accessCodeCountDown.cancel();
                                    }
                                    // Runs for 60000 ms with a tick every 1000 ms, so the label
                                    // counts down from about 59 to 0 before onFinish restores it.
                                    accessCodeCountDown = new AccessCodeCountDown(60000, 1000);
                                    accessCodeCountDown.start();
                                }
                            });
                        }

                        @Override
                        public boolean onFailure(String error, final int code) {
                            PhoneNumberAccessCodeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the failure text followed by the code, then restores
                                    // the send label and re-enables the control so the user can
                                    // retry.
                                    ProjectUtil.showToast(mActivity, "验证码发送失败" + code, Toast.LENGTH_LONG);
                                    tv_sendAccessCode.setText(R.string.send_sms_access_code);
                                    tv_sendAccessCode.setEnabled(true);
                                }
                            });
                            return super.onFailure(error, code);
                        }
                    });
                    // Set right after the request is issued; the success or failure callback later
                    // replaces this sending state.
                    tv_sendAccessCode.setText(R.string.sending);
                    tv_sendAccessCode.setEnabled(false);
                }
                break;
        }
    }

    /**
     * A CountDownTimer that locks the send control and shows the remaining seconds until the
     * period ends.
     */
    private class AccessCodeCountDown extends CountDownTimer {

        public AccessCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59400 ms shows as 59; the value is passed to
            // MessageFormat as argument 0 of the resource pattern.
            tv_sendAccessCode.setText(MessageFormat.format(getResources().getString(R.string.num_seconds_after_will_send_agagin), millisUntilFinished / 1000));
            tv_sendAccessCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When the period ends, the label goes back to the send text and the control can be
            // pressed again.
            tv_sendAccessCode.setText(R.string.send_sms_access_code);
            tv_sendAccessCode.setEnabled(true);
        }
    }
}
