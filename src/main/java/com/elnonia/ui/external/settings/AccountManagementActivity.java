/*
 * Shows the email, phone and WeChat account linked to the signed-in user, and lets the user start
 * a WeChat bind when none is linked. Email and phone come from the cached session user. The WeChat
 * state is fetched from the server on every onStart, so the screen updates after returning from a
 * bind attempt. Tapping the WeChat row opens a nickname dialog, and a non-empty nickname is passed
 * to WeChatUtils, which sends the bind request through the installed WeChat app.
 */
package com.elnonia.ui.external.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.wxapi.WeChatUtils;
import com.solrevia.core.api.WebApiWechatBindInfoResponse;
import com.solrevia.core.user.User;
import com.solrevia.core.wechat.WeChatManager;

public class AccountManagementActivity extends BaseActivity {
    private TextView tv_mail1;
    private TextView tv_phone1;
    private TextView tv_weixin1;
    private RelativeLayout layout_mail;
    private RelativeLayout layout_phone;
    private RelativeLayout layout_weixin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        initToolBarAndSetSupportActionBar(R.string.account_management, true);
        layout_mail = (RelativeLayout) findViewById(R.id.layout_email);
        layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
        layout_weixin = (RelativeLayout) findViewById(R.id.layout_weixin);
        // Makes the WeChat row tappable from the start; the bind-info callback later turns taps
        // off if an account is already bound.
        layout_weixin.setOnClickListener(this);
        tv_mail1 = (TextView) findViewById(R.id.tv_mail1);
        tv_phone1 = (TextView) findViewById(R.id.tv_phone1);
        tv_weixin1 = (TextView) findViewById(R.id.tv_weixin1);
    }

	@Override
	protected void onStart() {
		super.onStart();
		User user = HbSessionContext.getInstance().getUserMe();
		String eMail = user.getEmail();
		String phone = user.getPhoneNumber();
		String boundStr = getResources().getString(R.string.not_bound);
		// An empty or null value shows the not-bound text. For example, an email of "" displays
		// that text instead of a blank.
		tv_mail1.setText(TextUtils.isEmpty(eMail) ? boundStr : eMail);
		tv_phone1.setText(TextUtils.isEmpty(phone) ? boundStr : phone);
        // Runs on every onStart, so a bind finished in another app shows up when this screen
        // returns.
        httpGetWechatBindInfo();
	}

    private void httpGetWechatBindInfo() {
        WeChatManager.getInstance().getWeChatBindInfo(new WebApiWechatBindInfoResponse(){
            @Override
            public void onSuccess(final boolean isBind, final String nickName, String unionId) {
                // Views are changed on the UI thread because the response callback may arrive on
                // another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isBind){
                            tv_weixin1.setText(nickName);
                            // When an account is bound, its nickname replaces the text and the row
                            // stops responding to taps.
                            layout_weixin.setClickable(false);
                        } else {
                            // setOnClickListener also makes the row clickable again, undoing an
                            // earlier setClickable(false).
                            layout_weixin.setOnClickListener(AccountManagementActivity.this);
                            tv_weixin1.setText(R.string.not_bound);
                        }
                    }
                });
            }
            @Override
            public boolean onFailure(String message) {
                // Failure is left to the base response handling, and the WeChat text keeps its
                // previous value.
                return super.onFailure(message);
            }
        });
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishAnim();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_weixin:
                showInputWechatNickNameDialog();
                break;
        }
    }
    /**
     * Replaced each time the dialog is built, so it always points at the input of the newest
     * dialog.
     */
    EditText mEtNickName;

    private void showInputWechatNickNameDialog() {
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edittext_buttondouble, null, false);
        mEtNickName = (EditText) dialog_view.findViewById(R.id.et_title);
        final Button btnOk = (Button) dialog_view.findViewById(R.id.btn1);
        final Button btnCancel = (Button) dialog_view.findViewById(R.id.btn2);
        final AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.type_in_wechat_name)
                .setView(dialog_view).setCancelable(true).show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = mEtNickName.getText().toString().trim();
                // A blank or whitespace-only nickname sends nothing and leaves the dialog open.
                if(!TextUtils.isEmpty(nickname)) {
                    sendBindRequest(nickname);
                    dialog.cancel();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    private void sendBindRequest(String nickname) {
        WeChatUtils weChatUtils = new WeChatUtils();
        // Without WeChat installed, only a toast is shown. Otherwise the request is sent with the
        // value 1 and the nickname.
        if(weChatUtils.isWeiXinInstalled()) {
            weChatUtils.sendWeixinRequest(1, nickname);
        } else {
            ProjectUtil.showToast(mActivity, R.string.wechat_is_not_installed, Toast.LENGTH_SHORT);
        }
    }
}
