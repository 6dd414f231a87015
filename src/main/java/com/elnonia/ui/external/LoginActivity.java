/*
 * Hosts the entry, sign-in and sign-up pages in a single container and tracks the visible page in
 * loginState. A page switch rotates the container with a 3D animation, and the target state goes
 * to a RotateAnimationListener. The fragments call slideInPage to turn forward to a page and
 * rotateContainer(-90, 0) to turn back to the entry page, and the back key does the same from
 * sign-in or sign-up. On the entry page, two back presses within 2000 ms are needed to finish.
 */
package com.elnonia.ui.external;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.UrlConstants;
import com.elnonia.core.base.AttrAboutPhone;
import com.elnonia.core.utils.DialogUtils;
import com.elnonia.data.executor.RequestExecutor;
import com.elnonia.ui.main.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录/注册界面
 */
public class LoginActivity extends BaseActivity implements OnPageSwitchListener, OnLoginListener {

	// 0: 入口页, 1: 登录页, 2: 注册页
	public int loginState;
	FragmentManager fragmentManager;
	LoginExternalFragment externalFragment;
	public SigninFragment signinFragment;
	public SignupFragment signupFragment;

	FrameLayout fragmentContainer = null;

	public InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
		fragmentManager = getFragmentManager();

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		externalFragment = new LoginExternalFragment();
		signinFragment = new SigninFragment();
		signupFragment = new SignupFragment();

		// Only the entry fragment is added, and only when none tagged "external" exists yet; the
		// sign-in and sign-up instances are created but not added by this transaction.
		if (fragmentManager.findFragmentByTag("external") == null) {
			fragmentTransaction.add(R.id.fragment_container, externalFragment, "external");
		}

		fragmentTransaction.hide(signupFragment).hide(signinFragment).show(externalFragment);

		loginState = 0;

		// commitAllowingStateLoss lets the commit proceed even after the activity's state has been
		// saved, and the change may then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();

		// Callers pass this extra as true to show a network error toast on arrival.
		if (getIntent().getBooleanExtra(RequestExecutor.EXTRA_NETWORK_ERROR, false)) {
			DialogUtils.showToast(context, R.string.error_prompt_network, Toast.LENGTH_SHORT);
		}

	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * Set by the first back press on the entry page and reset by a timer after 2000 ms; a back
	 * press while it is set finishes the activity.
	 */
	boolean exitPending = false;

	/**
	 * 点击back键返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginState == 0) {
				if (!exitPending) {
					exitPending = true;
					// The timer runs the task once on its own thread, and the task cancels that
					// timer so its thread ends after the single run.
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							exitPending = false;
							timer.cancel();
						}
					};
					Toast.makeText(this, R.string.app_exit_prompt, Toast.LENGTH_SHORT).show();
					timer.schedule(task, 2000);
				} else {
					finish();
					overridePendingTransition(0, R.anim.pop_exit);
				}
			} else if (loginState == 1) {
				// Turning -90 degrees toward state 0 returns to the entry page, which reverses
				// slideInPage's 90-degree turn, and the page's inputs are cleared.
				rotateContainer(-90f, 0);
				signinFragment.clearInputs();
			} else if (loginState == 2) {
				rotateContainer(-90f, 0);
				signupFragment.clearInputs();
			}

		}
		// Back skips default handling; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Saves the phone attributes on every focus change; the entry fragment also calls this
		// directly, with false, before it switches pages.
		AttrAboutPhone.saveAttr(context);
		super.onWindowFocusChanged(hasFocus);
	}

	public final void rotateContainer(float toDegrees, final int loginState) {

		// The pivot is the container's centre, so a 720 by 1280 px container rotates around (360,
		// 640).
		final float centerX = fragmentContainer.getWidth() / 2.0f;
		final float centerY = fragmentContainer.getHeight() / 2.0f;

		Rotate3dAnimation rotation = new Rotate3dAnimation(0, toDegrees, centerX, centerY, true);

		rotation.setDuration(UrlConstants.ANIMATION_DURATION);

		// Fill-after holds the container at its end angle after the animation finishes.
		rotation.setFillAfter(true);

		rotation.setInterpolator(new AccelerateInterpolator());

		// loginState is not changed here; the target state is handed only to the animation
		// listener.
		rotation.setAnimationListener(new RotateAnimationListener(this, loginState));
		fragmentContainer.startAnimation(rotation);

	}

	/**
	 * 跳转到主界面
	 */
	@Override
	public final void navigateToMain() {
		launchActivity(new Intent(context, MainActivity.class));
		// Finishing after the launch keeps this screen out of the back stack behind the main
		// screen.
		finish();
	}

	@Override
	public final void slideInPage(int targetPageState) {
		rotateContainer(90f, targetPageState);
	}

}
