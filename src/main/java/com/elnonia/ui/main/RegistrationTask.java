package com.elnonia.ui.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnonia.core.base.BaseActivity;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.graph.ExternalDataContext;

/**
 * Sign-out of the older settings page: execute(registrationId) unregisters this device's push
 * client (when it has one), then ends the session and goes back to the landing screen, whatever
 * the server answered (as the settings screen's sign-out does).
 */
public class RegistrationTask extends AsyncTask<String, Void, HbExecuteResult<Void>> {

    private final SettingFragment mFragment;

    public RegistrationTask(SettingFragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        mFragment.activity.getLoadingDialog().show();
    }

    @Override
    protected HbExecuteResult<Void> doInBackground(String... params) {
        if (params.length == 0 || TextUtils.isEmpty(params[0])) {
            return null;
        }
        return ExternalDataContext.getInstance().unregister_client(params[0]);
    }

    @Override
    protected void onPostExecute(HbExecuteResult<Void> result) {
        mFragment.activity.getLoadingDialog().dismiss();
        BaseActivity.cancelAuth(Activity.RESULT_CANCELED);
    }
}
