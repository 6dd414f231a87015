/*
 * Password reset by email: the reset button is enabled only while the field holds an address that
 * StringUtils.isEmail accepts. A press runs two chained tasks. Http_checkEmail asks
 * UserDataContext.checkemail whether the address is known, and only on true does Http_forget_pw
 * call forget_pw. Success opens a non-cancelable dialog whose OK finishes the activity. Every
 * failure re-enables the button and restores its label.
 */
package com.elnonia.ui.external;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.WtAsyncTask;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.StringUtils;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.UserDataContext;

public class ForgetPWActivity extends BaseActivity {
    private ImageView cancle;
    private Button view_resetpw;
    private Button title;
    private EditText tv_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpw);
        cancle = (ImageView) findViewById(R.id.btn_cancel);
        cancle.setOnClickListener(this);
        cancle.setImageResource(R.drawable.actionbar_up);
        findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);
        title = (Button) findViewById(R.id.tv_title);
        title.setText(R.string.resetpw);
        view_resetpw = (Button) findViewById(R.id.btn_resetpw);
        view_resetpw.setOnClickListener(this);
        // Disabled until the text watcher sees a valid address.
        view_resetpw.setEnabled(false);
        tv_email = (EditText) findViewById(R.id.et_email);
        tv_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit, so the button follows the field's current
                // validity.
                if (!StringUtils.isEmail(tv_email.getText().toString()))
                    view_resetpw.setEnabled(false);
                else view_resetpw.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishAnim();
                break;
            case R.id.btn_resetpw:
                String email = tv_email.getText().toString();
                // Validity is checked again at click time; in the invalid case the button is
                // re-enabled and relabelled before a toast.
                if (!StringUtils.isEmail(email)) {
                    Toast.makeText(mActivity, R.string.empty_email_error, Toast.LENGTH_LONG).show();
                    view_resetpw.setEnabled(true);
                    view_resetpw.setText(R.string.resetpw);
                } else {
                    new Http_checkEmail().execute(email);
                }
                break;
        }
    }

    private class Http_checkEmail extends AsyncTask<String, Integer, HbExecuteResult<Boolean>> {
        /**
         * Saved during doInBackground so onPostExecute can pass the same address to the second
         * task.
         */
        String email;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled with the in-progress label across both tasks; each failure
            // branch below restores it.
            view_resetpw.setEnabled(false);
            view_resetpw.setText(R.string.resetpwing);
        }

        @Override
        protected HbExecuteResult<Boolean> doInBackground(String... params) {
            email = params[0];
            HbExecuteResult<Boolean> result = UserDataContext.getInstance().checkemail(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Boolean> result) {
            if (HbResultCode.OK.equals(result.code)) {
                // An OK code with false data means the address is not known, so the button is
                // reset and an error toast is shown.
                if (!result.data) {
                    view_resetpw.setEnabled(true);
                    view_resetpw.setText(R.string.resetpw);
                    Toast.makeText(mActivity, R.string.error_email, Toast.LENGTH_LONG).show();
                } else {
                    // The button stays disabled while the second task runs.
                    new Http_forget_pw().execute(email);
                }
            } else {
                ProjectUtil.showNetErrorToast(mActivity, result.code, false, "重置密码失败 检查邮箱");
                view_resetpw.setEnabled(true);
                view_resetpw.setText(R.string.resetpw);
            }
        }

    }

    /**
     * Extends WtAsyncTask rather than AsyncTask and overrides only doInBackground and
     * onPostExecute.
     */
    private class Http_forget_pw extends WtAsyncTask<String, Integer, HbExecuteResult<Void>> {

        @Override
        protected HbExecuteResult<Void> doInBackground(String... params) {
            HbExecuteResult<Void> result = UserDataContext.getInstance().forget_pw(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Void> result) {
            if (HbResultCode.OK.equals(result.code)) {
                // On success the button is left disabled, and the dialog is the only way forward.
                showDialog_email();
            } else {
                view_resetpw.setEnabled(true);
                view_resetpw.setText(R.string.resetpw);
                ProjectUtil.showNetErrorToast(mActivity, result.code, false, "重置密码失败 发送邮件");
            }
        }

    }

    private void showDialog_email() {
        // The message wraps the address, read from the field at this moment, between two string
        // resources.
        String title = getResources().getString(R.string.reset_sucess) + tv_email.getText().toString() + getResources().getString(R.string.reset_sucess_);
        AlertDialog dialog_email = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.resetpw).setMessage(title).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ForgetPWActivity.this.finish();
            }
        }).create();
        // Back and outside taps cannot dismiss it, so OK, which finishes the activity, is the only
        // exit.
        dialog_email.setCancelable(false);
        dialog_email.show();
    }


}
