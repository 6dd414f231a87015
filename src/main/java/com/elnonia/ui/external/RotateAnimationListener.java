package com.elnonia.ui.external;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.elnonia.R;
import com.elnonia.core.base.UrlConstants;

/**
 * Ends the first half of a page turn of {@link LoginActivity}: with the container edge-on, the
 * page of the target state (0 the entrance, 1 the sign-in form, 2 the sign-up form) replaces the
 * shown one, and the container turns back flat to show it.
 */
public class RotateAnimationListener implements Animation.AnimationListener {

    private final LoginActivity mActivity;
    private final int mLoginState;

    public RotateAnimationListener(LoginActivity activity, int loginState) {
        mActivity = activity;
        mLoginState = loginState;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Fragment target = mLoginState == 1 ? mActivity.signinFragment
                : mLoginState == 2 ? mActivity.signupFragment : mActivity.externalFragment;
        FragmentTransaction transaction = mActivity.fragmentManager.beginTransaction();
        if (!target.isAdded()) {
            transaction.add(R.id.fragment_container, target, mLoginState == 1 ? "signin"
                    : mLoginState == 2 ? "signup" : "external");
        }
        for (Fragment page : new Fragment[]{mActivity.externalFragment, mActivity.signinFragment,
                mActivity.signupFragment}) {
            if (page != target && page.isAdded()) {
                transaction.hide(page);
            }
        }
        transaction.show(target).commitAllowingStateLoss();
        mActivity.loginState = mLoginState;

        if (mLoginState == 0 && mActivity.externalFragment.loginButton != null) {
            // the entrance page's buttons were made unclickable when the turn started
            mActivity.externalFragment.loginButton.setClickable(true);
            mActivity.externalFragment.signupButton.setClickable(true);
        }

        // the second half: from edge-on (the other side) back to flat
        float centerX = mActivity.fragmentContainer.getWidth() / 2.0f;
        float centerY = mActivity.fragmentContainer.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(mLoginState == 0 ? 90f : -90f, 0f,
                centerX, centerY, false);
        rotation.setDuration(UrlConstants.ANIMATION_DURATION);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        mActivity.fragmentContainer.startAnimation(rotation);
    }
}
