/*
 * onPreExecute disables the sign-up button and shows the loading dialog. doInBackground then makes
 * the blocking signup call on a worker thread. onPostExecute runs on the UI thread: it undoes
 * both, and on an OK result hands over to SigninTask.signIn, which disables the button and shows
 * the dialog again for the sign-in request. Any other result code is turned into a short toast.
 */
package com.elnonia.ui.external;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.UserCache;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.UserDataContext;

/**
 * The sign-up request of {@link SignupFragment}: execute(username) creates the account with the
 * form's e-mail and password through the web API (UserDataContext.signup, the user name doubling
 * as the display name), then signs it in as {@link SigninTask} does.
 */
public class SignupTask extends AsyncTask<String, Void, HbExecuteResult<UserCache>> {

    private final SignupFragment mFragment;
    /**
     * Set in doInBackground and read in onPostExecute, so that sign-in uses the same name that was
     * registered.
     */
    private String mUsername;

    public SignupTask(SignupFragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        mFragment.signupButton.setEnabled(false);
        mFragment.activity.getLoadingDialog().show();
    }

    @Override
    protected HbExecuteResult<UserCache> doInBackground(String... params) {
        mUsername = params[0];
        // The same name is passed as both the account name and the display name.
        return UserDataContext.getInstance().signup(mUsername, mFragment.email, mUsername, mFragment.password);
    }

    @Override
    protected void onPostExecute(HbExecuteResult<UserCache> result) {
        LoginActivity activity = mFragment.activity;
        activity.getLoadingDialog().dismiss();
        // Re-enabled on both outcomes; on success SigninTask.signIn disables it again at once.
        mFragment.signupButton.setEnabled(true);
        if (HbResultCode.OK.equals(result.code)) {
            SigninTask.signIn(activity, mFragment.listener, mFragment.signupButton, mUsername, mFragment.password);
            return;
        }
        int message;
        // Codes arrive as strings. For example, "2014" shows password_too_short, while any code
        // not listed falls back to the network error message.
        switch (result.code) {
            case "2020":
                message = R.string.invalid_username_format;
                break;
            case "2021":
                message = R.string.email_has_been_used;
                break;
            case "2022":
                message = R.string.user_name_exists;
                break;
            case "2024":
                message = R.string.invalid_email_format;
                break;
            case "2014":
                message = R.string.password_too_short;
                break;
            default:
                message = R.string.error_prompt_network;
                break;
        }
        ProjectUtil.showToast(activity, message, Toast.LENGTH_SHORT);
    }
}
