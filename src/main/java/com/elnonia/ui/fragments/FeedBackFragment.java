/*
 * Shows the signed-in user's name, email and avatar above a feedback box, and sends the typed text
 * with device details through ExternalDataContext.add_feedback on a background AsyncTask.
 * onViewCreated reads the user from the session and wires the buttons. onStart focuses the text
 * field and opens the keyboard. onClick validates the text, appends the version, model and phone
 * number, and starts Http_AddFeedback only when NetUtils reports that network data can be fetched.
 * The task shows the progress dialog while it runs and closes the screen on an OK result.
 */
package com.elnonia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.ExternalDataContext;
import com.solrevia.core.user.User;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {
    private BaseActivity mActivity;
    private TextView tv_name, tv_email;
    private ImageView avatar ,btn_cancle, btn_finish;
    private EditText et_feedback;
    private User user ;
    private TheProgressDialog progress;
    private Button btn_title;
    public static FeedBackFragment newInstance() {
        return new FeedBackFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        user = HbSessionContext.getInstance().getUserMe();
        tv_name =  (TextView) view.findViewById(R.id.tv_name);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        avatar =  (ImageView) view.findViewById(R.id.img_head);
        BitmapUtils.showAvatarLarge(mActivity, avatar, user.getDisplayName(), user.getAvatarUrl(), (int) getResources().getDimension(R.dimen.avatar_setting));
        tv_name.setText(user.getDisplayName());
        tv_email.setText(user.getEmail());
        progress= new TheProgressDialog(mActivity);
        et_feedback = (EditText) view.findViewById(R.id.et_feedback);
        btn_title = (Button) view.findViewById(R.id.tv_title);
        btn_cancle = (ImageView) view.findViewById(R.id.btn_cancel);
        btn_finish = (ImageView) view.findViewById(R.id.btn_finish);
        // The finish icon in the header is hidden, so the user submits with btn_feedback; both ids
        // share the same click branch.
        view.findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);
        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_title.setText(R.string.feedback);
        view.findViewById(R.id.btn_feedback).setOnClickListener(this);
        view.findViewById(R.id.layout_header).setBackgroundColor(SkinManager.getInstance().getCurrentThemeColor(mActivity));
    }

    @Override
    public void onStart() {
        super.onStart();
        et_feedback.requestFocus();
        UiUtil.showSoftInput(mActivity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishFromTop();
                break;
            case R.id.btn_finish:
            case R.id.btn_feedback:
                String str_feedback = et_feedback.getText().toString();
                String versionname = "";
                String modelName = "";
                String tel = "";
                // Whitespace-only text counts as empty and is rejected with a toast, and nothing
                // is sent.
                if ("".equals(str_feedback.trim())) {
                    Toast.makeText(mActivity, R.string.empty_feedback,Toast.LENGTH_LONG).show();
                } else {
                    // getPackageInfo runs first. If it throws NameNotFoundException, the model and
                    // phone steps are skipped, all three values stay empty strings, and the
                    // feedback is still sent.
                    try {
                        PackageInfo info = mActivity.getPackageManager().getPackageInfo("com.elnonia", PackageManager.GET_CONFIGURATIONS);
                        versionname = info.versionName;
                        modelName = Build.BRAND + " " + Build.MODEL;
                        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                        // If getLine1Number returns null, the phone number stays empty.
                        tel = tm.getLine1Number();
                        if (tel == null) tel = "";
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    // Appends fixed labels followed by the version name, the brand and model, and
                    // the phone number to the user's text, so the server receives one combined
                    // string.
                    str_feedback = str_feedback + "(来自Android客户端 " + versionname+ ") 机型 "+modelName+ " 用户电话 "+tel;

                    // When the network check fails, nothing is sent and the text stays in the box.
                    if (NetUtils.canGetNetData(mActivity, true, false)) {
                        new Http_AddFeedback().execute(user.getDisplayName(), user.getEmail(), str_feedback);
                    }
                }
                break;
        }
    }

    @Override
    protected void finishFromTop() {
        UiUtil.hideSoftInput(mActivity, et_feedback);
        super.finishFromTop();
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        finishFromTop();
    }

    /**
     * Runs add_feedback off the UI thread with its params in the order display name, email, text.
     */
    private class Http_AddFeedback extends AsyncTask<String, Integer, HbExecuteResult<Void>> {
        @Override
        protected HbExecuteResult<Void> doInBackground(String... params) {
            return ExternalDataContext.getInstance().add_feedback(params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Void> result) {
            progress.dismiss();
            // isAdded guards finishFromTop because the fragment may have been detached while the
            // request ran; the toast still uses the stored activity.
            if (HbResultCode.OK.equals(result.code)) {
                Toast.makeText(mActivity, R.string.success_addfeedback,Toast.LENGTH_LONG).show();
                if (isAdded()) finishFromTop();
            } else {
                // Any other result code goes to showNetErrorToast with a fixed fallback message,
                // and the screen stays open so the text can be sent again.
                ProjectUtil.showNetErrorToast(mActivity, result.code, false, "提交反馈失败");
            }
        }
    }
}
