package com.elnonia.ui.external;

import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elnonia.R;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.push.PushReceiver;
import com.elnonia.core.utils.ProjectUtil;
import com.solrevia.core.api.WebApiSignInResponse;
import com.solrevia.core.director.Director;
import com.solrevia.core.user.User;

/**
 * The sign-in request of {@link SigninFragment}: execute(username, password) signs in through the
 * app's sign-in path (Director.signIn, as SigninActivity does); on success the session is stored
 * and the host is told, on failure the form comes back with the server's reason.
 */
public class SigninTask {

    private final SigninFragment mFragment;

    public SigninTask(SigninFragment fragment) {
        mFragment = fragment;
    }

    public void execute(String... params) {
        signIn(mFragment.activity, mFragment.listener, mFragment.loginButton, params[0], params[1]);
    }

    /**
     * Signs in with the name and password; button is disabled while the request runs. Used by the
     * sign-up request too, once the account exists.
     */
    static void signIn(final LoginActivity activity, final OnLoginListener listener, final Button button,
                       String username, String password) {
        button.setEnabled(false);
        activity.getLoadingDialog().show();
        Director.getInstance().signIn(username, password, new WebApiSignInResponse() {
            @Override
            public void onSuccess(Object object, String token, String secret) {
                HbSessionContext.getInstance().siginInitSystemUser((User) object, token, secret);
                String registrationId = JPushInterface.getRegistrationID(activity);
                if (!"".equals(registrationId)) {
                    new PushReceiver().new Http_PostId().execute(registrationId);
                }
                activity.getLoadingDialog().dismiss();
                listener.navigateToMain();
            }

            @Override
            public boolean onFailure(String error, final int code) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getLoadingDialog().dismiss();
                        button.setEnabled(true);
                        switch (code) {
                            case 1:
                                ProjectUtil.showToast(activity, R.string.error_login, Toast.LENGTH_SHORT);
                                break;
                            case 2001:
                                ProjectUtil.showToast(activity, R.string.user_is_not_exist, Toast.LENGTH_SHORT);
                                break;
                            case 2002:
                            case 2004:
                            case 2014:
                                ProjectUtil.showToast(activity, R.string.error_nameorpw, Toast.LENGTH_SHORT);
                                break;
                            default:
                                break;
                        }
                    }
                });
                return super.onFailure(error, code);
            }
        });
    }
}
