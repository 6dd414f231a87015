/*
 * Feedback screen for the signed-in user that shows their avatar, name and email above a text box.
 * On submit, non-blank text gets the app version, device brand and model, and the phone line
 * number appended. The text is sent with the user's name and email by the Http_AddFeedback
 * AsyncTask, whose background call goes to ExternalDataContext.add_feedback. The task shows the
 * progress dialog before running. On an OK result it shows a toast and closes; otherwise it shows
 * a network error toast. Cancel and Back both close the screen with finishAnim2.
 */
package com.elnonia.ui.external;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.ExternalDataContext;
import com.solrevia.core.user.User;

public class FeedbackActivity extends BaseActivity {
    private User user;
    private TextView tv_name, tv_email;
    private EditText et_feedback;
    private TheProgressDialog progress;
    private ImageView avatar, btn_cancle;
    private Button btn_title;
    private RelativeLayout layout_header;
    private ImageView btn_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Read once at creation and used both for the header and as the sender name and email of
        // the feedback.
        user = HbSessionContext.getInstance().getUserMe();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_email = (TextView) findViewById(R.id.tv_email);
        avatar = (ImageView) findViewById(R.id.img_head);
        // The dimension is truncated to whole pixels for the avatar size.
        int size = (int) getResources().getDimension(R.dimen.avatar_setting);
        BitmapUtils.showAvatarLarge(mActivity, avatar, user.getDisplayName(), user.getAvatarUrl(), size);
        tv_name.setText(user.getDisplayName());
        tv_email.setText(user.getEmail());
        progress = new TheProgressDialog(mActivity);
        et_feedback = (EditText) findViewById(R.id.et_feedback);

        btn_title = (Button) findViewById(R.id.tv_title);
        btn_cancle = (ImageView) findViewById(R.id.btn_cancel);
        btn_finish = (ImageView) findViewById(R.id.btn_finish);
        // The finish button is hidden but still gets the click listener, and onClick treats it
        // like the feedback button.
        findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);
        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_title.setText(R.string.feedback);

        findViewById(R.id.btn_feedback).setOnClickListener(this);
        layout_header = (RelativeLayout) findViewById(R.id.layout_header);
    }

    @Override
    public void onSkinUpdate(int index) {
        super.onSkinUpdate(index);
        // Repaints the header with the theme colour for the new skin index.
        layout_header.setBackgroundColor(SkinManager.getInstance().getThemeColor(mActivity, index));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.finishAnim2();
                break;

            case R.id.btn_feedback:
            case R.id.btn_finish:
                String str_feedback = et_feedback.getText().toString();
                String versionname = "";
                String modelName = "";
                String tel = "";
                // Text that is only whitespace counts as empty and shows a toast; non-blank text
                // is sent untrimmed.
                if (!"".equals(str_feedback.trim())) {
                    try {
                        // Reads versionName of the package "com.elnonia" with flag value 16384; if
                        // the package is not found, the catch leaves version, model and phone all
                        // empty, since they are set later in the same try.
                        versionname = mActivity.getPackageManager().getPackageInfo("com.elnonia", 16384).versionName;
                        modelName = Build.BRAND + " " + Build.MODEL;
                        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        // If getLine1Number returns null, the phone number stays empty.
                        tel = tm.getLine1Number();
                        if (tel == null) tel = "";
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    // The feedback becomes the text, then the version inside the marker, then the
                    // model and phone labels; the separators and labels stay even when the values
                    // are empty.
                    str_feedback = str_feedback + "(来自Android客户端 " + versionname + ") 机型 " + modelName + " 用户电话 " + tel;

                    // Nothing is sent, and no message is shown here, unless NetUtils.canGetNetData
                    // returns true.
                    if (NetUtils.canGetNetData(mActivity, true, false))
                        new Http_AddFeedback().execute(user.getDisplayName(), user.getEmail(), str_feedback);
                } else {
                    Toast.makeText(mActivity, R.string.empty_feedback, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same animation as cancel and is reported as handled;
        // other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finishAnim2();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the upload off the main thread and reports on it in the UI: the dialog is shown before,
     * and a toast and closing come after.
     */
    private class Http_AddFeedback extends AsyncTask<String, Integer, HbExecuteResult<Void>> {

        @Override
        protected HbExecuteResult<Void> doInBackground(String... params) {
            // The parameters are display name, email and feedback text, in the order the execute
            // call passes them.
            return ExternalDataContext.getInstance().add_feedback(params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Void> result) {
            progress.dismiss();
            // Only the OK code counts as success; any other code goes to showNetErrorToast with a
            // fixed description.
            if (HbResultCode.OK.equals(result.code)) {
                Toast.makeText(mActivity, R.string.success_addfeedback, Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finishAnim2();
            } else {
                ProjectUtil.showNetErrorToast(mActivity, result.code, false, "提交反馈失败");
            }
        }

    }
}
